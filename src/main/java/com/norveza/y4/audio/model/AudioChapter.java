/*
 * Plain data holder that ties an audio file to a chapter id and a text position, tagged with a
 * type code.
 */
package com.norveza.y4.audio.model;

public class AudioChapter {
    /**
     * This is the only type constant defined here, and setType accepts any int without checking
     * it.
     */
    public static final int TYPE_AUDIO = 1;

    /**
     * 音频类型：
     *
     *          TYPE_AUDIO;
     */
    private int bmType;
    /**
     * 音频对应章节id
     */
    private String chapterId;
    /**
     * 音频对应文本定位
     */
    private long position;
    /**
     * 音频文件
     */
    private String data;

    /**
     * getType and setType read and write bmType, so the accessor names differ from the field name.
     */
    public int getType() {
        return bmType;
    }

    public void setType(int bmType) {
        this.bmType = bmType;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * An unset position reads as 0.
     */
    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
