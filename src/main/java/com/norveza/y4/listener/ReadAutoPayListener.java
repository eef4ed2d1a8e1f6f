package com.norveza.y4.listener;

/**
 * Told when automatic buying of chapters stops at the user's limit.
 */
public interface ReadAutoPayListener {
    void onReadAutoBuyReachLimit();
}
