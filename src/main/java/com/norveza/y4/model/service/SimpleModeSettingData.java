package com.norveza.y4.model.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.norveza.y4.model.domain.ReadSettings;

/**
 * Parcelable snapshot of the four simple-mode switches, for passing between components.
 */
public class SimpleModeSettingData implements Parcelable {
    private boolean tapTurn;
    private boolean volumeKeyTurn;
    private boolean fullScreen;
    private boolean keepScreenOn;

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
     * Reads all four flags from readSettings, which therefore must not be null.
     */
    public SimpleModeSettingData(ReadSettings readSettings) {
        tapTurn = readSettings.isSimpleModeTapTurn();
        volumeKeyTurn = readSettings.isSimpleModeVolumeKeyTurn();
        fullScreen = readSettings.isSimpleModeFullScreen();
        keepScreenOn = readSettings.isSimpleModeKeepScreenOn();
    }

    @Override
    public int describeContents() {
        return 4;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads them. Reordering only one side
        // would silently swap flags, because all four are single bytes.
        dest.writeByte((byte) (tapTurn ? 1 : 0));
        dest.writeByte((byte) (volumeKeyTurn ? 1 : 0));
        dest.writeByte((byte) (fullScreen ? 1 : 0));
        dest.writeByte((byte) (keepScreenOn ? 1 : 0));
    }

    protected SimpleModeSettingData(Parcel in) {
        tapTurn = in.readByte() != 0;
        volumeKeyTurn = in.readByte() != 0;
        fullScreen = in.readByte() != 0;
        keepScreenOn = in.readByte() != 0;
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
}
