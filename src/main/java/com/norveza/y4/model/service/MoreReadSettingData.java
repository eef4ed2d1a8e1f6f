/*
 * Packs the reader's display, page-turn, purchase and progress settings into one Parcelable value
 * that Android can pass between components. The two-argument constructor copies from
 * ReadSettings.SettingsData. It inverts that class's "closed" flags into "on" flags and picks the
 * comics or the text full-screen flag by book type. It leaves simpleMode, simpleModeData and
 * pending at their defaults. The Parcel constructor and writeToParcel must handle the same fields
 * in the same order, and that order is not the declaration order.
 */
package com.norveza.y4.model.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.model.domain.ReadSettings;

/**
 * 更多设置页面的数据
 */
public class MoreReadSettingData implements Parcelable {
    private int textSize;
    private int lineSpacing;
    private boolean volumeKeyTurn;
    private boolean keepScreenOn;//是否保持屏幕常亮
    private boolean tapTurn;
    private int pageMode;
    private int pageStyle;
    private boolean showGuide;
    private boolean autoBrightness;
    private boolean fullScreen;
    private int marginSize;
    private boolean simpleMode;
    /**
     * Null unless setSimpleModeData is called or a parcel carrying one is read; the settings
     * constructor does not set it.
     */
    private SimpleModeSettingData simpleModeData;
    /**
     * Only its setter changes it. It is not written to the parcel, so an instance rebuilt from one
     * has it false.
     */
    private boolean pending;
    private boolean turnPageFixed;
    private boolean landscapeLocked;
    private boolean autoBuy;
    private boolean showNotification;
    private boolean percentProgress;
    private int spaceStyle;
    private int screenKeepTime;
    private int pageTurningModeValue;
    private int screenMode;
    private boolean narrowLayout;

    /**
     * Leaves every field at Java's defaults: zero, false and null.
     */
    public MoreReadSettingData() {
    }

    public MoreReadSettingData(ReadSettings.SettingsData settingsData, int bookType) {
        textSize = settingsData.getTextSize();
        lineSpacing = settingsData.getLineSpacing();
        keepScreenOn = settingsData.isKeepScreenOn();
        // SettingsData stores a "closed" flag, so the value is inverted: closed true means
        // volume-key turning is off.
        volumeKeyTurn = !settingsData.isVolumeKeyTurnClosed();
        tapTurn = settingsData.isTapTurn();
        showGuide = settingsData.isShowGuide();
        pageMode = settingsData.getPageMode();
        pageStyle = settingsData.getPageStyle();
        // Comics books read their own full-screen switch. For example, a comics bookType with
        // isComicsFullScreenClosed false gives fullScreen true, whatever isFullScreenClosed holds.
        if (BookTypeUtils.isComicsType(bookType)) {
            fullScreen = !settingsData.isComicsFullScreenClosed();
        } else {
            fullScreen = !settingsData.isFullScreenClosed();
        }
        autoBrightness = settingsData.isAutoBrightness();
        marginSize = settingsData.getMarginSize();
        turnPageFixed = settingsData.isTurnPageFixed();
        landscapeLocked = settingsData.isLandscapeLocked();
        autoBuy = settingsData.isAutoBuy();
        // The notification flag is taken from the status-bar setting.
        showNotification = settingsData.isShowStatusBar();
        percentProgress = settingsData.isPercentProgress();
        spaceStyle = settingsData.getSpaceStyle();
        screenKeepTime = settingsData.getScreenKeepTime();
        pageTurningModeValue = settingsData.getPageTurningModeValue();
        screenMode = settingsData.getScreenMode();
        narrowLayout = settingsData.isNarrowLayout();
    }

    /**
     * Reads in exactly the order writeToParcel writes: ints with readInt, and each boolean as one
     * byte where any nonzero value is true. A new field has to go in at the same place in both
     * methods.
     */
    protected MoreReadSettingData(Parcel in) {
        textSize = in.readInt();
        lineSpacing = in.readInt();
        keepScreenOn = in.readByte() != 0;
        volumeKeyTurn = in.readByte() != 0;
        tapTurn = in.readByte() != 0;
        pageMode = in.readInt();
        pageStyle = in.readInt();
        showGuide = in.readByte() != 0;
        fullScreen = in.readByte() != 0;
        autoBrightness = in.readByte() != 0;
        marginSize = in.readInt();
        simpleMode = in.readByte() != 0;
        // Uses SimpleModeSettingData's class loader to find its CREATOR; a null written by
        // writeParcelable comes back as null.
        simpleModeData = in.readParcelable(SimpleModeSettingData.class.getClassLoader());
        turnPageFixed = in.readByte() != 0;
        landscapeLocked = in.readByte() != 0;
        autoBuy = in.readByte() != 0;
        showNotification = in.readByte() != 0;
        percentProgress = in.readByte() != 0;
        spaceStyle = in.readInt();
        screenKeepTime = in.readInt();
        pageTurningModeValue = in.readInt();
        screenMode = in.readInt();
        narrowLayout = in.readByte() != 0;
    }

    /**
     * Parcelable requires this public static CREATOR; it rebuilds instances through the Parcel
     * constructor.
     */
    public static final Creator<MoreReadSettingData> CREATOR = new Creator<MoreReadSettingData>() {
        @Override
        public MoreReadSettingData createFromParcel(Parcel in) {
            return new MoreReadSettingData(in);
        }

        @Override
        public MoreReadSettingData[] newArray(int size) {
            return new MoreReadSettingData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(textSize);
        dest.writeInt(lineSpacing);
        dest.writeByte((byte) (keepScreenOn ? 1 : 0));
        dest.writeByte((byte) (volumeKeyTurn ? 1 : 0));
        dest.writeByte((byte) (tapTurn ? 1 : 0));
        dest.writeInt(pageMode);
        dest.writeInt(pageStyle);
        dest.writeByte((byte) (showGuide ? 1 : 0));
        dest.writeByte((byte) (fullScreen ? 1 : 0));
        dest.writeByte((byte) (autoBrightness ? 1 : 0));
        dest.writeInt(marginSize);
        dest.writeByte((byte) (simpleMode ? 1 : 0));
        // Written between simpleMode and turnPageFixed to match the read side; flags is passed on
        // to the nested object.
        dest.writeParcelable(simpleModeData, flags);
        dest.writeByte((byte) (turnPageFixed ? 1 : 0));
        dest.writeByte((byte) (landscapeLocked ? 1 : 0));
        dest.writeByte((byte) (autoBuy ? 1 : 0));
        dest.writeByte((byte) (showNotification ? 1 : 0));
        dest.writeByte((byte) (percentProgress ? 1 : 0));
        dest.writeInt(spaceStyle);
        dest.writeInt(screenKeepTime);
        dest.writeInt(pageTurningModeValue);
        dest.writeInt(screenMode);
        dest.writeByte((byte) (narrowLayout ? 1 : 0));
    }

    /**
     * pageTurningModeValue, screenMode and narrowLayout have no setters, so they change only
     * through a constructor.
     */
    public int getPageTurningModeValue() {
        return pageTurningModeValue;
    }

    public int getScreenMode() {
        return screenMode;
    }

    public boolean isNarrowLayout() {
        return narrowLayout;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public boolean isVolumeKeyTurn() {
        return volumeKeyTurn;
    }

    public void setVolumeKeyTurn(boolean volumeKeyTurn) {
        this.volumeKeyTurn = volumeKeyTurn;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public boolean isTapTurn() {
        return tapTurn;
    }

    public void setTapTurn(boolean tapTurn) {
        this.tapTurn = tapTurn;
    }

    public int getPageMode() {
        return pageMode;
    }

    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }

    public int getPageStyle() {
        return pageStyle;
    }

    public void setPageStyle(int pageStyle) {
        this.pageStyle = pageStyle;
    }

    public boolean isShowGuide() {
        return showGuide;
    }

    /**
     * Turns the guide off in this object; no setter turns it back on.
     */
    public void dismissGuide() {
        showGuide = false;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isAutoBrightness() {
        return autoBrightness;
    }

    public void setAutoBrightness(boolean autoBrightness) {
        this.autoBrightness = autoBrightness;
    }

    public int getMarginSize() {
        return marginSize;
    }

    public void setMarginSize(int marginSize) {
        this.marginSize = marginSize;
    }

    public boolean isSimpleMode() {
        return simpleMode;
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    public SimpleModeSettingData getSimpleModeData() {
        return simpleModeData;
    }

    public void setSimpleModeData(SimpleModeSettingData simpleModeData) {
        this.simpleModeData = simpleModeData;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isTurnPageFixed() {
        return turnPageFixed;
    }

    public void setTurnPageFixed(boolean turnPageFixed) {
        this.turnPageFixed = turnPageFixed;
    }

    /** Volume keys turn pages. */
    public boolean isVolumeKeyEnabled() {
        // Reads the same field as isVolumeKeyTurn, and both setVolumeKeyTurnPage and
        // setVolumeKeyTurn write it.
        return volumeKeyTurn;
    }

    public void setVolumeKeyTurnPage(boolean volumeKeyTurn) {
        this.volumeKeyTurn = volumeKeyTurn;
    }

    /** The screen stays in landscape. */
    public boolean isLandscapeLocked() {
        return landscapeLocked;
    }

    /**
     * Sets landscapeLocked, the value isLandscapeLocked returns.
     */
    public void setHorizontal(boolean horizontal) {
        this.landscapeLocked = horizontal;
    }

    public boolean isAutoBuy() {
        return autoBuy;
    }

    /**
     * Always the opposite of isAutoBuy.
     */
    public boolean isAutoBuyDisabled() {
        return !autoBuy;
    }

    public void setAutoBuy(boolean autoBuy) {
        this.autoBuy = autoBuy;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    /** Progress shows as a percent of the book, not of the chapter. */
    public boolean isPercentProgress() {
        return percentProgress;
    }

    /**
     * Stores the opposite of its argument: true (progress by chapter) makes percentProgress false,
     * and false makes it true.
     */
    public void setReadingProgressByChapter(boolean byChapter) {
        this.percentProgress = !byChapter;
    }

    public int getSpaceStyle() {
        return spaceStyle;
    }

    public void setSpaceStyle(int spaceStyle) {
        this.spaceStyle = spaceStyle;
    }

    /** How long the screen stays on (ms; -2 the system's own). */
    public int getAutoScrollInterval() {
        // Returns screenKeepTime, the value setScreenKeepTime stores and the settings constructor
        // copies from getScreenKeepTime.
        return screenKeepTime;
    }

    public void setScreenKeepTime(int screenKeepTime) {
        this.screenKeepTime = screenKeepTime;
    }
}
