/*
 * Runs the search start page's search when the keyboard sends its search action or an Enter key
 * event, and returns true so the key is consumed; any other action returns false and is left to
 * the default handling.
 */
package com.norveza.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's search key on the search start page searches the box's text. */
class ParentEditorListener implements TextView.OnEditorActionListener {

    private final BookSearchParentActivity activity;

    ParentEditorListener(BookSearchParentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The null check comes first because an editor action can arrive without a key event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            activity.submitSearch();
            return true;
        }
        return false;
    }
}
