/*
 * Keeps one shared ReadSettings, made by getInstance. Its SettingsData snapshot is filled from the
 * preferences and the screen by reloadSettings, then kept in step piece by piece by setters that
 * write a preference and the matching snapshot field together. Two kinds of read coexist: many
 * methods here read the preference on each call, while the snapshot holds copies that change only
 * on a reload or through a setter. Layout sizes come from the stored context's display metrics, so
 * without a context they fall back to 0 or to unconverted dp values. SettingsData reaches back to
 * the shared instance to store full screen, the turn mode and the simple-mode tip.
 */
package com.norveza.y4.model.domain;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;

import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.y4.common.config.ReadConfigManager;
import com.norveza.y4.common.utils.BookTypeUtils;

/**
 * The reader's settings: the page layout worked out from the screen, and the choices stored in
 * the "y4_read_settings" preferences. {@link SettingsData} is the snapshot the reader works on.
 */
public class ReadSettings {

    /**
     * Every stored choice lives under this preference name. The key strings below are read back as
     * they stand, so renaming one makes later reads return that key's default.
     */
    private static final String PREF = "y4_read_settings";
    private static final String KEY_SIMPLE_MODE = "simple_mode";
    private static final String KEY_SIMPLE_TIP = "simple_mode_tip";
    private static final String KEY_SIMPLE_TAP = "simple_tap_turn";
    private static final String KEY_SIMPLE_VOLUME = "simple_volume_turn";
    private static final String KEY_SIMPLE_FULL = "simple_full_screen";
    private static final String KEY_SIMPLE_KEEP_ON = "simple_keep_screen_on";
    private static final String KEY_SIMPLE_CHAPTER_NAME = "simple_show_chapter_name";
    private static final String KEY_SIMPLE_TIME = "simple_show_time";
    private static final String KEY_SIMPLE_PROGRESS = "simple_show_progress";
    private static final String KEY_FULL_SCREEN = "full_screen";
    private static final String KEY_STATUS_BAR = "show_status_bar";
    private static final String KEY_ANIMATION = "animation";
    private static final String KEY_LONG_PRESS_TIP = "scroll_long_press_tip";
    private static final String KEY_AUTO_SCROLL = "auto_scroll_interval";
    private static final String KEY_FONT_SIZE = "font_size";
    private static final String KEY_LINE_SPACING = "line_spacing";
    private static final String KEY_FONT_NAME = "font_name";
    private static final String KEY_FONT_PATH = "font_path";
    private static final String KEY_SPACE_STYLE = "space_style";

    /** Default text size and line spacing in dp. */
    private static final int DEFAULT_FONT_SIZE = 18;
    private static final int DEFAULT_LINE_SPACING = 8;
    /** Line spacing in dp of the more-settings space styles 1 to 3; style 0 is the default. */
    private static final int[] STYLE_LINE_SPACING = {DEFAULT_LINE_SPACING, 4, 12, 18};
    /**
     * Side margin in dp. The page width loses it twice, once per side, and the snapshot's bgWidth
     * is exactly this margin in pixels.
     */
    private static final int MARGIN_DP = 16;
    /**
     * Header height in dp. getBottomMargin returns it too, so a page loses this height both at the
     * top and at the bottom.
     */
    private static final int TITLE_DP = 30;
    /**
     * Used only as the default when reloadSettings reads the auto-scroll interval and nothing is
     * stored.
     */
    private static final int DEFAULT_AUTO_SCROLL = 5;

    /**
     * Nothing here sets it back to null, so the first instance made stays in use.
     */
    private static ReadSettings sInstance;

    /**
     * Application context from the first getInstance call that passed one; while it is null, the
     * layout values keep their fallbacks.
     */
    private Context context;
    /**
     * getSettingsData hands out this same object each time, so holders see later setter changes
     * without asking again.
     */
    private final SettingsData settingsData = new SettingsData();
    /**
     * The last timeout given to setScreenTimeout, kept so restoreScreenTimeout can put it back
     * after clearScreenOffTimeout; -1 until one is set.
     */
    private int screenTimeout = -1;
    /**
     * The path the cached typeface was loaded from. getTypeface compares against it so that a font
     * file is loaded only when the stored path changes.
     */
    private String typefacePath;
    private Typeface typeface;

    /**
     * The first call creates the instance, and the first call with a non-null context stores that
     * context's application context and loads the snapshot. Later contexts are ignored. If
     * getInstance() runs first, the instance keeps a snapshot of zeros and nulls until some call
     * passes a context.
     */
    public static synchronized ReadSettings getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ReadSettings();
        }
        if (sInstance.context == null && context != null) {
            sInstance.context = context.getApplicationContext();
            sInstance.reloadSettings();
        }
        return sInstance;
    }

    public static ReadSettings getInstance() {
        // Passing null means this never loads settings itself; it returns whatever the first call
        // with a context set up.
        return getInstance(null);
    }

    /** The settings that the simple mode screen edits. */
    public static ReadSettings getSimpleModeSettings() {
        // Returns the same shared instance, so simple-mode edits and normal reading share one
        // snapshot and one preference file.
        return getInstance();
    }

    public SettingsData getSettingsData() {
        return settingsData;
    }

    /** Reads the stored choices and the screen into the settings snapshot. */
    public void reloadSettings() {
        SettingsData d = settingsData;
        // The turn mode comes from ReadConfigManager only when a context is held; without one the
        // snapshot keeps its current mode.
        d.pageTurningModeValue = context != null
                ? ReadConfigManager.getInstance(context).getSavedPageTurningMode() : d.pageTurningModeValue;
        d.fullScreen = isFullScreen();
        // fullScreenPref starts equal to fullScreen. Afterwards, setFullScreenSetting without save
        // changes only fullScreen.
        d.fullScreenPref = d.fullScreen;
        d.showStatusBar = isShowStatusBar();
        d.animationEnabled = isAnimationEnabled();
        d.simpleMode = isSimpleMode();
        // simpleModeValue1 to 4 are 0/1 copies of the simple-mode flags and are set only here, so
        // setSimpleMode leaves simpleModeValue1 as it was until the next reload.
        d.simpleModeValue1 = d.simpleMode ? 1 : 0;
        d.simpleModeValue2 = isSimpleModeShowChapterName() ? 1 : 0;
        d.simpleModeValue3 = isSimpleModeShowTime() ? 1 : 0;
        d.simpleModeValue4 = isSimpleModeShowProgress() ? 1 : 0;
        d.autoScrollInterval = PreferenceHelper.getInt(PREF, KEY_AUTO_SCROLL, DEFAULT_AUTO_SCROLL);
        d.fontName = getFontName();
        // Both font-name fields take the stored font name, and saveFont keeps them equal as well.
        d.fontFileName = getFontName();
        d.spaceStyle = getSpaceStyle();
        d.portrait = isPortrait();
        // Sizes are stored in dp and held here in pixels. defaultTextSize compares the stored dp
        // value with 18 before conversion, so it gives the same answer on every density.
        d.textSize = dp(getFontSize());
        d.defaultTextSize = getFontSize() == DEFAULT_FONT_SIZE;
        d.lineSpacing = dp(getLineSpacing());
        d.marginSize = dp(MARGIN_DP);
        // Worked example at 1080x1920, density 3, not full screen, with a 72 px status bar:
        // marginSize 48, pageWidth 1080-96=984, title 90, topMargin 72, pageHeight
        // 1920-162-90=1668.
        d.bitmapWidth = getScreenWidth();
        d.bitmapHeight = getScreenHeight();
        d.pageWidth = getPageWidth();
        d.pageHeight = getPageHeight();
        d.bgWidth = d.marginSize;
        // topMargin is worked out here from the full-screen preference; none of the setters below
        // recompute it.
        d.topMargin = getTopMargin();
        d.statusBarHeight = BookTypeUtils.getStatusBarHeight();
    }

    /** Stores the choices of the snapshot. */
    public void saveSettings() {
        // Stores fullScreenPref, the choice meant to last, not fullScreen, which may hold a
        // passing change. A full screen set only through setFullScreen is therefore overwritten
        // here by fullScreenPref.
        PreferenceHelper.putBoolean(PREF, KEY_FULL_SCREEN, settingsData.fullScreenPref);
        saveAutoScrollInterval(settingsData.autoScrollInterval);
        // Without a context the turn mode is not stored, while full screen and the interval still
        // are.
        if (context != null) {
            ReadConfigManager.getInstance(context).savePageTurningMode(settingsData.pageTurningModeValue);
        }
    }

    public void saveAutoScrollInterval(int interval) {
        // Changes the snapshot and the preference together, so getAutoTurnSpeed and the next
        // reload agree.
        settingsData.autoScrollInterval = interval;
        PreferenceHelper.putInt(PREF, KEY_AUTO_SCROLL, interval);
    }

    public int getAutoTurnSpeed() {
        // Reads the snapshot, so it shows the last value loaded or saved, not a fresh read of the
        // preference.
        return settingsData.autoScrollInterval;
    }

    public int getTurnMode() {
        // Both turn-mode getters read the same snapshot field as SettingsData's own getters.
        return settingsData.pageTurningModeValue;
    }

    public int getTurnPageMode() {
        return settingsData.pageTurningModeValue;
    }

    public boolean isSimpleMode() {
        // Reads the preference on every call, whereas the snapshot's simpleMode is a copy updated
        // only by reload and setSimpleMode.
        return PreferenceHelper.getBoolean(PREF, KEY_SIMPLE_MODE, false);
    }

    public void setSimpleMode(boolean simpleMode) {
        PreferenceHelper.putBoolean(PREF, KEY_SIMPLE_MODE, simpleMode);
        settingsData.simpleMode = simpleMode;
    }

    public boolean isSimpleModeTipPending() {
        // Reads true until setSimpleModeTipPending(false) stores otherwise. SettingsData reaches
        // this through the shared instance.
        return PreferenceHelper.getBoolean(PREF, KEY_SIMPLE_TIP, true);
    }

    public void setSimpleModeTipPending(boolean pending) {
        PreferenceHelper.putBoolean(PREF, KEY_SIMPLE_TIP, pending);
    }

    public boolean isSimpleModeTapTurn() {
        return PreferenceHelper.getBoolean(PREF, KEY_SIMPLE_TAP, true);
    }

    public boolean isSimpleModeVolumeKeyTurn() {
        return PreferenceHelper.getBoolean(PREF, KEY_SIMPLE_VOLUME, false);
    }

    public boolean isSimpleModeFullScreen() {
        return PreferenceHelper.getBoolean(PREF, KEY_SIMPLE_FULL, true);
    }

    public boolean isSimpleModeKeepScreenOn() {
        return PreferenceHelper.getBoolean(PREF, KEY_SIMPLE_KEEP_ON, false);
    }

    /** What the page still shows in simple mode: the chapter name, the time, the progress. */
    public boolean isSimpleModeShowChapterName() {
        return PreferenceHelper.getBoolean(PREF, KEY_SIMPLE_CHAPTER_NAME, false);
    }

    public boolean isSimpleModeShowTime() {
        return PreferenceHelper.getBoolean(PREF, KEY_SIMPLE_TIME, false);
    }

    public boolean isSimpleModeShowProgress() {
        return PreferenceHelper.getBoolean(PREF, KEY_SIMPLE_PROGRESS, false);
    }

    public boolean isFullScreen() {
        // Defaults to true, so with nothing stored the reader starts full screen and getTopMargin
        // gives 0.
        return PreferenceHelper.getBoolean(PREF, KEY_FULL_SCREEN, true);
    }

    public void setFullScreen(boolean fullScreen) {
        // Leaves fullScreenPref and the snapshot's topMargin as they were. setFullScreenSetting
        // with save sets fullScreenPref as well, which matters because saveSettings stores
        // fullScreenPref under this same key.
        PreferenceHelper.putBoolean(PREF, KEY_FULL_SCREEN, fullScreen);
        settingsData.fullScreen = fullScreen;
    }

    public boolean isShowStatusBar() {
        return PreferenceHelper.getBoolean(PREF, KEY_STATUS_BAR, false);
    }

    public void setShowStatusBar(boolean show) {
        PreferenceHelper.putBoolean(PREF, KEY_STATUS_BAR, show);
        settingsData.showStatusBar = show;
    }

    public boolean isAnimationEnabled() {
        return PreferenceHelper.getBoolean(PREF, KEY_ANIMATION, true);
    }

    public void setAnimationEnabled(boolean enabled) {
        PreferenceHelper.putBoolean(PREF, KEY_ANIMATION, enabled);
        settingsData.animationEnabled = enabled;
    }

    public boolean isShowScrollLongPressTip() {
        return PreferenceHelper.getBoolean(PREF, KEY_LONG_PRESS_TIP, true);
    }

    public void setShowScrollLongPressTip(boolean show) {
        PreferenceHelper.putBoolean(PREF, KEY_LONG_PRESS_TIP, show);
    }

    /** The page header (title) and footer (progress) show unless the simple mode hides them. */
    public boolean isShowHeader() {
        // Reads the preference each time, so the header and footer follow a simple-mode change at
        // once, unlike simpleModeValue1.
        return !isSimpleMode();
    }

    public boolean isShowFooter() {
        return !isSimpleMode();
    }

    /** Screen-off time set while reading (ms); -1 for the system's own. */
    public void setScreenTimeout(int timeoutMs) {
        // Kept in two places: the field survives clearScreenOffTimeout, and the snapshot value is
        // what readers see.
        screenTimeout = timeoutMs;
        settingsData.screenOffTimeout = timeoutMs;
    }

    public void clearScreenOffTimeout() {
        // Only the snapshot changes, and screenTimeout stays. Example: set 60000, then clear gives
        // -1, then restore gives 60000 again. Before any set, the snapshot holds 0 and restore
        // gives -1.
        settingsData.screenOffTimeout = -1;
    }

    public void restoreScreenTimeout() {
        settingsData.screenOffTimeout = screenTimeout;
    }

    /** Text size in dp. */
    public int getFontSize() {
        // Stored in dp, not pixels; the snapshot's textSize holds the pixel value.
        return PreferenceHelper.getInt(PREF, KEY_FONT_SIZE, DEFAULT_FONT_SIZE);
    }

    /** Keeps the menu's text size (dp, 0 for the default) for this and later books. */
    public void setFontSize(int sizeDp) {
        // Zero or negative sizes fall back to 18. Example at density 2: setFontSize(22) stores 22
        // and sets textSize 44 with defaultTextSize false, while setFontSize(0) stores 18 and sets
        // textSize 36 with defaultTextSize true.
        int size = sizeDp > 0 ? sizeDp : DEFAULT_FONT_SIZE;
        PreferenceHelper.putInt(PREF, KEY_FONT_SIZE, size);
        settingsData.textSize = dp(size);
        settingsData.defaultTextSize = size == DEFAULT_FONT_SIZE;
    }

    /** Line spacing in dp: that of the chosen space style, else the stored one. */
    public int getLineSpacing() {
        int style = getSpaceStyle();
        // Styles 1 to 3 index the table. Style 0 and any value outside 1 to 3 fall through to the
        // stored spacing, which defaults to 8. Example: style 2 gives 12 dp, and style 5 gives the
        // stored value.
        return style > 0 && style < STYLE_LINE_SPACING.length ? STYLE_LINE_SPACING[style]
                : PreferenceHelper.getInt(PREF, KEY_LINE_SPACING, DEFAULT_LINE_SPACING);
    }

    /** The space style chosen in more settings: 0 for the default, 1 to 3. */
    public int getSpaceStyle() {
        return PreferenceHelper.getInt(PREF, KEY_SPACE_STYLE, 0);
    }

    public void setSpaceStyle(int style) {
        // Stores before recomputing because getLineSpacing reads the style back from the
        // preference; in the other order lineSpacing would follow the old style. There is no range
        // check, so an out-of-range style is stored and then resolves to the stored spacing.
        PreferenceHelper.putInt(PREF, KEY_SPACE_STYLE, style);
        settingsData.spaceStyle = style;
        settingsData.lineSpacing = dp(getLineSpacing());
    }

    public String getFontName() {
        // Empty when nothing is stored.
        return PreferenceHelper.getString(PREF, KEY_FONT_NAME, "");
    }

    /**
     * Stores the font the menu chose: its file name, which the font list matches its entries
     * against, and its file path, empty for the built-in font.
     */
    public void saveFont(String fontName, String fontFilePath) {
        PreferenceHelper.putString(PREF, KEY_FONT_NAME, fontName);
        // Nothing is loaded here. getTypeface notices the new path on its next call by comparing
        // it with the cached path.
        PreferenceHelper.putString(PREF, KEY_FONT_PATH, fontFilePath);
        settingsData.fontName = fontName;
        settingsData.fontFileName = fontName;
    }

    /** The chosen font's typeface; the default one when none is chosen or its file is gone. */
    public Typeface getTypeface() {
        String path = PreferenceHelper.getString(PREF, KEY_FONT_PATH, "");
        // An empty path, or one that no longer names a file, returns the default without touching
        // the cache.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return Typeface.DEFAULT;
        }
        // Loads only when the path differs from the last one loaded, so a file rewritten under the
        // same path keeps the old typeface.
        if (!path.equals(typefacePath)) {
            try {
                typeface = Typeface.createFromFile(path);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
            typefacePath = path;
        }
        return typeface;
    }

    public boolean isPortrait() {
        // Without a context this counts as portrait. Any orientation other than landscape,
        // undefined included, also counts as portrait.
        return context == null
                || context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isScreenPortrait() {
        return isPortrait();
    }

    /** Pages turn sideways in portrait. */
    public boolean isPageHorizontal() {
        // Gives the same value as isPortrait, so it is false in landscape.
        return isPortrait();
    }

    public int getScreenHeight() {
        // 0 without a context, which also clamps the page sizes to 0.
        return metrics() != null ? metrics().heightPixels : 0;
    }

    private int getScreenWidth() {
        return metrics() != null ? metrics().widthPixels : 0;
    }

    public int getBitmapWidth() {
        return getScreenWidth();
    }

    public int getBitmapHeight() {
        return getScreenHeight();
    }

    public int getTitleHeight() {
        return dp(TITLE_DP);
    }

    /** Below the status bar unless the reader is full screen. */
    public int getTopMargin() {
        // Reads the full-screen preference, not the snapshot, so a passing change made through
        // setFullScreenSetting without save does not move the margin.
        return isFullScreen() ? 0 : BookTypeUtils.getStatusBarHeight();
    }

    public int getTopPadding() {
        return getTopMargin() + getTitleHeight();
    }

    public int getBottomPadding() {
        return getBottomMargin();
    }

    /** Narrow screens (under 360dp) get the narrow share layout. */
    public boolean isNarrowLayout() {
        // False without a context. It uses the configuration's width in dp, which follows the
        // current orientation.
        return context != null && context.getResources().getConfiguration().screenWidthDp < 360;
    }

    /** Shares of a book show its cover. */
    public boolean isShowCover() {
        return true;
    }

    public void setScreenOffTimeout(int timeoutMs) {
        setScreenTimeout(timeoutMs);
    }

    public int getBottomMargin() {
        return getTitleHeight();
    }

    public int getPageWidth() {
        // Clamped at 0. Without a context, dp leaves 16 unconverted on a width of 0, so 0-32
        // becomes 0.
        return Math.max(getScreenWidth() - 2 * dp(MARGIN_DP), 0);
    }

    public int getPageHeight() {
        return Math.max(getScreenHeight() - getTopPadding() - getBottomMargin(), 0);
    }

    /** How far a landscape page is moved down: the part of the height the width lacks. */
    public int getRotateOffset() {
        // Example: 1080x1920 gives (1920-1080)/2 = 420. When the width is not less than the
        // height, as in landscape, the offset is 0.
        return Math.max(getScreenHeight() - getScreenWidth(), 0) / 2;
    }

    private DisplayMetrics metrics() {
        return context != null ? context.getResources().getDisplayMetrics() : null;
    }

    private int dp(int value) {
        DisplayMetrics m = metrics();
        // Rounds to the nearest pixel, so 18 dp at density 2.625 is 47.25 and becomes 47. Without
        // metrics the value comes back unchanged, as if the density were 1.
        return m != null ? Math.round(value * m.density) : value;
    }

    /** The reader's working copy of the settings. */
    public static class SettingsData {
        /**
         * The mode value as ReadConfigManager stores it. getPageTurningModeValue,
         * getPageTurningMode and getPageTurnMode all read this one field.
         */
        private int pageTurningModeValue;
        private boolean portrait;
        private boolean fullScreen;
        private boolean turnPageFixed;
        private boolean autoTurn;
        private long autoTurnTime;
        private int autoTurnSpeed;
        private boolean simpleMode;
        private boolean showStatusBar;
        /**
         * The full-screen choice meant to last, apart from fullScreen, which may differ for a
         * while; saveSettings stores this one.
         */
        private boolean fullScreenPref;
        private boolean chapterProgressMode;
        private boolean percentProgress;
        private boolean volumeKeyEnabled;
        private boolean narrowLayout;
        private boolean landscapeLocked;
        private boolean eyeProtectionOn;
        private boolean defaultTextSize;
        private boolean animationEnabled;
        private boolean spacingStatEnabled;
        private boolean navBarShown;
        private boolean freeShare;
        private boolean fontStatEnabled;
        private boolean commonSettingVisible;
        private boolean brightnessEnabled;
        private boolean autoBuy;
        private boolean autoBrightness;
        private boolean tapTurn;
        private boolean keepScreenOn;
        private boolean showGuide;
        private int guideState;
        private int autoScrollInterval;
        private int textSize;
        private int lineSpacing;
        private int spaceStyle;
        private int marginSize;
        private int pageStyle;
        private int pageMode;
        /**
         * 0 until ReadSettings sets it, and -1 after clearScreenOffTimeout.
         */
        private int screenOffTimeout;
        private int screenKeepTime;
        private int bookType;
        private int screenMode;
        private int bookStyle;
        private int brightness;
        private int bitmapWidth;
        private int bitmapHeight;
        private int pageWidth;
        private int pageHeight;
        private int bgWidth;
        private int widthOffset;
        private int topMargin;
        private int statusBarHeight;
        private int simpleModeValue1;
        private int simpleModeValue2;
        private int simpleModeValue3;
        private int simpleModeValue4;
        private String fontName;
        private String fontFileName;

        public int getPageTurningModeValue() { return pageTurningModeValue; }
        public int getPageTurningMode() { return pageTurningModeValue; }
        public int getPageTurnMode() { return pageTurningModeValue; }
        public void setPageTurningModeValue(int pageTurningModeValue) { this.pageTurningModeValue = pageTurningModeValue; }
        public boolean isPortrait() { return portrait; }
        public boolean isVerticalScreen() { return portrait; }
        public boolean isVerticalMode() { return portrait; }
        public void setPortrait(boolean portrait) { this.portrait = portrait; }
        public boolean isFullScreen() { return fullScreen; }
        /** Sets full screen; with save, it is also stored as the user's choice. */
        public void setFullScreenSetting(boolean fullScreen, boolean save) {
            this.fullScreen = fullScreen;
            if (save) {
                fullScreenPref = fullScreen;
                // Goes through the shared instance, which writes the preference and sets
                // fullScreen in its own snapshot. When this object is not the shared snapshot, the
                // shared one changes too.
                getInstance().setFullScreen(fullScreen);
            }
        }
        public boolean isTurnPageFixed() { return turnPageFixed; }
        public void setTurnPageFixed(boolean turnPageFixed) { this.turnPageFixed = turnPageFixed; }
        public boolean isAutoTurn() { return autoTurn; }
        public void setAutoTurn(boolean autoTurn) { this.autoTurn = autoTurn; }
        public void setAutoTurnTime(long autoTurnTime) { this.autoTurnTime = autoTurnTime; }
        public void setAutoTurnSpeed(int autoTurnSpeed) { this.autoTurnSpeed = autoTurnSpeed; }
        public boolean isSimpleMode() { return simpleMode; }
        public boolean isShowStatusBar() { return showStatusBar; }
        public boolean isFullScreenPref() { return fullScreenPref; }
        /**
         * Four getters and setSeekbarRangeByChapter share chapterProgressMode, so a change made
         * under one name shows under all of them.
         */
        public boolean isChapterProgressMode() { return chapterProgressMode; }
        public boolean isShowChapterProgress() { return chapterProgressMode; }
        public boolean isReadingProgressByChapter() { return chapterProgressMode; }
        public boolean isSeekbarRangeByChapter() { return chapterProgressMode; }
        public void setSeekbarRangeByChapter(boolean chapterProgressMode) { this.chapterProgressMode = chapterProgressMode; }
        public boolean isPercentProgress() { return percentProgress; }
        public void setPercentProgress(boolean percentProgress) { this.percentProgress = percentProgress; }
        public boolean isVolumeKeyEnabled() { return volumeKeyEnabled; }
        public boolean isVolumeKeyTurnPage() { return volumeKeyEnabled; }
        public void setVolumeKeyEnabled(boolean volumeKeyEnabled) { this.volumeKeyEnabled = volumeKeyEnabled; }
        public boolean isNarrowLayout() { return narrowLayout; }
        public boolean isLandscapeLocked() { return landscapeLocked; }
        public void setLandscapeLocked(boolean landscapeLocked) { this.landscapeLocked = landscapeLocked; }
        public boolean isEyeProtectionOn() { return eyeProtectionOn; }
        public boolean isDefaultTextSize() { return defaultTextSize; }
        public boolean isAnimationEnabled() { return animationEnabled; }
        public boolean isSpacingStatEnabled() { return spacingStatEnabled; }
        public boolean isNavBarShown() { return navBarShown; }
        public boolean isFreeShare() { return freeShare; }
        public boolean isFontStatEnabled() { return fontStatEnabled; }
        public boolean isCommonSettingVisible() { return commonSettingVisible; }
        public boolean isBrightnessEnabled() { return brightnessEnabled; }
        public boolean isAutoBuy() { return autoBuy; }
        public boolean isAutoBrightness() { return autoBrightness; }
        public boolean isTapTurn() { return tapTurn; }
        public boolean isKeepScreenOn() { return keepScreenOn; }
        public boolean isShowGuide() { return showGuide; }
        public int getGuideState() { return guideState; }
        public void setGuideState(int guideState) { this.guideState = guideState; }
        public int getAutoScrollInterval() { return autoScrollInterval; }
        public void setAutoScrollInterval(int autoScrollInterval) { this.autoScrollInterval = autoScrollInterval; }
        public int getTextSize() { return textSize; }
        public int getLineSpacing() { return lineSpacing; }
        public int getSpaceStyle() { return spaceStyle; }
        public int getMarginSize() { return marginSize; }
        public int getPageStyle() { return pageStyle; }
        public int getPageMode() { return pageMode; }
        public int getScreenOffTimeout() { return screenOffTimeout; }
        public int getScreenKeepTime() { return screenKeepTime; }
        public int getBookType() { return bookType; }
        public int getScreenMode() { return screenMode; }
        public void setScreenMode(int screenMode) { this.screenMode = screenMode; }
        public int getBookStyle() { return bookStyle; }
        public void setBookStyle(int bookStyle) { this.bookStyle = bookStyle; }
        public int getBrightness() { return brightness; }
        public int getBitmapWidth() { return bitmapWidth; }
        public int getBitmapHeight() { return bitmapHeight; }
        public int getPageWidth() { return pageWidth; }
        public int getPageHeight() { return pageHeight; }
        public int getBgWidth() { return bgWidth; }
        public int getWidthOffset() { return widthOffset; }
        public int getTopMargin() { return topMargin; }
        public int getStatusBarHeight() { return statusBarHeight; }
        public int getSimpleModeValue1() { return simpleModeValue1; }
        public int getSimpleModeValue2() { return simpleModeValue2; }
        public int getSimpleModeValue3() { return simpleModeValue3; }
        public int getSimpleModeValue4() { return simpleModeValue4; }
        public String getFontName() { return fontName; }
        public String getFontFileName() { return fontFileName; }

        /** Landscape is the opposite of portrait. */
        public boolean isLandscape() {
            return !portrait;
        }

        public void setEyeProtectionOn(boolean on) {
            eyeProtectionOn = on;
        }

        /** Auto-buy turned off in the settings. */
        public void resetAutoBuy() {
            autoBuy = false;
        }

        public boolean isSimpleModeTipPending() {
            // Goes to the shared instance's preference, not to a field of this object.
            return getInstance().isSimpleModeTipPending();
        }

        public void setSimpleModeTipPending(boolean pending) {
            getInstance().setSimpleModeTipPending(pending);
        }

        /** Sets the mode and stores it for the next books. */
        public void savePageTurningMode(int mode) {
            setPageTurningMode(mode, true);
        }

        public boolean isVolumeKeyTurnClosed() {
            // Negates volumeKeyEnabled. Both full-screen "closed" methods below negate fullScreen,
            // not fullScreenPref.
            return !volumeKeyEnabled;
        }

        public boolean isFullScreenClosed() {
            return !fullScreen;
        }

        public boolean isComicsFullScreenClosed() {
            return !fullScreen;
        }

        public void setPageTurningMode(int mode) {
            pageTurningModeValue = mode;
        }

        /** Sets the mode; with save, it is also stored for the next books. */
        public void setPageTurningMode(int mode, boolean save) {
            pageTurningModeValue = mode;
            // Stored only when the shared instance has a context. Otherwise the mode changes in
            // memory alone, with no error.
            if (save && getInstance().context != null) {
                ReadConfigManager.getInstance(getInstance().context).savePageTurningMode(mode);
            }
        }

        /** Scrolling needs no page turns, so any mode allows it. */
        public boolean isScrollSupported() {
            return true;
        }
    }
}
