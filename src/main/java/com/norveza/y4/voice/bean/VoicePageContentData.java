package com.norveza.y4.voice.bean;

import android.text.TextUtils;

/** What read-aloud plays: the content (an audio URL or page text) and where drawing stands. */
public class VoicePageContentData {
    private final String contentBean;
    private int drawIndex;

    public VoicePageContentData(String content) {
        this.contentBean = content;
    }

    public String getContentBean() {
        return contentBean;
    }

    public int getDrawIndex() {
        return drawIndex;
    }

    public void setDrawIndex(int drawIndex) {
        this.drawIndex = drawIndex;
    }

    public boolean isSameContent(VoicePageContentData other) {
        return other != null && TextUtils.equals(contentBean, other.contentBean);
    }
}
