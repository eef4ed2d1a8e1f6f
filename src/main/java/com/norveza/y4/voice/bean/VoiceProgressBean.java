package com.norveza.y4.voice.bean;

/**
 * How far read-aloud has got in the page: the index of the sentence being spoken.
 */
public class VoiceProgressBean {
    private int drawIndex;

    public int getDrawIndex() {
        return drawIndex;
    }

    public void setDrawIndex(int drawIndex) {
        this.drawIndex = drawIndex;
    }
}
