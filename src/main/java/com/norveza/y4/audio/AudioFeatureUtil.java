/*
 * Reports, through ProcessUtils, whether the "audio" feature is enabled and whether the current
 * process is the one registered under that key.
 */
package com.norveza.y4.audio;

import com.norveza.android.utils.ProcessUtils;

public class AudioFeatureUtil {

    private static final String AUDIO_FEATURE_KEY = "audio";

    public static boolean isAudioFeatureEnabled() {
        return ProcessUtils.isFeatureEnabled(AUDIO_FEATURE_KEY);
    }

    /** Whether this is the audio player's own process. */
    public static boolean isAudioProcess() {
        return ProcessUtils.isProcess(AUDIO_FEATURE_KEY);
    }

}
