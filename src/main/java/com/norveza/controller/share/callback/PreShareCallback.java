package com.norveza.controller.share.callback;

import com.norveza.controller.share.ShareData2;

/**
 * Lets the sharing screen prepare the share's data after the user picked a platform: onStart,
 * then onPrepare with the data to fill, then onComplete.
 */
public interface PreShareCallback {

    default void onStart() {
    }

    /** Fills the data; the callers that name this step onPreShare are handed it there. */
    default void onPrepare(ShareData2 shareData) {
        onPreShare(shareData);
    }

    default void onPreShare(ShareData2 shareData) {
    }

    default void onComplete() {
    }
}
