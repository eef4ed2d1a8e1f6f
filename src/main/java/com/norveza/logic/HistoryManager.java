package com.norveza.logic;

import android.content.Context;

import com.norveza.controller.SearchController;
import com.norveza.interfaces.ResultListener;

/** Hands the search page its history as soon as the page listens, through {@link SearchController}. */
public class HistoryManager {

    private final SearchController controller;

    public HistoryManager(Context context) {
        controller = new SearchController(context);
    }

    public void setListener(ResultListener listener) {
        controller.setListener(listener);
        controller.request(0, "");
    }
}
