package com.norveza.writer.label;

/** A label row: a class (type -1), a tag (type 1, 2), or an empty slot (type -2), and whether it is checked. */
public class LabelItem {

    private int type;
    private int tagCode;
    private String tagName;
    private boolean checked;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTagCode() {
        return tagCode;
    }

    public void setTagCode(int tagCode) {
        this.tagCode = tagCode;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
