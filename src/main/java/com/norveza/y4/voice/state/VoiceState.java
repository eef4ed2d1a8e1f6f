package com.norveza.y4.voice.state;

import com.norveza.y4.voice.bean.VoicePageContentData;
import com.norveza.y4.voice.service.VoiceStateContext;

/**
 * One state of the read-aloud player: what play, pause and close do in it.
 */
public interface VoiceState {

    void play(VoiceStateContext context, VoicePageContentData content);

    void pause(VoiceStateContext context);

    void close(VoiceStateContext context);

    StateEnum getState();
}
