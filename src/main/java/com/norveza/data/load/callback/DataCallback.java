package com.norveza.data.load.callback;

/**
 * Hears the stages of a screen's data load.
 */
public interface DataCallback {
    void onStartLoad();

    void onFinishLoad();

    void onEmpty();

    void onError();

    void onCancel();

    void onRetry();

    void onTimeout();
}
