package com.norveza.data.model;

/**
 * A laid-out line of the classic reader's page cache: its text and the character offset in the
 * book where it starts (keyIndex), matched against the catalogue's chapter ranges.
 */
public class PageLine {
    private final String text;
    private final int keyIndex;

    public PageLine(String text, int keyIndex) {
        this.text = text;
        this.keyIndex = keyIndex;
    }

    public String getText() {
        return text;
    }

    public int getKeyIndex() {
        return keyIndex;
    }
}
