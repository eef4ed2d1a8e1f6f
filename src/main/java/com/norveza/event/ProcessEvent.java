package com.norveza.event;

/** Posted when the author's upgrade request was submitted. */
public class ProcessEvent {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
