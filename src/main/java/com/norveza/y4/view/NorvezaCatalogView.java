package com.norveza.y4.view;

import android.app.Activity;
import android.content.Context;

/**
 * The catalog panel of books; downloads go through the reader.
 */
public class NorvezaCatalogView extends NorvezaBaseCatalogView {

    public NorvezaCatalogView(Context context) {
        super(context);
    }

    @Override
    protected BasePresenter createPresenter(Activity activity) {
        return new CatalogPresenter(activity, this);
    }
}
