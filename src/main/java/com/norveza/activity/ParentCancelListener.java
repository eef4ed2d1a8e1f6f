package com.norveza.activity;

import android.view.View;

/** The search start page's cancel button closes the page. */
class ParentCancelListener implements View.OnClickListener {

    private final BookSearchParentActivity activity;

    ParentCancelListener(BookSearchParentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
