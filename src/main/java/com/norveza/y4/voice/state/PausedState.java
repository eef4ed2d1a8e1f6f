/*
 * Play either rebuilds the player when the settings changed or resumes the stopped speech, and in
 * both cases moves to PlayingState. Close stops the engine and moves to StoppedState; pause
 * changes nothing.
 */
package com.norveza.y4.voice.state;

import com.norveza.y4.voice.bean.VoicePageContentData;
import com.norveza.y4.voice.service.VoiceStateContext;

/** Paused: play goes on where reading stopped, unless the settings changed meanwhile. */
public class PausedState implements VoiceState {

    @Override
    public void play(VoiceStateContext context, VoicePageContentData content) {
        // The flag is cleared between preparePlayer and startSpeaking, so one settings change is
        // applied only once.
        if (context.isConfigChanged()) {
            context.preparePlayer();
            context.setConfigChanged(false);
            context.startSpeaking();
        } else {
            context.resumeSpeaking();
        }
        context.setVoiceState(new PlayingState());
    }

    @Override
    public void pause(VoiceStateContext context) {
    }

    @Override
    public void close(VoiceStateContext context) {
        context.stopSpeaking();
        context.setVoiceState(new StoppedState());
    }

    @Override
    public StateEnum getState() {
        return StateEnum.PAUSE;
    }
}
