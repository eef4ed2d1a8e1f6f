package com.norveza.y4.audio.view;

/**
 * Receives each countdown tick along with the time remaining.
 */
public interface AudioCountDownListener {

    /**
     * Notify view when on count down.
     */
    void onCountDown(final int restTime);
}
