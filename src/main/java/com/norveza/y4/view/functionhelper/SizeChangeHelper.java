package com.norveza.y4.view.functionhelper;

import android.content.Context;

import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.listener.ReadCatalogListener;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.service.ReaderEngine;

/**
 * Follows the reading view's size: the new size goes to the view and its page, and a turn of the screen
 * between portrait and landscape lays the book out again.
 */
public class SizeChangeHelper {

    private final Context context;
    private final ReaderEngine readerEngine;

    public SizeChangeHelper(Context context, ReaderEngine readerEngine, OnReadViewEventListener listener) {
        this.context = context;
        this.readerEngine = readerEngine;
    }

    public void onSizeChanged(ReadCatalogListener view, int w, int h, int oldw, int oldh) {
        if (w <= 0 || h <= 0) {
            return;
        }
        view.setViewSize(w, h);
        // The page is drawn at the view's size, from its corner.
        ReadSettings settings = ReadSettings.getInstance(context);
        readerEngine.setPageRect(w, h, settings.getPageWidth(), settings.getTopPadding());
        if (oldw > 0 && oldh > 0 && (w > h) != (oldw > oldh)) {
            ReadSettings.getInstance(context).reloadSettings();
            readerEngine.reloadBook();
        }
    }
}
