package com.norveza.account;

/**
 * Told how a login that a screen asked for ended.
 */
public interface OnLoginResultListener {
    /** 0 success, -1 failure, -2 cancelled. */
    void onResult(int status);
}
