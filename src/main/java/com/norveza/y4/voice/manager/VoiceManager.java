package com.norveza.y4.voice.manager;

/**
 * Whether read-aloud may start: the reader screen switches it on when it opens.
 */
public class VoiceManager {

    private static volatile boolean sEnabled;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }
}
