package com.norveza.activity;

import android.text.Editable;
import android.view.View;

/**
 * Typing on the results page shows the clear button while there is text and asks for the popup
 * words, except while the page sets the text itself.
 */
class ResultTextWatcher extends AfterTextWatcher {

    private final BookSearchResultActivity activity;

    ResultTextWatcher(BookSearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.clearContainer.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        if (!activity.suppressSearch) {
            activity.searchedKeyword = s.toString();
            activity.controller.request(0, activity.searchedKeyword);
        }
    }
}
