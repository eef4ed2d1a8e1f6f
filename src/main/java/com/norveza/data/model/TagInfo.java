package com.norveza.data.model;

/**
 * A tag of a book on its cover page.
 */
public class TagInfo {
    private String tagId;
    private String tagName;

    public String getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }
}
