package com.norveza.common;

/**
 * A retry that {@link RetryManager} runs once the network is there (true).
 */
public interface RetryCallback {
    void onResult(boolean result);
}
