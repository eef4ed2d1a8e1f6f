package com.norveza.writer.bean;

/** One line of the writer level notice: its text, link and type. */
public class ApplyText {

    private String text;
    private String url;
    private String type;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
