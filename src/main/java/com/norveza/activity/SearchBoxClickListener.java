package com.norveza.activity;

import android.view.View;

/** A tap on the search start page's box asks for the popup words of its text. */
class SearchBoxClickListener implements View.OnClickListener {

    private final BookSearchParentActivity activity;

    SearchBoxClickListener(BookSearchParentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchManager.search(activity.searchBox.getText().toString());
    }
}
