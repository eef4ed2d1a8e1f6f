package com.norveza.y4.audio.view;

import com.norveza.y4.listener.ReadDataListener;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;

import java.util.List;

/**
 * Audio panel contract; the host forwards its lifecycle through onPause, onResume, onStop and
 * onDestroy.
 */
public interface IAudioView {

    /**
     * Set Y4 book info.
     *
     * @param bookInfo book info.
     */
    void setBookInfo(Y4BookInfo bookInfo);

    /**
     * Set Y4 read data listener.
     *
     * @param readDataListener read data listener.
     */
    void setReadDataListener(ReadDataListener readDataListener);

    /**
     * Set audio activity listener.
     *
     * @param audioActivityListener audio activity listener.
     */
    void setAudioActivityListener(AudioView.AudioActivityListener audioActivityListener);

    /**
     * Get play list.
     */
    List<Y4CatalogInfo> getCatalogList();

    /**
     * Set audio player data listener.
     */
    void setAudioDataChangeListener(AudioDataListener dataListener);

    /**
     * Back event.
     */
    boolean handleOnBack();

    /**
     * Sets the sleep timer length in minutes.
     */
    void setSleepMinutes(int mSleepMinutes);

    ReadDataListener getReadDataListener();

    void onDestroy();

    void showAudioPanel();

    void hideAudioPanel();

    Y4BookInfo getBookInfo();

    void onStop();

    boolean isAudioPlaying();

    boolean isTimeCounting();

    void refreshData();

    void onPause();

    void onResume();

}
