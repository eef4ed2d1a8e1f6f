/*
 * Turns audio focus changes and the headphones-unplugged broadcast into calls on the
 * ControllerCallback given at construction. A full focus gain resumes, a permanent loss pauses,
 * and every other focus change suspends. register listens for the unplug broadcast, requestFocus
 * asks for focus on the music stream, and unregister drops both. unregister needs register to have
 * run first, because Android throws when a receiver that was never registered is unregistered.
 */
package com.norveza.y4.voice.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.norveza.android.app.BaseApplication;

/**
 * Keeps read-aloud polite: takes the audio focus, suspends while another app speaks briefly,
 * resumes after it, and pauses when focus is lost for good or the headphones come out.
 */
public class NotificationController {

    /** What the service does on focus and headphone changes. */
    public interface ControllerCallback {
        void onSuspend();

        void onResume();

        void onPauseRequest();

        void onTogglePlay();

        void next();

        void previous();
    }

    private final ControllerCallback mCallback;

    private final AudioManager.OnAudioFocusChangeListener mFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Only AUDIOFOCUS_GAIN resumes; the transient losses, including the one that
                    // allows ducking, reach the else branch and suspend rather than pause.
                    if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        mCallback.onResume();
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        mCallback.onPauseRequest();
                    } else {
                        mCallback.onSuspend();
                    }
                }
            };

    /**
     * ACTION_AUDIO_BECOMING_NOISY arrives when audio is about to move to the speaker, for example
     * when headphones are unplugged, and it is treated like a permanent focus loss.
     */
    private final BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mCallback.onPauseRequest();
        }
    };

    public NotificationController(ControllerCallback callback) {
        mCallback = callback;
    }

    public void register() {
        BaseApplication.getAppContext().registerReceiver(mNoisyReceiver,
                new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    public void unregister() {
        BaseApplication.getAppContext().unregisterReceiver(mNoisyReceiver);
        // Focus is given up with the same listener instance that requestFocus passed, because
        // AudioManager matches the request by that listener.
        audioManager().abandonAudioFocus(mFocusListener);
    }

    public void requestFocus() {
        audioManager().requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    private static AudioManager audioManager() {
        return (AudioManager) BaseApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
