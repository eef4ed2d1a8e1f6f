package com.norveza.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** Typing on the search start page shows the clear button while there is text and asks for the popup words. */
class SearchBoxTextWatcher implements TextWatcher {

    private final BookSearchParentActivity activity;
    private final View clearView;

    SearchBoxTextWatcher(BookSearchParentActivity activity, View clearView) {
        this.activity = activity;
        this.clearView = clearView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        activity.searchManager.search(s.toString());
    }
}
