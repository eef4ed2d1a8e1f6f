/*
 * Static helpers for reader settings: snapping and stepping font sizes through a fixed four-step
 * scale with display labels, setting window brightness, and setting WebView text zoom. Each font
 * helper first maps the size to its index on the scale, so values off the scale act as the default
 * middle step.
 */
package com.norveza.writer.read;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import com.norveza.browser.view.SqWebView;

/**
 * 有关阅读页设置的工具类。
 */
public class ReadSettingsUtils {
    /** 跟随系统的亮度 */
    public static final float BRIGHTNESS_AUTO = -1.0f;

    //翻页类型
    /** 平移翻页。*/
    public static final int PAGE_MODE_COVER = 1;
    /** 前移翻页。*/
    public static final int PAGE_MODE_SLIDE = 2;

    /** 上下滚动翻页。*/
    public static final int PAGE_MODE_NONE = 0;

    /**
     * Sizes and labels are parallel arrays; both must keep the same length and order, since one
     * index reads both.
     */
    private static final int[] FONT_SIZES = {100, 115, 150, 175};
    private static final String[] FONT_SIZE_LABELS = {"小", "中", "大", "特大"};

    /** 默认字体大小 */
    public static final int DEFAULT_FONT_SIZE = FONT_SIZES[1];

    //获取默认的字体大小
    public static int getDefaultFontSize() {
        return DEFAULT_FONT_SIZE;
    }

    //配置字体大小
    public static int getSnappedFontSize(int fontSize) {
        // Off-scale input snaps to the default, e.g. 120 gives 115.
        int index = getIndex(fontSize);
        return FONT_SIZES[index];
    }

    //获取下一个字体大小
    public static int getNextFontSize(int fontSize) {
        // Steps are clamped at the ends: 175 stays 175, and an off-scale 120 counts as 115 and
        // gives 150.
        return clampFontSize(getIndex(fontSize) + 1);
    }

    //获取上一个字体大小
    public static int getPrevFontSize(int fontSize) {
        return clampFontSize(getIndex(fontSize) - 1);
    }

    private static int clampFontSize(int index) {
        if (index < 0) {
            return FONT_SIZES[0];
        }
        if (index >= FONT_SIZES.length) {
            return FONT_SIZES[FONT_SIZES.length - 1];
        }
        return FONT_SIZES[index];
    }

    //是否是最小的字体大小
    public static boolean isMinFontSize(int fontSize) {
        // Compares by value rather than by index, so any size at or below 100 counts as the
        // minimum.
        return fontSize <= FONT_SIZES[0];
    }

    //是否是最大的字体大小
    public static boolean isMaxFontSize(int fontSize) {
        return fontSize >= FONT_SIZES[FONT_SIZES.length - 1];
    }

    //获取字体大小对应的下标，找不到时返回默认下标
    private static int getIndex(int fontSize) {
        for (int i = 0; i < FONT_SIZES.length; i++) {
            if (fontSize == FONT_SIZES[i]) {
                return i;
            }
        }
        // 1 is the index of DEFAULT_FONT_SIZE.
        return 1;
    }

    /**
     * 设置屏幕亮度。
     */
    public static void setScreenBrightness(Activity readerActivity, boolean isAutoBrightness, float brightness) {
        WindowManager.LayoutParams lp = readerActivity.getWindow().getAttributes();
        if (isAutoBrightness) {
            // -1 lets the window follow the system brightness.
            lp.screenBrightness = BRIGHTNESS_AUTO;
        } else {
            // Manual brightness is read as a percent: 50 becomes 0.5, and zero or below becomes
            // 0.1, so the screen is never set fully dark.
            if (brightness <= 0) {
                lp.screenBrightness = 0.1f;
            } else {
                lp.screenBrightness = brightness * 1F / 100;
            }
        }
        readerActivity.getWindow().setAttributes(lp);
    }

    //获取字体大小对应的显示名称
    public static String getFontSizeLabel(int fontSize) {
        return FONT_SIZE_LABELS[getIndex(fontSize)];
    }

    //配置WebView文字大小
    public static boolean setWebTextZoom(SqWebView webView, int textZoom) {
        if (isTextZoomSupported() && webView != null) {
            webView.setTextZoom(textZoom);
        }
        // Returns true whether or not the zoom was applied.
        return true;
    }

    //是否支持设置WebView文字缩放
    public static boolean isTextZoomSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
