/*
 * Holds the speech settings as plain mutable fields. Volume and speed start at 50 and the speaker
 * type at null until set, and no setter checks its range.
 */
package com.norveza.y4.voice.bean;

/**
 * The speech engine's settings: volume, speaker and speed.
 */
public class VoiceConfigBean {
    private int volume = 50;
    private String voiceType;
    private int speed = 50;

    public int getVolume() { return volume; }
    public void setVolume(int volume) { this.volume = volume; }
    public String getVoiceType() { return voiceType; }
    public void setVoiceType(String voiceType) { this.voiceType = voiceType; }
    public int getSpeed() { return speed; }
    public void setSpeed(int speed) { this.speed = speed; }
}
