package com.norveza.activity.Fragments;

import android.view.View;

/** A tap on the BookSearchWomanFragment's "more" row shows its next page. */
class BookSearchFooterClickListener implements View.OnClickListener {

    private final BookSearchWomanFragment fragment;

    BookSearchFooterClickListener(BookSearchWomanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.page++;
        fragment.showPage(fragment.page);
    }
}
