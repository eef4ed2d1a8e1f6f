package com.norveza.writer.label;

/**
 * A tag that an author may add to a book: a style (type 1) or a genre (type 2).
 */
public class LabelTagBean {

    private int tagId;
    private String tagName;
    private int type;

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getType() {
        return type;
    }
}
