/*
 * Opens the account screen from the shelf fragment's host activity. It relies on the fragment
 * being attached when the task runs.
 */
package com.norveza.fragments;

import com.norveza.activity.AccountActivity;

/**
 * Opens the account screen.
 */
class AccountRunnable implements Runnable {
    private final BookshelfFragment fragment;

    AccountRunnable(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AccountActivity.start(fragment.getActivity(), false);
    }
}
