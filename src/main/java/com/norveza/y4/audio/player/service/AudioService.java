package com.norveza.y4.audio.player.service;

import android.content.Context;

import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.y4.voice.service.VoiceService;

/**
 * The service that plays audio books: the read-aloud service, bound by the audio controller for
 * its player binder.
 */
public class AudioService extends VoiceService {

    private static final String PREF = "y4_audio_player";
    private static final String KEY_LOCK_SCREEN = "lock_screen_enabled";

    /** Whether the player may show on the lock screen. */
    public static void setLockScreenEnabled(Context context, boolean enabled) {
        PreferenceHelper.putBoolean(PREF, KEY_LOCK_SCREEN, enabled);
    }
}
