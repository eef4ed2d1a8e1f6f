package com.norveza.y4.audio.player.view;

import com.norveza.y4.audio.model.AudioChapter;
import com.norveza.y4.audio.player.listener.AudioPlayerActionListener;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;

import java.util.List;

/**
 * Audio player view.
 */
public interface AudioPlayerControl {

    /**
     * Show book menu pop view.
     */
    void showMenu();

    /**
     * @return bookmark
     */
    AudioChapter getBookMark();

    /**
     * Start count down timer.
     */
    void startTimer();

    /**
     * Stop timer.
     */
    void stopTimer();

    /**
     * Stop audio play.
     */
    void stopPlay();

    /**
     * if audio is playing.
     */
    boolean isPlaying();

    /**
     * Pause play audio.
     */
    void pauseAudio();

    /**
     * Resume audio play.
     */
    void resumeAudio();


    /**
     * Refresh ui view
     */
    void refreshView();

    /**
     * Shows the chapter list; switchChapter is the call that positions it on a given chapter.
     */
    void showChapterList();

    /**
     * Refresh chapter status.
     *
     * @param isPlaying whether to play.
     */
    void setChapterState(boolean isPlaying, Y4ChapterInfo info);

    /**
     * Whether the chapter request is in loading...
     *
     * @return true if loading.
     */
    boolean isLoading();

    /**
     * Prepare to play the specified chapter.
     *
     * @param chapterInfo   chapter to be played.
     * @param isNeedReadCid Whether to jump to the specified position of the chapter.
     */
    void playChapter(Y4ChapterInfo chapterInfo, boolean isNeedReadCid);

    /**
     * Show position for the chapter。
     *
     * @param isMenu        Whether to display the chapter list in accordance with the previous position.
     * @param chapterInfo   chapter info.
     */
    void switchChapter(boolean isMenu, Y4ChapterInfo chapterInfo);

    void clearPlayer();

    void setBookInfo(Y4BookInfo bookInfo);

    /**
     * Takes the address the audio is fetched from, as a plain string.
     */
    void setAudioSource(String downloadUrl);

    void setCommentNum(Y4BookInfo bookInfo);

    void onResume();

    void setCatalogInfoList(List<Y4CatalogInfo> catalogInfoList);

    void setAudioPlayerActionListener(AudioPlayerActionListener actionListener);

    /**
     * The argument is in minutes, while formatDuration takes seconds.
     */
    void startCountDownRunnable(int sleepMinutes);

    boolean isTimeRunning();

    boolean isCountingDown();

    /**
     * isBtnClick tells the implementation whether a button tap caused the stop.
     */
    void stopTimeRunnable(boolean isBtnClick);

    /**
     * Takes a duration in whole seconds and returns the text to display for it.
     */
    String formatDuration(int second);

}
