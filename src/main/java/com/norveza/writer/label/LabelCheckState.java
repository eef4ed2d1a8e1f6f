/*
 * Mutable pair of a list position and a checked flag, which default to 0 and false until they are
 * set.
 */
package com.norveza.writer.label;

/** Whether the label at a position is checked. */
public class LabelCheckState {

    private int position;
    private boolean checked;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
