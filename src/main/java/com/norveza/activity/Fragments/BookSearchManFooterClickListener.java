package com.norveza.activity.Fragments;

import android.view.View;

/** A tap on the BookSearchManFragment's "more" row shows its next page. */
class BookSearchManFooterClickListener implements View.OnClickListener {

    private final BookSearchManFragment fragment;

    BookSearchManFooterClickListener(BookSearchManFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.pageIndex++;
        fragment.loadPage(fragment.pageIndex);
    }
}
