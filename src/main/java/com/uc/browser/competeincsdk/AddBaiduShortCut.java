package com.uc.browser.competeincsdk;

import android.app.Application;

import com.uc.base.wa.adapter.a_2;
import com.uc.browser.competeincsdk.util.AppPrefs;
import com.uc.browser.competeincsdk.util.ShortcutUtil;

/**
 * The SDK's start: sets up its statistics with the device id and, when UC is not installed,
 * puts the search shortcut on the launcher. The UC APK that it offers to install is named by
 * the app's meta-data "apkPath".
 */
public class AddBaiduShortCut {

    public static void onAppCreate(Application app, String utdid) {
        a_2.a(app);
        new WaSdkAdapter(utdid).c();
        ShortcutUtil.onAppStart(app, AppPrefs.getMetaData(app, app.getString(R.string.apklink)));
    }
}
