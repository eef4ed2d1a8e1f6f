package com.norveza.common;

/**
 * What RetryManager runs again once the network is back.
 */
public interface RetryListener {
    void retry();
}
