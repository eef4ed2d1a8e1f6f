/*
 * Holds shared keys, timings and MediaStore query settings for the screenshot overlay flow. They
 * are package-private, so only the screenshot classes use them.
 */
package com.norveza.controller.share.screenshot;

import android.provider.MediaStore;

/**
 * 截屏分享一些参数
 */
class ScreenshotConstants {

    static final String FOLDER_NAME = "screenshot";
    /**
     * Intent extra key under which ScreenshotDetector passes the image path to
     * ScreenFloatActivity.
     */
    static final String EXTRA_PATH = "path";
    static final int SCREENSHOT_FLAG = 1; // 截屏图片

    // 截屏文件名中的关键字
    static final String TEXT_FILTER_ONE = "截屏";
    static final String TEXT_FILTER_TWO = "截图";

    // 截屏浮层显示延时
    static final int SHOW_DELAY_MS = 500;
    // 截屏浮层消失延时
    // 用户一定时间内没做出选择，则消失
    static final int DISMISS_DELAY_MS = 5000;

    /**
     * Newest first, so the cursor's first row is the most recently added image.
     */
    static final String SORT_ORDER = MediaStore.Images.Media.DATE_ADDED + " DESC";
    // 多少秒内的截屏算是最近
    static final long MAX_AGE_SECONDS = 10;

    /**
     * ScreenshotDetector tests changed URIs against this text, and row URIs under the external
     * images collection start with it.
     */
    static final String EXTERNAL_IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();

    /**
     * The detector reads the file path from DATA and the add time from DATE_ADDED, a time in
     * seconds.
     */
    static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED};
}
