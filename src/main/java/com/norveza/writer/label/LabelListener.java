package com.norveza.writer.label;

/** Told how the writer changes a book's labels. */
public interface LabelListener {

    void onLabelsChanged();

    void onLabelRemoved(int position);

    /** isClass: a class row; special: a tag that excludes the others; type: the row's type, or -1. */
    void onLabelChecked(boolean isClass, boolean special, int position, boolean checked, int type);

    void onCheckedCountChanged(int type, int classCount, int tagCount, int totalCount);
}
