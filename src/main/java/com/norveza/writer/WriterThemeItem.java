/*
 * Pairs a theme name with a background colour and a font colour, both looked up by position in the
 * WriterConstants level icon tables.
 */
package com.norveza.writer;

public class WriterThemeItem {

    private String name;

    private int bgColor;

    private int fontColor;

    private int position;

    public WriterThemeItem(String name, int position) {
        this.name = name;
        // position indexes both tables, so it must be below their length or the constructor throws
        // ArrayIndexOutOfBoundsException.
        this.bgColor = WriterConstants.getLevelIcons()[position];
        this.fontColor = WriterConstants.getLevelIconsDim()[position];
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Changes only position; the two colours chosen in the constructor stay as they were.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
