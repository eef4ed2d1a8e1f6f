package com.norveza.y4.view;

import android.content.Context;

/**
 * The reader menu for comics: the book menu, whose panels already follow the comic engine's
 * chapter state.
 */
public class NorvezaComicsSettingView extends NorvezaSettingView {

    public NorvezaComicsSettingView(Context context) {
        super(context);
    }
}
