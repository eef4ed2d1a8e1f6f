package com.norveza.activity;

import android.text.Editable;
import android.view.View;

/** Typing on the search start page shows the clear button while there is text and asks for the popup words. */
class SearchBoxTextWatcher extends AfterTextWatcher {

    private final BookSearchParentActivity activity;
    private final View clearView;

    SearchBoxTextWatcher(BookSearchParentActivity activity, View clearView) {
        this.activity = activity;
        this.clearView = clearView;
    }

    @Override
    public void afterTextChanged(Editable s) {
        clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        activity.searchManager.search(s.toString());
    }
}
