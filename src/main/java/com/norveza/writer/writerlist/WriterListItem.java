/*
 * Mutable holder for one writer list row: an int type, a main text, a sub text and a count, each
 * with a getter and setter and no checks.
 */
package com.norveza.writer.writerlist;

public class WriterListItem {

    private int mType;
    private int count;
    private String subText;
    private String mText;

    /**
     * Arguments come in the order type, subText, text, count, so the sub text comes before the
     * main text.
     */
    public WriterListItem(int type, String subText, String text, int count) {
        mType = type;
        this.subText = subText;
        mText = text;
        this.count = count;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getSubText() {
        return subText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
