package com.norveza.y4.voice.service;

import com.norveza.y4.voice.bean.VoicePageContentData;
import com.norveza.y4.voice.state.VoiceState;

import java.util.List;

/**
 * The voice service as its states and the engine see it: the engine's controls and the flags
 * that decide what a state change does.
 */
public interface VoiceStateContext {

    void setVoiceState(VoiceState state);

    boolean isConfigChanged();

    void setConfigChanged(boolean configChanged);

    int getPlayType();

    boolean isInterrupted();

    void setInterrupted(boolean interrupted);

    boolean isChapterSwitching();

    void setChapterSwitching(boolean chapterSwitching);

    void notifySpeakEnd();

    void loadChapter(VoicePageContentData content, boolean needStopVoiceWhenSwitch);

    void setPlayIndex(int position);

    void resumeSpeaking();

    void updateStartPosition();

    void preloadChapters(List<String> preload);

    void preparePlayer();

    void startSpeaking();

    void stopSpeaking();

    /** A media key pressed while reading; true when the client handled it. */
    boolean onKeyEvent(int keyCode, int action);
}
