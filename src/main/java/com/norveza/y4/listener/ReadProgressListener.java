package com.norveza.y4.listener;

/**
 * Told by the reading engine how reading progresses.
 */
public interface ReadProgressListener {
}
