/*
 * Holds one action-sheet row, unchanged after construction: its type, an optional key, the shown
 * text, and whether a divider follows it. The three-argument constructor leaves the key null.
 */
package com.norveza.android.ui.dialog.action;

/** One row of an action sheet: type 0 is a title, 1 an action, 2 a cancel row. */
public class ActionDialogItem {

    private final int type;

    private final String key;

    private final String text;

    /**
     * When true, ActionDialogBuilder adds a one-pixel line under this row.
     */
    private final boolean showLine;

    public ActionDialogItem(int type, String text, boolean showLine) {
        this(type, null, text, showLine);
    }

    public ActionDialogItem(int type, String key, String text, boolean showLine) {
        this.type = type;
        this.key = key;
        this.text = text;
        this.showLine = showLine;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public boolean isShowLine() {
        return showLine;
    }
}
