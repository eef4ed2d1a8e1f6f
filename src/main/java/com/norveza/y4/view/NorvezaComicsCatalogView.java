package com.norveza.y4.view;

import android.app.Activity;
import android.content.Context;

/**
 * The catalog panel of comics; downloads go through the comics download manager.
 */
public class NorvezaComicsCatalogView extends NorvezaBaseCatalogView {

    public NorvezaComicsCatalogView(Context context) {
        super(context);
    }

    @Override
    protected BasePresenter createPresenter(Activity activity) {
        return new ComicCatalogPresenter(activity, this);
    }
}
