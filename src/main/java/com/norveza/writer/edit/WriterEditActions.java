/*
 * Contract an editing screen implements so its host can report edits and drive saving, publishing,
 * closing and view state.
 */
package com.norveza.writer.edit;

public interface WriterEditActions {

    void onTextChanged();

    void onSelectionChanged();

    void onSave();

    void onPublish();

    void onClose();

    void setScrollEnabled(boolean scrollEnabled);

    void setEditable(boolean editable);

    int getLabelCount(int maxMaxLabel);
}
