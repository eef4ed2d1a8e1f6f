package com.norveza.callback;

/**
 * Hears the check or refresh of the signed-in user end.
 */
public interface UserCheckCallback {

    /** The check ended; onlyPassword tells that only the password needs entering again. */
    default void onUserCheckFinished(boolean onlyPassword) {
    }

    /** The check failed (e.g. no network). */
    default void onUserCheckFailed() {
    }

    default void onFinish(boolean isSuccess) {
    }

    default void onError() {
    }
}
