package com.norveza.writer.label;

/**
 * Told of the class, tags and bound book chosen for a book.
 */
public interface LabelSelectListener {
    void onLabelSelected(int classId, String[] tagNames, String bindBookId, String bindBookName);
}
