package com.norveza.logic;

import android.content.Context;

import com.norveza.controller.SearchController;
import com.norveza.interfaces.ResultListener;

/** The search page's popup words for the typed text, through {@link SearchController}. */
public class SearchManager {

    private final SearchController controller;

    public SearchManager(Context context) {
        controller = new SearchController(context);
    }

    public void setListener(ResultListener listener) {
        controller.setListener(listener);
    }

    /** Answers the listener with the history (empty text) or the suggestions. */
    public void search(String text) {
        controller.request(0, text);
    }
}
