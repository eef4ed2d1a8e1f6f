package com.norveza.activity.Fragments;

import android.view.View;

/** A tap on the BookSearchAllFragment's "more" row shows its next page. */
class BookSearchAllFooterClickListener implements View.OnClickListener {

    private final BookSearchAllFragment fragment;

    BookSearchAllFooterClickListener(BookSearchAllFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.pageIndex++;
        fragment.loadPage(fragment.pageIndex);
    }
}
