package com.norveza.data.request.callback;

/**
 * Hears how a data request ended; a screen overrides what it shows.
 */
public interface DataCallback {

    default void onCancel() {
    }

    default void onSuccess() {
    }

    default void onFailure() {
    }

    default void onNetworkError() {
    }

    default void onServerError() {
    }

    default void onFinish() {
    }
}
