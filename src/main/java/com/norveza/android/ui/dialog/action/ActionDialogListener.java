package com.norveza.android.ui.dialog.action;

/** Told which row of an action sheet was tapped (its position in the list) and the row. */
public interface ActionDialogListener {

    void onItemClick(int which, ActionDialogItem item);
}
