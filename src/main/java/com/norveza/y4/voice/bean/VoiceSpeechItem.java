package com.norveza.y4.voice.bean;

public class VoiceSpeechItem {
}
