/*
 * Play prepares the engine, loads the content with needStopVoiceWhenSwitch false, starts speaking
 * and moves to PlayingState. Pause and close do nothing in this state.
 */
package com.norveza.y4.voice.state;

import com.norveza.y4.voice.bean.VoicePageContentData;
import com.norveza.y4.voice.service.VoiceStateContext;

/** Nothing is being read: play prepares the engine and starts on the content. */
public class StoppedState implements VoiceState {

    @Override
    public void play(VoiceStateContext context, VoicePageContentData content) {
        context.preparePlayer();
        context.loadChapter(content, false);
        context.startSpeaking();
        context.setVoiceState(new PlayingState());
    }

    @Override
    public void pause(VoiceStateContext context) {
    }

    @Override
    public void close(VoiceStateContext context) {
    }

    @Override
    public StateEnum getState() {
        return StateEnum.STOP;
    }
}
