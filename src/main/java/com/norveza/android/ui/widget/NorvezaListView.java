package com.norveza.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The app's list view, used in code and in layouts.
 */
public class NorvezaListView extends ListView {

    public NorvezaListView(Context context) {
        this(context, null);
    }

    public NorvezaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
