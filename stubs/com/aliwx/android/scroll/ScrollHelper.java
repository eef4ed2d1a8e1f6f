// Stand-in for the maker's scroll helper (com.aliwx, not served by any registry): scrolls the first
// shown scrolling view under a root back to its top.
package com.aliwx.android.scroll;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

public final class ScrollHelper {

    private ScrollHelper() {
    }

    /** Returns whether a scrolling view was found. */
    public static boolean scrollToTop(View root) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof AbsListView) {
            ((AbsListView) root).setSelection(0);
            return true;
        }
        if (root instanceof ScrollView || root instanceof WebView) {
            root.scrollTo(root.getScrollX(), 0);
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (scrollToTop(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
