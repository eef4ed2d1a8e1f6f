package com.norveza.y4.model.domain;

/**
 * The reader's base font: its path and where the path points (2: the app's assets).
 */
public class FontData {

    private String fontPath;
    private int fontType;

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }
}
