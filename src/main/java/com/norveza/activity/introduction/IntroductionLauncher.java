/*
 * Saves in the app settings that the newbie guide has been shown, then opens the guide from the
 * given activity.
 */
package com.norveza.activity.introduction;

import android.app.Activity;

import com.norveza.activity.NewbieGuideActivity;
import com.norveza.common.AppSettings;

/**
 * 首次启动：打开新手指引并记下指引已显示，以后的启动直接进入主界面。
 */
public class IntroductionLauncher {

    public static void launch(Activity activity) {
        AppSettings.setGuideShown(true);
        NewbieGuideActivity.start(activity, false);
    }
}
