package com.norveza.controller.api.player;

/**
 * 播放控制接口
 */
public interface PlaybackController {

    /**
     * 播放指定音频
     *
     * @param context       上下文
     * @param chapterAudio  音频参数
     */
    void playAudio(android.content.Context context, String chapterAudio);

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 停止播放
     */
    void stop();

    /**
     * 开始播放
     */
    void startPlayback(android.content.Context context);
}
