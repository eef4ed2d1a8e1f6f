/*
 * Runs the splash screen and the startup chain. onCreate shows the splash layout and sends
 * MSG_START to loadingHandler, a LoadingHandler given this activity. The package-visible final
 * methods (initPushAndReceivers, handleFirstLaunch, loadUserInfoAndAds, checkUserData,
 * enterMainOrGuide) are the steps that package code such as that handler can call. checkUserData
 * ends by posting MSG_USER_CHECKED after splashDelayMs. enterMainOrGuide finishes the activity, so
 * it belongs last. While the splash shows, Back is swallowed and the ad image's top margin and
 * background follow the orientation.
 */
package com.norveza.controller;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norveza.activity.ActivityBase;
import com.norveza.activity.MainActivity;
import com.norveza.activity.NewbieGuideActivity;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.AppConstants;
import com.norveza.common.BackgroundTask;
import com.norveza.common.BookSyncUtil;
import com.norveza.common.DrawableUtil;
import com.norveza.common.PreferenceUtil;
import com.norveza.common.utils.BookUtil;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.utils.SignUtil;
import com.norveza.controllerpad.R;
import com.norveza.data.manager.AdManager;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.database.dao.impl.BookDao;
import com.norveza.statistics.PageStatistics;
import com.norveza.service.CheckMarksUpdateService;
import com.norveza.service.CheckPushMessageService;
import com.norveza.service.ConnectionChangeReceiver;


/**
 * 闪屏及初始化页面
 */
public class Loading extends ActivityBase {

    private final String TAG = "Loading";
    // 闪屏图片的显示时间，单位毫秒
    private int splashDelayMs = 500;
    public static final int CODE_SPLASH_AD_SHOW = 200;
    public static final int CODE_SPLASH_AD_HIDE = 201;
    public static final int CODE_SPLASH_TIMEOUT = 202;
    public static final int CODE_NONE = -1;
    // 启动流程各步骤的消息
    private final int MSG_START = -1;
    private final int MSG_STEP_TWO = -2;
    private final int MSG_STEP_THREE = -3;
    private final int MSG_STEP_FOUR = -4;
    private final int MSG_USER_CHECKED = -5;
    private ImageView adSplashImage = null;
    private RelativeLayout adSplashBackground = null;

    /**
     * @Description: 根据分辨率设置离顶部的距离 第一个参数如果是宽距顶部的距离，第二个参数是背景图
     * @param margin
     * @param bg
     */
    private void setSplashMargin(int margin, int bg) {
        // Each view is changed only if initSplashViews found it.
        if (adSplashImage != null) {
            // The cast requires the ad image's parent in layout_loading to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adSplashImage.getLayoutParams();
            // Only the top margin is set; left, right and bottom are forced to 0.
            layoutParams.setMargins(0, margin, 0, 0);
            adSplashImage.setLayoutParams(layoutParams);
        }
        if (adSplashBackground != null) {
            adSplashBackground.setBackgroundResource(bg);
        }
    }

    /**
     * @Description: 初始化splash页面的UI
     */
    private void initSplashViews() {
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.layout_loading);
        adSplashImage = (ImageView) findViewById(R.id.loading_ad_splash);
        adSplashBackground = (RelativeLayout) findViewById(R.id.loading_ad_splash_bg);
        // The splash background comes from DrawableUtil.loadDrawable under the key "loadingPic",
        // with SPLASH_DEFAULT_IMAGE as the fallback, and adSplashImage is handed over with it.
        findViewById(R.id.loading_splash).setBackgroundDrawable(
                 DrawableUtil.loadDrawable(Loading.this,"loadingPic", AppConstants.SPLASH_DEFAULT_IMAGE,
                adSplashImage));
        // Sending MSG_START here works because loadingHandler is a field initializer and exists
        // before onCreate runs.
        loadingHandler.sendEmptyMessage(MSG_START);
    }

    /**
     * Receives the step messages; it is handed this activity so it can call the step methods.
     */
    Handler loadingHandler = new LoadingHandler(this);

    /**
     * @Description: 检查用户数据
     */
    final void checkUserData() {
        // Starts the services and sync first, then delays MSG_USER_CHECKED so the splash stays up
        // for splashDelayMs after this work.
        CheckMarksUpdateService.start(getApplicationContext());
        // 启动获取push消息服务
        CheckPushMessageService.initAndSchedule(getApplicationContext());
        BookSyncUtil.syncIfNeeded(getApplicationContext());
        loadingHandler.sendEmptyMessageDelayed(MSG_USER_CHECKED, splashDelayMs);
    }

    /**
     * @Description: 进主界面或引导页
     */
    final void enterMainOrGuide() {
        SignUtil.clearSign(getApplicationContext());
        // 初始化控制器
        ControllerFactory.getInstance();
        // When PreferenceUtil.isFirstRun returns true the main screen opens; otherwise the guide
        // opens and the flag is set to true, so the next launch goes straight to MainActivity.
        if (PreferenceUtil.isFirstRun(this)) {
            // 进入主界面
            Intent intent = new Intent(Loading.this, MainActivity.class);
            startActivity(intent);
        } else {
            // 进入引导页
            NewbieGuideActivity.start(Loading.this, false);
            PreferenceUtil.setFirstRun(Loading.this, true);
        }

        // Fullscreen is cleared before finishing so the next screen does not inherit it.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Loading.this.finish();
    }

    /**
     * @Description: 从服务器接口获取用户信息及广告
     */
    final void loadUserInfoAndAds() {
        // The ad manager is initialised before the user info request; its result arrives in
        // UserInfoCallback.
        AdManager.getInstance().init(getApplicationContext());
        UserInfoManager.loadUserInfo(getApplicationContext(), new UserInfoCallback(this));
    }

    public static final String ACTION_TYPE = "Action_Type";

    /**
     * @Description: 初始化推送消息和系统级广播接收器
     */
    final void initPushAndReceivers() {
        LogUtil.init(this, AppConstants.APP_ID);
        // The connectivity receiver is registered against this activity.
        ConnectionChangeReceiver.register(this);
        // 在后台执行一些初始化操作
        BackgroundTask.execute(new InitTask(Loading.this), true);
    }

    /**
     * @Description: 处理首次启动和升级逻辑
     */
    final void handleFirstLaunch() {
        // On an upgrade the first-run flag is reset to false, so enterMainOrGuide shows the guide
        // again; markUpgradeDone is called last, after the resets.
        if (PreferenceUtil.isUpgrade(Loading.this)) {
            LogUtil.debug(TAG, "新安装|升级 第一次打开--->");
            PreferenceUtil.setFirstRun(Loading.this, false);
            BookUtil.setFlag(Loading.this, false);
            if (PreferenceUtil.hasKey(Loading.this, "")) {
                UserInfoManager.refresh(getApplication());
            }

            // 清空之前版本的目录和数据
            if (PreferenceUtil.hasKey(Loading.this, "")) {
                // Clears the stored "catalogTool" value and every row BookDao holds.
                BookUtil.setValue(Loading.this, "catalogTool", null);
                BookDao.getInstance().clearAll();
            }

            PreferenceUtil.markUpgradeDone(Loading.this);
        }
    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestEnd() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is read from the current resources, and each branch pairs its margin
        // with a matching background drawable.
        int mOrientation = getResources().getConfiguration().orientation;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setSplashMargin(portraitAdTopMargin, R.drawable.image_loading_bg);
        } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setSplashMargin(landscapeAdTopMargin, R.drawable.img_loading_bg_land);
        }
    }

    /**
     * Both margins are read from dimensions in onCreate; they stay 0 before that.
     */
    private int landscapeAdTopMargin = 0;
    private int portraitAdTopMargin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application is marked before super.onCreate, and again in onNewIntent.
        NorvezaApplication.markExiting();
        super.onCreate(savedInstanceState);

        initSplashViews();
        PageStatistics.recordPage(this, "");
        // The margins are loaded after the splash views exist; the shown code applies them only
        // when a configuration change arrives.
        landscapeAdTopMargin = (int) getResources().getDimension(R.dimen.loading_ad_splash_top_land);
        portraitAdTopMargin = (int) getResources().getDimension(R.dimen.loading_ad_splash_top);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the user cannot leave the splash by it; other keys go
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        NorvezaApplication.markExiting();
        LogUtil.debug(TAG, "onNewIntent()" + intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A launch carrying push_update "open" records the page a second time, after the record
        // made in onCreate.
        if ("open".equals(getIntent().getStringExtra("push_update")))//如果是点击push打开的
            PageStatistics.recordPage(this, "");
    }
}
