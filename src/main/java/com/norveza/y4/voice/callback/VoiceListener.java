package com.norveza.y4.voice.callback;

public interface VoiceListener {
}
