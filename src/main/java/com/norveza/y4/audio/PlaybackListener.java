/*
 * Callbacks a player invokes when playback is prepared, paused or stopped.
 */
package com.norveza.y4.audio;

/**
 * 播放器回调接口
 */
public interface PlaybackListener {

    void onPrepared();

    void onPaused();

    void onStopped();
}
