/*
 * Contract for the content of a side menu: it builds the menu view for an activity and receives
 * that activity's lifecycle and result callbacks.
 */
package com.norveza.android.ui.slidemenu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * 侧边栏菜单的内容：由 SlideMenuActivity 创建菜单View，并随菜单的打开、关闭和Activity的生命周期通知它。
 */
public interface SlideMenuDelegate {

    View createMenuView(Activity activity);

    void onResume();

    void onPause();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
