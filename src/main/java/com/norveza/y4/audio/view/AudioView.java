package com.norveza.y4.audio.view;

/**
 * The audio panel's names. The panel itself (an IAudioView) is created by nothing in the program;
 * its host hears from it through AudioActivityListener.
 */
public final class AudioView {

    /** What the audio panel asks of the activity that hosts it: the audio view's actions. */
    public interface AudioActivityListener extends AudioActionListener {
    }

    private AudioView() {
    }
}
