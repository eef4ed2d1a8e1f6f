package com.norveza.activity;

import android.view.View;

/** Long presses on the results page's web view are taken, so no text selection opens. */
class ResultLongClickListener implements View.OnLongClickListener {

    ResultLongClickListener(BookSearchResultActivity activity) {
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
