package com.norveza.y4.voice.state;

import com.norveza.y4.voice.bean.VoicePageContentData;
import com.norveza.y4.voice.service.VoiceStateContext;

/**
 * Reading aloud. Play with new content reads that content (changed settings are applied first);
 * pause and close stop the engine.
 */
public class PlayingState implements VoiceState {

    @Override
    public void play(VoiceStateContext context, VoicePageContentData content) {
        if (context.isConfigChanged()) {
            context.preparePlayer();
            context.setConfigChanged(false);
        }
        context.loadChapter(content, true);
        context.startSpeaking();
        context.setChapterSwitching(false);
    }

    @Override
    public void pause(VoiceStateContext context) {
        context.stopSpeaking();
        context.setVoiceState(new PausedState());
    }

    @Override
    public void close(VoiceStateContext context) {
        context.stopSpeaking();
        context.setVoiceState(new StoppedState());
    }

    @Override
    public StateEnum getState() {
        return StateEnum.PLAY;
    }
}
