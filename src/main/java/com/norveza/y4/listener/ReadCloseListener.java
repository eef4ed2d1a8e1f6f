package com.norveza.y4.listener;

/**
 * Closes the reader screen when the data side decides reading can't go on.
 */
public interface ReadCloseListener {
    void finishActivity();
}
