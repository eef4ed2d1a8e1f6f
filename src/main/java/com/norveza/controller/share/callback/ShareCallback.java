package com.norveza.controller.share.callback;

import com.norveza.controller.share.PlatformConfig.PLATFORM;

/**
 * Hears a share begin on a platform and end with a result code (1 success, 0 failed,
 * 2 cancelled, 3 platform not available) and its message.
 */
public interface ShareCallback {

    void onShareStart(PLATFORM platform);

    void onShareResult(PLATFORM platform, int result, String message);

    /** The share screen's name for {@link #onShareStart}. */
    default void onStart(PLATFORM platform) {
        onShareStart(platform);
    }

    /** The share screen's name for {@link #onShareResult}. */
    default void onResult(PLATFORM platform, int result, String message) {
        onShareResult(platform, result, message);
    }
}
