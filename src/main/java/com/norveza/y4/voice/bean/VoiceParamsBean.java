package com.norveza.y4.voice.bean;

/** The voice read-aloud uses: the speaker type and the speed. */
public class VoiceParamsBean {
    private String type;
    private int speed;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    /** The speaker type, as the settings menu names it. */
    public String getVoiceType() { return type; }

    public int getSpeed() { return speed; }
    public void setSpeed(int speed) { this.speed = speed; }
}
