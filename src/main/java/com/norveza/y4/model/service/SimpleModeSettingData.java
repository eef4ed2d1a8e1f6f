/*
 * Carries the simple-mode reading switches as a Parcelable. It is built from ReadSettings, sent
 * through a Parcel and read back through getters, four of which also report a flag as a 0 or 1
 * int. The tap, volume-key, full-screen and keep-screen switches are parceled as single bytes and
 * the other six as one boolean array. writeToParcel and the Parcel constructor must therefore keep
 * that order and that count.
 */
package com.norveza.y4.model.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.norveza.y4.model.domain.ReadSettings;

public class SimpleModeSettingData implements Parcelable {
    private boolean tapTurn;
    private boolean volumeKeyTurn;
    private boolean fullScreen;
    private boolean keepScreenOn;
    private boolean simpleMode;
    private boolean showChapterName;
    private boolean showTime;
    private boolean showProgress;
    /**
     * showStatusBar and animationEnabled have no setters; only the ReadSettings and Parcel
     * constructors fill them.
     */
    private boolean showStatusBar;
    private boolean animationEnabled;

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<SimpleModeSettingData> CREATOR = new Creator<SimpleModeSettingData>() {
        @Override
        public SimpleModeSettingData createFromParcel(Parcel in) {
            return new SimpleModeSettingData(in);
        }

        @Override
        public SimpleModeSettingData[] newArray(int size) {
            return new SimpleModeSettingData[size];
        }
    };

    /**
     * showStatusBar and animationEnabled come from ReadSettings' general getters, not from its
     * simple-mode ones.
     */
    public SimpleModeSettingData(ReadSettings readSettings) {
        tapTurn = readSettings.isSimpleModeTapTurn();
        volumeKeyTurn = readSettings.isSimpleModeVolumeKeyTurn();
        fullScreen = readSettings.isSimpleModeFullScreen();
        keepScreenOn = readSettings.isSimpleModeKeepScreenOn();
        simpleMode = readSettings.isSimpleMode();
        showChapterName = readSettings.isSimpleModeShowChapterName();
        showTime = readSettings.isSimpleModeShowTime();
        showProgress = readSettings.isSimpleModeShowProgress();
        showStatusBar = readSettings.isShowStatusBar();
        animationEnabled = readSettings.isAnimationEnabled();
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (tapTurn ? 1 : 0));
        dest.writeByte((byte) (volumeKeyTurn ? 1 : 0));
        dest.writeByte((byte) (fullScreen ? 1 : 0));
        dest.writeByte((byte) (keepScreenOn ? 1 : 0));
        // The array order fixes the indexes on the read side: simpleMode is 0 and animationEnabled
        // is 5.
        dest.writeBooleanArray(new boolean[]{simpleMode, showChapterName, showTime, showProgress,
                showStatusBar, animationEnabled});
    }

    protected SimpleModeSettingData(Parcel in) {
        tapTurn = in.readByte() != 0;
        volumeKeyTurn = in.readByte() != 0;
        fullScreen = in.readByte() != 0;
        keepScreenOn = in.readByte() != 0;
        // readBooleanArray fills a caller-made array whose length must equal the written length,
        // so this 6 must follow the six flags written above.
        boolean[] flags = new boolean[6];
        in.readBooleanArray(flags);
        simpleMode = flags[0];
        showChapterName = flags[1];
        showTime = flags[2];
        showProgress = flags[3];
        showStatusBar = flags[4];
        animationEnabled = flags[5];
    }

    public boolean isTapTurn() {
        return tapTurn;
    }

    public void setTapTurn(boolean tapTurn) {
        this.tapTurn = tapTurn;
    }

    public boolean isVolumeKeyTurn() {
        return volumeKeyTurn;
    }

    public void setVolumeKeyTurn(boolean volumeKeyTurn) {
        this.volumeKeyTurn = volumeKeyTurn;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public boolean isSimpleMode() {
        return simpleMode;
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    /** Turns the simple mode on or off. */
    public void setEnabled(boolean enabled) {
        // Writes the same field as setSimpleMode.
        this.simpleMode = enabled;
    }

    public boolean isShowChapterName() {
        return showChapterName;
    }

    public void setShowChapterName(boolean showChapterName) {
        this.showChapterName = showChapterName;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public boolean isShowStatusBar() {
        return showStatusBar;
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    /** The four simple-mode switches as 0 or 1: on, chapter name, time, progress. */
    public int getSimpleModeValue1() {
        return simpleMode ? 1 : 0;
    }

    public int getSimpleModeValue2() {
        return showChapterName ? 1 : 0;
    }

    /**
     * Each getter reads one flag on its own. For example, simpleMode false with showTime true
     * gives 0 from getSimpleModeValue1 and 1 from getSimpleModeValue3.
     */
    public int getSimpleModeValue3() {
        return showTime ? 1 : 0;
    }

    public int getSimpleModeValue4() {
        return showProgress ? 1 : 0;
    }
}
