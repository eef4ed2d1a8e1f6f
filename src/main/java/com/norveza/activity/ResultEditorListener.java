/*
 * Starts the search from the results page's text box when the keyboard's search action is used or
 * the Enter key is pressed.
 */
package com.norveza.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's search key on the results page searches the box's text. */
class ResultEditorListener implements TextView.OnEditorActionListener {

    private final BookSearchResultActivity activity;

    ResultEditorListener(BookSearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME actions often arrive with a null event, so the Enter key check runs only when an
        // event is present.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            activity.submitSearch();
            // Returning true consumes the action, so the keyboard does not handle it as well.
            return true;
        }
        return false;
    }
}
