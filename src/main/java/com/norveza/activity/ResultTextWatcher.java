package com.norveza.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Typing on the results page shows the clear button while there is text and asks for the popup
 * words, except while the page sets the text itself.
 */
class ResultTextWatcher implements TextWatcher {

    private final BookSearchResultActivity activity;

    ResultTextWatcher(BookSearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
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
