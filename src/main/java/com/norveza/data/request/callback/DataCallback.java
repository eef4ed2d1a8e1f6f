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

    /** The stages of a screen's data load. */
    default void onPrepareData() {
    }

    default void onLoadStarted() {
    }

    default void onLoadPaused() {
    }

    default void onLoadResumed() {
    }

    default void onLoadStopped() {
    }

    default void onLoadCancelled() {
    }

    default void onDataReleased() {
    }

    /** The connection and pay stages that the older recharge screens hear. */
    default void onConnecting() {
    }

    default void onConnected() {
    }

    default void onLoading() {
    }

    default void onCancelled() {
    }

    default void onNoNetwork() {
    }

    default void onFinished() {
    }

    default void onPayStart() {
    }

    default void onPayDone() {
    }

    default void onPayPending() {
    }

    default void onPayCancel() {
    }

    default void onPayRetry() {
    }

    default void onPayClose() {
    }

    default void onPayTimeout() {
    }
}
