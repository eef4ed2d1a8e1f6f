package com.norveza.activity;

import android.view.View;

/** A tap on the results page's box asks for the popup words of its text. */
class ResultBoxClickListener implements View.OnClickListener {

    private final BookSearchResultActivity activity;

    ResultBoxClickListener(BookSearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchedKeyword = activity.searchBox.getText().toString();
        activity.controller.request(0, activity.searchedKeyword);
    }
}
