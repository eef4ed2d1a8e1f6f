/*
 * Mutable holder for one stored notice: its type, button text, content and jump URL. NoticeStorage
 * fills it from preferences, and NoticePopupManager copies the texts into a dialog bean. The type
 * is used only to pick which statistics event a button click records. A type of 0, which
 * loadNotice returns when none was saved, matches none of the TYPE_ constants.
 */
package com.norveza.notice;

public class NoticeInfo {

    public static final int TYPE_1 = 1;

    public static final int TYPE_2 = 2;

    public static final int TYPE_3 = 3;

    public static final int TYPE_4 = 4;

    public static final int TYPE_5 = 5;


    private int mType;

    private String mButtonText;

    private String mContent;

    private String jumpUrl;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getButtonText() {
        return mButtonText;
    }

    public void setButtonText(String mButtonText) {
        this.mButtonText = mButtonText;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
