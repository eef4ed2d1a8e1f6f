/*
 * Plain bean for one author message: its type, id, title, text, up to two button labels, an
 * activity id, an expiry flag and a target address, all with plain getters and setters.
 */
package com.norveza.writer.upgrade;

/**
 * A message to the author (upgrade, contribution result, award) shown in a dialog or notice header.
 */
public class AuthorUpgradeInfo {

    /**
     * Starts at -1, so a message whose type was never set can be told apart from type 0.
     */
    private int msgType = -1;
    private String msgId;
    private String title;
    /**
     * The field and its accessors are spelled cotent; renaming them changes the accessor names
     * that callers use.
     */
    private String cotent;
    private String buttonContent;
    private String button2Content;
    private String activityId;
    private boolean isExpire;
    private String locationUrl;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCotent() {
        return cotent;
    }

    public void setCotent(String cotent) {
        this.cotent = cotent;
    }

    public String getButtonContent() {
        return buttonContent;
    }

    public void setButtonContent(String buttonContent) {
        this.buttonContent = buttonContent;
    }

    public String getButton2Content() {
        return button2Content;
    }

    public void setButton2Content(String button2Content) {
        this.button2Content = button2Content;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    /**
     * Read through getIsExpire rather than an is-prefixed getter.
     */
    public boolean getIsExpire() {
        return isExpire;
    }

    public void setIsExpire(boolean isExpire) {
        this.isExpire = isExpire;
    }

    public String getLocationUrl() {
        return locationUrl;
    }

    public void setLocationUrl(String locationUrl) {
        this.locationUrl = locationUrl;
    }

}
