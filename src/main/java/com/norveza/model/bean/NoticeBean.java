/*
 * Holds one server notice as mutable fields, with getter and setter pairs for dotData, title,
 * button text, content, jump target and type. popType and useState can only be set here, because
 * the class has no getters for them.
 */
package com.norveza.model.bean;

/**
 * A notice the server shows on the shelf or in a dialog.
 */
public class NoticeBean {
    private String dotData;
    private String title;
    private String buttonText;
    private String content;
    private String jumpUrl;
    private String popType;
    private String type;
    /**
     * Starts at 0 until setUseState is called.
     */
    private int useState;

    public String getDotData() {
        return dotData;
    }

    public void setDotData(String dotData) {
        this.dotData = dotData;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getContent() {
        return content;
    }

    /**
     * May be null when no jump target was filled in, because nothing supplies a default.
     */
    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setPopType(String popType) {
        this.popType = popType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUseState(int useState) {
        this.useState = useState;
    }
}
