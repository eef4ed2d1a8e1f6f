package com.norveza.event;

/** Posted when the author's agreement review was submitted. */
public class AgreementEvent {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
