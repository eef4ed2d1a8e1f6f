package com.norveza.activity.Fragments;

import android.view.View;

/** A tap on the BookSearchRankFragment's "more" row shows its next page. */
class BookSearchRankFooterClickListener implements View.OnClickListener {

    private final BookSearchRankFragment fragment;

    BookSearchRankFooterClickListener(BookSearchRankFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.pageIndex++;
        fragment.loadPage(fragment.pageIndex);
    }
}
