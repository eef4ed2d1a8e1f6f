/*
 * Runs the launch screen: it decides whether to leave at once, ask for permissions, show a privacy
 * dialog, or show the splash image and start up, then opens the main screen or the introduction
 * and finishes. Startup work is coordinated by pendingTaskCount. Each piece of pending work
 * increments it, each completion calls finishSplashIfIdle to decrement it, and the jump happens
 * when it reaches zero. Control passes through UiHandler messages in a fixed chain: MSG_SHOW_AD
 * waits for the first draw, then MSG_AD_RESULT, which starts software init, MSG_INIT_CONFIG,
 * preload tokens and the user check. Ads, timeouts and onResume/onPause share mResumed to decide
 * when an ad counts as finished.
 */
package com.norveza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.aliwx.android.timetrack.TimeTrackUtils;
import com.norveza.ad.AdHandlerFactory;
import com.norveza.ad.AdLoadCallback;
import com.norveza.ad.AdSwitchHelper;
import com.norveza.ad.SplashAdHandler;
import com.norveza.ad.info.AdInfoManager;
import com.norveza.ad.afp.AFPDataManager;
import com.norveza.ad.afp.AFPDotModel;
import com.norveza.ad.banner.AdTypeConfig;
import com.norveza.account.manager.AccountManager;
import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.activity.introduction.IntroductionLauncher;
import com.norveza.android.launch.AppContextHolder;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.app.AppInitializer;
import com.norveza.android.app.BaseApplication;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.PermissionListHelper;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.app.NorvezaApplication;
import com.norveza.startup.StartupRefresher;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.UiHandler;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.model.state.LoginStateHelper;
import com.norveza.base.statistics.EventStatistics;
import com.norveza.base.statistics.ExceptionReporter;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.BrowserConfig;
import com.norveza.common.AppSettings;
import com.norveza.common.BookSyncUtil;
import com.norveza.common.WebViewInitializer;
import com.norveza.common.utils.BitmapFileUtils;
import com.norveza.controller.main.R;
import com.norveza.callback.UserCheckCallback;
import com.norveza.config.ConfigLoader;
import com.norveza.model.manager.ModelCheck;
import com.norveza.security.UrlDecoder;
import com.norveza.service.AlarmManagerReceiver;
import com.norveza.service.CheckMarksUpdateScheduler;
import com.norveza.service.UninstallStatistics;
import com.norveza.service.external.ExternalAction;
import com.norveza.service.external.ExternalActionDispatcher;
import com.norveza.service.push.PushAgent;
import com.norveza.service.update.UpgradeHandler;
import com.norveza.statistics.RealTimeRbiTask;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.SQLiteFullExceptionDialog;

public class SplashActivity extends ActionBarActivity implements UiHandler.HandlerCallback {

    /**
     * Intent extra keys read in onCreate: a push-launched or ACTION_VIEW intent is handled even
     * when this activity is not the task root, and EXTRA_NEED_CHECK_RECORD defaults to true.
     */
    public final static String EXTRA_SPLASH = "SplashExtra";
    public final static String EXTRA_FROM_PUSH = "SplashExtra_from_push";
    public final static String EXTRA_NEED_CHECK_RECORD = "KEY_NEED_CHECK_RECORD";
    public final static String EXTRA_ACTION_TYPE = "Action_Type";
    public final static int REQUEST_CODE = 201;

    private final static String TAG = "SplashActivity";
    private final static boolean DEBUG = false;

    private final static int DEFAULT_DELAY = 500;

    /**
     * Handler message codes, all negative, dispatched in handleMessage; several of them are pieces
     * of work counted in pendingTaskCount.
     */
    private static final int MSG_INIT_CONFIG = -2;
    private static final int MSG_JUMP_DELAYED = -5;
    private static final int MSG_USER_CHECK_TIMEOUT = -6;
    private static final int MSG_AD_FAILED = -7;
    private static final int MSG_AD_RESULT = -8;
    private static final int MSG_AD_TIMEOUT = -9;
    private static final int MSG_SHOW_AD = -10;
    private static final int MSG_JUMP_TIMEOUT = -11;
    private static final int MSG_CLICK_JUMP = -12;
    private static final int MSG_INIT_MODULE = -13;

    /**
     * How long a valid local splash image stays on screen before its hold is released; clicking
     * the image releases it early.
     */
    private static final int CLICK_DELAY = 2000;

    private UiHandler mHandler;
    private ImageView splashImage;
    /**
     * Set by onResume and cleared by onPause; handleResumeGate also uses it to defer ending an ad
     * until the activity is back in the foreground.
     */
    public boolean mResumed;

    /**
     * 用于计算启动时间
     */
    private long startTime;
    private Bundle mSavedState;
    private List<String> mPermissions;

    /**
     * Count of startup pieces still running. finishSplashIfIdle leaves the screen only when a
     * decrement brings it to zero or below, so every increment needs exactly one matching
     * finishSplashIfIdle call, or the jump never happens.
     */
    private AtomicInteger pendingTaskCount = new AtomicInteger(0);
    private SplashAdHandler mSplashAd;

    /**
     * Passed to logDuration: 1 when the main screen was opened, 0 when the introduction was
     * launched.
     */
    private int mJumpTarget = 0;

    /**
     * Together these make the user-check step release its count once, whether the check callback
     * or the 7 second timeout arrives first.
     */
    private boolean mUserCheckTimedOut = false;
    private boolean mNeedJump = true;

    /**
     * Set only when the low-storage dialog is shown; onKeyDown reads it for the back key.
     */
    private boolean mBackBlocked = false;

    /**
     * Becomes true after the first pre-draw or the 5 second MSG_JUMP_TIMEOUT, or on the
     * early-finish path; MSG_SHOW_AD keeps re-posting itself until then.
     */
    private boolean mSplashReady;

    @Override
    public boolean enableCheckPermission() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setTitle(getString(R.string.app_name));
        MobileDispatch.isHandled(1000,
                this);
        TimeTrackUtils.record("SplashActivity.onCreate.BEGIN");

        AppContextHolder.getInstance().recordStep(100002);

        setSlideable(false);

        TimeTrackUtils.record("SplashActivity.onCreate.1");
        mPermissions = PermissionListHelper.getPermissions(this);
        TimeTrackUtils.record("SplashActivity.onCreate.2");
        try {
            Intent intent = getIntent();
            boolean needCheckRecord = intent.getBooleanExtra(EXTRA_NEED_CHECK_RECORD, true);
            String action = intent.getAction();
            String extra = intent.getStringExtra(EXTRA_SPLASH);

            boolean actionView = TextUtils.equals(action, Intent.ACTION_VIEW);
            boolean fromPush = TextUtils.equals(extra, EXTRA_FROM_PUSH);

            TimeTrackUtils.record("SplashActivity.onCreate.3");
            // A launcher start into an existing task that is neither a view link nor a push tap
            // just closes this screen. super.onCreate must still run, because Android requires it
            // before finish.
            if (!isTaskRoot() && !actionView && !fromPush) {
                TimeTrackUtils.record("SplashActivity.onCreate.13");
                super.onCreate(savedInstanceState);
                markSplashReady();
                TimeTrackUtils.record("SplashActivity.onCreate.14");
                finish();
            } else {
                TimeTrackUtils.record("SplashActivity.onCreate.4");
                // Logged-in users on a supported model, with record checking on, see the startup
                // hint dialog before any startup work runs. The rest of the chain is started from
                // that dialog's agree button.
                if (LoginStateHelper.isLoggedIn() && ModelCheck.isSupported() && needCheckRecord) {
                    TimeTrackUtils.record("SplashActivity.onCreate.5");
                    initSplashView(savedInstanceState);
                    TimeTrackUtils.record("SplashActivity.onCreate.6");
                    showStartupHint();
                } else if (!mPermissions.isEmpty()) {
                    TimeTrackUtils.record("SplashActivity.onCreate.10");

                    super.onCreate(savedInstanceState);
                    TimeTrackUtils.record("SplashActivity.onCreate.11");
                    PermissionActivity.start(this, intent, mPermissions.toArray(new String[mPermissions.size()]));
                    TimeTrackUtils.record("SplashActivity.onCreate.12");
                    finish();
                } else {
                    // Normal path: build the view, defer the config version, decide about the ad,
                    // and start module init right after.
                    TimeTrackUtils.record("SplashActivity.onCreate.7");
                    initSplashView(savedInstanceState);
                    TimeTrackUtils.record("SplashActivity.onCreate.8");
                    initConfigVersion(savedInstanceState);
                    TimeTrackUtils.record("SplashActivity.onCreate.9");
                    checkAdAndStart();
                    mHandler.sendEmptyMessage(MSG_INIT_MODULE);
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e);
            finish();
        }
        // Runs on every path, including those that finish at once.
        registerExceptionReporter();

        TimeTrackUtils.record("SplashActivity.onCreate.END", "#Milestone#");
    }

    private void registerExceptionReporter() {
        ExceptionReporter.setCallback(new ExceptionLogUploader());
    }

    /**
     * Sends each reported exception text to the real-time log endpoint on a worker thread and logs
     * only whether a response came back and its fields.
     */
    private static class ExceptionLogUploader implements ExceptionReporter.ExceptionCallback {
        @Override
        public void uploadLog(final String content) {
            new TaskManager("req_an_excption").submit(
                    new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData taskData) {
                            RealTimeRbiTask task = new RealTimeRbiTask(content, "an_exception_log");
                            NetResponse response = task.request();
                            LogUtils.debug(TAG, "result is null=" + (response == null));
                            if (response != null) {
                                LogUtils.debug(TAG, "code=" + response.getCode() + ",msg=" + response.getMsg() + ",result=" + response.getResult());
                            }
                            return taskData;
                        }
                    }
            ).execute();
        }
    }

    private static void initWebView() {
        BrowserConfig.initWebView();
    }

    /**
     * 初始化闪屏界面
     */
    private void initSplashView(Bundle savedInstanceState) {

        TimeTrackUtils.record("SplashActivity.init.BEGIN");
        // Each branch that uses this method relies on it for its single super.onCreate call.
        super.onCreate(savedInstanceState);
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setContentViewFullScreen(true);

        AppInitializer.getInstance().init();

        TimeTrackUtils.record("SplashActivity.init.1");

        // 提前设置背景色
        setWindowBackgroundColor();
        TimeTrackUtils.record("SplashActivity.init.2");

        // This count is released once by onSplashReady, after the user check finishes or times
        // out.
        pendingTaskCount.incrementAndGet();
        TimeTrackUtils.record("SplashActivity.init.3");
        mHandler = new UiHandler(this);
        TimeTrackUtils.record("SplashActivity.init.4");
        /**
         * 首先计算下时间
         */
        startTime = System.currentTimeMillis();

        setContentView(R.layout.layout_loading);
        TimeTrackUtils.alignTimeline(this, true);

        TimeTrackUtils.record("SplashActivity.init.5");

        // Marks the splash ready only after the first frame is about to draw, so the ad step never
        // runs before the view exists.
        final View view = getWindow().peekDecorView();
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                TimeTrackUtils.record("SplashActivity.onPreDraw.called");
                // Posting to the application handler moves the flag change past the current
                // pre-draw pass.
                BaseApplication.getApplicationHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        markSplashReady();
                        TimeTrackUtils.record("SplashActivity.onDraw over", "#Milestone#");
                    }
                });
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                // The listener removes itself so it fires once. Returning false cancels this draw
                // pass, as ViewTreeObserver defines.
                return false;
            }
        });

        TimeTrackUtils.record("SplashActivity.init.END");
    }

    /**
     * 检查是否展示开屏的广告
     */
    private void checkAdAndStart() {

        // shouldJump ends up true only when no local image is shown, the monthly rule allows ads
        // and no error occurred. It then lets scheduleJump request a network ad.
        boolean shouldJump = true;
        TimeTrackUtils.record("SplashActivity.startCheckAD.BEGIN");
        boolean isTimeTrackMode = isTimeTrackMode();

        TimeTrackUtils.record("SplashActivity.startCheckAD.1");

        PreferenceHelper.putBoolean("com.norveza.controller_preferences", "old_file_move_record",
                false);

        TimeTrackUtils.record("SplashActivity.startCheckAD.2");
        TimeTrackUtils.record("SplashActivity.startCheckAD.3");
        try {
            AdInfoManager.SplashAdInfo adInfo = AdInfoManager.getInstance().getSplashAdInfo();
            TimeTrackUtils.record("SplashActivity.startCheckAD.4");
            splashImage = (ImageView) findViewById(R.id.loading_splash);
            TimeTrackUtils.record("SplashActivity.startCheckAD.5");
            // A valid local image is shown with a fade-in and an optional click target, and blocks
            // any network ad for this launch.
            if (isAdValid(adInfo)) {
                splashImage.setImageDrawable(adInfo.image);
                splashImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_ad_fade_in));
                final String clickUrl = adInfo.clickUrl;
                if (!TextUtils.isEmpty(clickUrl)) {
                    setAdClickListener(clickUrl, adInfo.id);
                }
                if (adInfo.hideLogo) {
                    findViewById(R.id.splash_logo_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.splash_logo_layout).setVisibility(View.VISIBLE);
                }
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", adInfo.id);
                StatisticsAgent.logEvent(TAG, "ad_s_s", map);
                shouldJump = false;
            } else {

                // The monthly payment state comes from preferences first, then the account
                // database if its file exists, and otherwise defaults to "1".
                String checkMonthly = PreferenceHelper.getString("com.norveza.controller_preferences",
                        "norveza_check_monthly", null);

                if (checkMonthly == null) {

                    final File file = getDatabasePath("account.db");
                    if (file != null && file.exists()) {
                        // 数据库已经存在，获取状态
                        checkMonthly = AccountManager.getInstance().getAccountStore().getMonthlyPaymentState();
                        TimeTrackUtils.record("SplashActivity.startCheckAD.9", "loadDB");
                    } else {
                        // 数据库不存在，使用默认值
                        checkMonthly = "1";
                        TimeTrackUtils.record("SplashActivity.startCheckAD.9", "default");
                    }

                }

                // Only state "2" matters here: with the monthly-ad switch off, no network ad is
                // requested.
                if (TextUtils.equals("2", checkMonthly)) {

                    if (!AdSwitchHelper.isMonthlyAdEnabled()) {
                        shouldJump = false;
                    }
                }
            }

        } catch (final Exception e) {
            // 执行下GC
            System.gc();
            LogUtils.error(TAG, e.getMessage());
            shouldJump = false;
        } catch (final OutOfMemoryError e) {
            LogUtils.debug(TAG, " e : " + e);
            shouldJump = false;
        }
        TimeTrackUtils.record("SplashActivity.startCheckAD.10");
        float density = AppPaths.getDensity();
        TimeTrackUtils.record("SplashActivity.startCheckAD.11");
        AppPaths.setDensity(density);
        TimeTrackUtils.record("SplashActivity.startCheckAD.12");

        EventStatistics.onEvent(SplashActivity.this, "171");
        TimeTrackUtils.record("SplashActivity.startCheckAD.13");

        long[] sizes = NetworkUtils.getStorageSizes();
        TimeTrackUtils.record("SplashActivity.startCheckAD.15");
        // sizes[1] is scaled by 1024 before the check. For example, sizes[1] = 0 gives 0 and shows
        // the dialog, while sizes[1] = 1 gives 1024 and skips it.
        long freeSize = sizes[1] * 1024;
        LogUtils.debug(TAG, "freeSize kb === " + freeSize);
        // On this path nothing is scheduled yet; the dialog's cancel callback calls scheduleJump,
        // and its other button finishes the screen.
        if (freeSize < 512 && freeSize >= 0) {
            mBackBlocked = true;

            SQLiteFullExceptionDialog.getInstance().show(new DialogClickListener(shouldJump));
            TimeTrackUtils.record("SplashActivity.startCheckAD.END");
        } else {
            TimeTrackUtils.record("SplashActivity.startCheckAD.17");
            // With no network ad, an extra count plus the delayed MSG_CLICK_JUMP keeps the screen
            // up for CLICK_DELAY.
            if (!shouldJump) {
                scheduleJump(false);
                pendingTaskCount.incrementAndGet();
                mHandler.sendEmptyMessageDelayed(MSG_CLICK_JUMP, CLICK_DELAY);
            } else {
                // Because shouldJump is true here, this passes !isTimeTrackMode, so time-track
                // runs never request a network ad.
                scheduleJump(isTimeTrackMode || !shouldJump ? false : true);
            }
            TimeTrackUtils.record("SplashActivity.startCheckAD.END");
        }
    }

    /**
     * Carries the shouldJump decision through the low-storage dialog: cancel resumes the normal
     * schedule with it, and the other button finishes.
     */
    private class DialogClickListener implements SQLiteFullExceptionDialog.OnClickListener {

        private boolean jump = false;

        public DialogClickListener(boolean jump) {
            this.jump = jump;
        }

        @Override
        public void onClickListener() {
            finish();
            SQLiteFullExceptionDialog.getInstance().clear();
        }

        @Override
        public void onCancerListener() {
            scheduleJump(jump);
        }

    };

    /**
     * True when an image exists and either the guide was shown or there is no click URL. Before
     * the guide has been shown, clickable images are therefore rejected.
     */
    public boolean isAdValid(AdInfoManager.SplashAdInfo splashAdInfo) {
        return splashAdInfo != null && splashAdInfo.image != null
                && (AppSettings.isGuideShown() || !AppSettings.isGuideShown() && TextUtils.isEmpty(splashAdInfo.clickUrl));
    }

    private void setAdClickListener(final String clickUrl, final String adId) {
        splashImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", adId);
                StatisticsAgent.logEvent(TAG, "ad_c_j", map);
                ExternalAction externalAction = new ExternalAction();
                externalAction.setUrl(UrlDecoder.decode(clickUrl));
                ExternalActionDispatcher.dispatch(externalAction);
                // A click releases the CLICK_DELAY hold at once, but only while that message is
                // still queued, so the count is never released twice.
                if (mHandler.hasMessages(MSG_CLICK_JUMP)) {
                    mHandler.removeMessages(MSG_CLICK_JUMP);
                    mHandler.sendEmptyMessage(MSG_CLICK_JUMP);
                }
            }
        });
    }

    /**
     * 安排跳转
     *
     * @param isShowAd 是否有广告图片可显示
     */
    private void scheduleJump(boolean isShowAd) {
        // Sends MSG_SHOW_AD now and MSG_JUMP_TIMEOUT after 5 seconds. The timeout marks the splash
        // ready, so the MSG_SHOW_AD re-post loop still ends if no draw ever comes.
        Message showAdMsg = mHandler.obtainMessage(MSG_SHOW_AD, isShowAd);
        mHandler.sendMessage(showAdMsg);

        Message timeoutMsg = mHandler.obtainMessage(MSG_JUMP_TIMEOUT);
        mHandler.sendMessageDelayed(timeoutMsg, 5000);
    }

    @Override
    protected void initConfigVersion(Bundle savedInstanceState) {
        mSavedState = savedInstanceState;
    }

    /**
     * Calls the parent setup with the bundle saved by initConfigVersion, then drops the reference.
     * The startup-hint path stores null here first.
     */
    private void applySavedConfigVersion() {
        super.initConfigVersion(mSavedState);
        mSavedState = null;
    }

    @Override
    protected void onStatisticsResume() {
        // Page statistics are skipped exactly when the user is logged in on a supported model, the
        // same two conditions that lead to the startup hint dialog.
        if (!LoginStateHelper.isLoggedIn() || !ModelCheck.isSupported()) {
            super.onStatisticsResume();
        }
    }

    @Override
    protected void onStatisticsPause() {
        if (!LoginStateHelper.isLoggedIn() || !ModelCheck.isSupported()) {
            super.onStatisticsPause();
        }
    }

    @Override
    public void handleMessage(Message msg) {

        TimeTrackUtils.record("SplashActivity.handleMessage.BEGIN", msg.toString());
        switch (msg.what) {
            // Both the local-image hold and the 500 ms hold release their counts through tryJump.
            case MSG_CLICK_JUMP:
            case MSG_JUMP_DELAYED:
                tryJump();
                break;

            // The 3 second ad display timeout goes through the resume gate instead of ending the
            // ad directly.
            case MSG_AD_TIMEOUT:
                handleResumeGate();
                break;

            case MSG_SHOW_AD:
                // The message is copied before re-sending because the looper recycles the one
                // being handled.
                if (!mSplashReady) {
                    TimeTrackUtils.record("SplashActivity.jump skip");
                    //view is not ready now.
                    mHandler.sendMessage(Message.obtain(msg));
                } else {
                    Message resultMsg = mHandler.obtainMessage(MSG_AD_RESULT);
                    // A network ad is requested only if scheduleJump allowed it and a network
                    // connection exists right now.
                    resultMsg.obj = (Boolean) msg.obj && NetworkUtils.isNetworkConnected(NorvezaApplication
                            .getInstance());
                    mHandler.sendMessage(resultMsg);
                }

                break;
            case MSG_AD_RESULT:
                TimeTrackUtils.record("SplashActivity.ONCREATEFINISH.1");
                handleAdResult((Boolean) msg.obj);
                TimeTrackUtils.record("SplashActivity.ONCREATEFINISH.2");
                break;
            // Ends an ad, whether it failed or its time ran out: closes any third-party ad and
            // releases the ad's count.
            case MSG_AD_FAILED:
                finishSplashIfIdle(true);
                break;
            case MSG_JUMP_TIMEOUT:
                markSplashReady();
                break;
            // After 7 seconds the user check is treated as done; the flag makes a late callback do
            // nothing.
            case MSG_USER_CHECK_TIMEOUT:
                mUserCheckTimedOut = true;
                onUserReady();
                break;

            // Config, the preload tokens and the user check start only here, after MSG_AD_RESULT
            // has run initSoftware.
            case MSG_INIT_CONFIG:
                applySavedConfigVersion();
                startPreloadTokens();
                checkConfigAndUser();
                break;

            case MSG_INIT_MODULE:
                com.norveza.app.startup.ModuleInitializer.getInstance().start();
                break;
            default:
                break;
        }
        TimeTrackUtils.record("SplashActivity.handleMessage.END", msg.toString());
    }

    /**
     * Also reached when a non-root launch finishes at once. Records step 100004, the same number
     * the preload token handlers are registered under.
     */
    private void markSplashReady() {

        mSplashReady = true;
        AppContextHolder.getInstance().recordStep(100004);
    }

    /**
     * The ad type comes from the "splash" config entry: "gdt" and "bd" go to the third-party
     * loader, "afp" to the AFP image, and any other value shows nothing. Ad errors are swallowed,
     * so startup always continues.
     */
    private void handleAdResult(boolean isAdShown) {
        if (isAdShown) {
            try {
                String afpAdType = AdTypeConfig.getInstance().getAdType("splash");
                LogUtils.error(TAG, " adType = " + afpAdType);

                if (AdSwitchHelper.isAdAvailable(getApplicationContext())) {
                    if (TextUtils.equals(afpAdType, "gdt")) {
                        showThirdPartyAd("gdt");
                    } else if (TextUtils.equals(afpAdType, "afp")) {
                        showAfpAd();
                    } else if (TextUtils.equals(afpAdType, "bd")) {
                        showThirdPartyAd("bd");
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "广告逻辑出现异常");
            }
        }
        // The software init and the 500 ms hold run whether or not an ad was shown; that hold
        // takes its own count, released by MSG_JUMP_DELAYED.
        initSoftware();
        pendingTaskCount.incrementAndGet();
        mHandler.sendEmptyMessageDelayed(MSG_JUMP_DELAYED, DEFAULT_DELAY);
    }

    private void showAfpAd() {
        try {
            // The count is taken first, so both the no-image case and an exception can release it
            // through MSG_AD_FAILED.
            pendingTaskCount.incrementAndGet();
            Drawable adDrawable = AFPDataManager.getInstance().getAdDrawable();
            // The shown AFP image reports an impression off the UI thread and reports a click on
            // tap, then waits 3 seconds before the resume gate.
            if (adDrawable != null) {

                splashImage.setImageDrawable(adDrawable);

                StatisticsAgent.logSimpleEvent(TAG, "spl_afp_succ");
                MyTask.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        AFPDataManager.getInstance().reportDot(AFPDotModel.AFPDotType.IMPRESSION);
                    }
                }, true);

                splashImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsAgent.logSimpleEvent(TAG, "ad_s_cli_afp");
                        MyTask.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                AFPDataManager.getInstance().reportDot(AFPDotModel.AFPDotType.CLICK_DOWNLOAD);
                            }
                        }, true);
                    }
                });

                mHandler.sendEmptyMessageDelayed(MSG_AD_TIMEOUT,
                        3000);
            } else {
                mHandler.sendEmptyMessage(MSG_AD_FAILED);
                StatisticsAgent.logSimpleEvent(TAG, "ad_s_f_afp");
            }

        } catch (Exception e) {
            LogUtils.error(TAG, e);
            mHandler.sendEmptyMessage(MSG_AD_FAILED);
        }
    }

    private void showThirdPartyAd(final String adType) {
        // Taken before loading; onAdFailed or an exception releases it through MSG_AD_FAILED.
        pendingTaskCount.incrementAndGet();
        try {
            mSplashAd = AdHandlerFactory.create(1);
            mSplashAd.load(this, new AdLoadCallback() {
                @Override
                public void onAdFailed(boolean overtime) {
                    mHandler.sendEmptyMessage(MSG_AD_FAILED);
                }

                @Override
                public void onAdShow() {
                    // Only "bd" ads schedule the 3 second display timeout from this callback; for
                    // other types this callback schedules nothing.
                    if (TextUtils.equals(adType, "bd")) {
                        mHandler.sendEmptyMessageDelayed(MSG_AD_TIMEOUT, 3000);
                    }
                }
            }, adType);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
            mHandler.sendEmptyMessage(MSG_AD_FAILED);
        }
    }

    /**
     * If the activity is in the foreground, the ad ends now. Otherwise the flag is set so that the
     * next onResume calls this again and ends it then. For example, a user who leaves through an
     * ad click has the splash end on return.
     */
    private void handleResumeGate() {
        if (mResumed) {
            mHandler.sendEmptyMessage(MSG_AD_FAILED);
        } else {
            mResumed = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppContextHolder.getInstance().recordStep(100005);

        // Clearing this lets a timeout that fires while paused defer the ad's end.
        mResumed = false;
    }

    @Override
    protected void onResume() {
        TimeTrackUtils.record("SplashActivity.onResume.BEGIN");
        super.onResume();
        AppContextHolder.getInstance().recordStep(100003);

        // True here only if handleResumeGate ran while paused, so a deferred ad end is completed
        // on return.
        if (mResumed) {
            handleResumeGate();
        }

        mResumed = true;
        TimeTrackUtils.record("SplashActivity.onResume.END");
    }

    @Override
    protected void onStop() {
        super.onStop();

        AppContextHolder.getInstance().recordStep(100006);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppContextHolder.getInstance().recordStep(100007);

    }

    @Override
    public void finish() {
        // The handler can be null when onCreate finished early; clearing its messages stops queued
        // timeouts and holds from running after finish.
        if (mSplashAd != null) {
            mSplashAd.onActivityDestroy();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        AFPDataManager.getInstance().release();
        super.finish();
    }

    /**
     * 弹启动提示框
     */
    private void showStartupHint() {
        // Privacy dialog that the user must answer: back cannot dismiss it, exit finishes the
        // screen, and agree runs the startup chain.
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.view_dialog_startuphint, null);
        final CheckBox checkBox = (CheckBox) view
                .findViewById(R.id.startup_dialog_checkBox);
        checkBox.setChecked(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.startup_title);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.startup_exit,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).setNegativeButton(R.string.startup_agree,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MobileDispatch.isHandled(1001,
                                SplashActivity.this);
                        // Clears the stored bundle so MSG_INIT_CONFIG later sets up the config
                        // version with null.
                        SplashActivity.this.initConfigVersion(null);
                        // The checkbox starts checked, so agreement is stored as false unless the
                        // user unticks it.
                        ModelCheck.setAgreed(!checkBox.isChecked());
                        // Skips ad selection completely and goes straight to software init and the
                        // 500 ms hold.
                        SplashActivity.this.handleAdResult(false);
                        EventStatistics.onPrivacyAgreed();
                        StatisticsAgent.startAlarm(NorvezaApplication.getAppContext(), AlarmManagerReceiver.class);
                    }
                }).create().show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        TimeTrackUtils.record("SplashActivity.onNewIntent.BEGIN");
        AppInitializer.getInstance().init();
        super.onNewIntent(intent);
        TimeTrackUtils.record("SplashActivity.onNewIntent.END");
    }

    /**
     * Called once through onUserReady and releases the count taken in initSplashView.
     */
    private void onSplashReady() {
        TimeTrackUtils.record("SplashActivity.onReadyDelayed.BEGIN");
        finishSplashIfIdle(false);
        TimeTrackUtils.record("SplashActivity.onReadyDelayed.END");
    }

    /**
     * 启动主工程预加载任务
     */
    private void startPreloadTokens() {

        // Registers two handlers under step 100004. The one at position 1 only refreshes startup
        // data and takes no count.
        AppContextHolder.getInstance().register(100004, 1, new AppContextHolder.TokenHandler() {
            @Override
            public boolean handleToken(int token, final int pos) {
                StartupRefresher.getInstance().refresh();
                return true;
            }

            @Override
            public int getMaxStep() {
                return 0;
            }
        });

        // Released only by the default branch below, after all listed steps have run.
        pendingTaskCount.incrementAndGet();

        AppContextHolder.getInstance().register(100004, 0, new AppContextHolder.TokenHandler() {
            @Override
            public boolean handleToken(int token, final int pos) {

                // Each pos value runs one startup step, 0 through 6; any larger pos releases the
                // count and returns true.
                switch (pos) {
                    case 0:
                        com.norveza.skin.manager.SkinManager.loadDefaultSkin();
                        break;
                    case 1:
                        AccountStore.clearCache();
                        break;
                    case 2:
                        WebViewInitializer.init(getApplicationContext());
                        break;
                    case 3:
                        maybeRefreshPush();
                        break;
                    case 4:
                        initWebView();
                        break;
                    case 5:
                        BookshelfManager.getInstance().refreshBookshelf();
                        BookSyncUtil.syncIfNeeded(getApplicationContext());
                        break;
                    case 6:
                        CheckMarksUpdateScheduler.startJob(getApplicationContext());
                        break;
                    default:
                        // finish the token report
                        finishSplashIfIdle(false);
                        TimeTrackUtils.record("SplashActivity.handleToken", "finished");
                        return true;
                }
                return false;
            }

            @Override
            public int getMaxStep() {
                return 100;
            }
        });

        TimeTrackUtils.record("SplashActivity.onReadyDelayed.END");
    }

    /**
     * 触发外跳
     */
    private void tryJump() {
        // Releases one count; used for both the click hold and the 500 ms hold.
        finishSplashIfIdle(false);
    }

    private void maybeRefreshPush() {
        // Does nothing unless MobileDispatch.isHandled(1005) returns true.
        if (!MobileDispatch.isHandled(1005)) {
            return;
        }
        boolean wifiUpdate = AppSettings.isWifiAllowed(getApplicationContext());
        boolean mobileUpdate = AppSettings.isMobileAllowed(getApplicationContext());

        // The push service is kept alive only when push is enabled and updates are allowed on
        // Wi-Fi or mobile data; the alive flag is then set to false.
        if (AppSettings.isPushEnabled() && (wifiUpdate || mobileUpdate)) {

            ensurePushServiceAlive();
            AppSettings.setPushAlive(false);
        }
    }

    /**
     * 结束Loading，触发外跳
     *
     * @param notify 需要通知广告关闭
     */
    private void finishSplashIfIdle(boolean notify) {
        // Decrements pendingTaskCount and, once the result is zero or less, opens the next screen
        // on the UI thread and finishes this one.
        TimeTrackUtils.record("SplashActivity.onOpenSoft.BEGIN");

        // Only the MSG_AD_FAILED path passes true, closing any third-party ad before moving on.
        if (notify && mSplashAd != null) {
            mSplashAd.close();
        }
        int current = pendingTaskCount.decrementAndGet();

        if (current > 0) {
            LogUtils.error(TAG, "finish one Task,wait other task: current Task Num: " + current);
            TimeTrackUtils.record("SplashActivity.onOpenSoft.END", String.valueOf(current));
        } else {
            CommonUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {

                        // Time-track mode or an already shown guide opens the main screen;
                        // otherwise the introduction is launched.
                        if (isTimeTrackMode() || AppSettings.isGuideShown()) {
                            mJumpTarget = 1;
                            MainActivity.start(SplashActivity.this, true);
                        } else {
                            mJumpTarget = 0;
                            IntroductionLauncher.launch(SplashActivity.this);
                        }
                    } catch (final Exception e) {
                        LogUtils.error(TAG, e);
                    }

                    // Launch time is measured from startTime, which initSplashView sets, to the
                    // moment of leaving.
                    StatisticsAgent.logDuration("", mJumpTarget, System.currentTimeMillis() - startTime);
                    finish();
                }
            });

            TimeTrackUtils.record("SplashActivity.onOpenSoft.END", "#Milestone#");
        }
    }

    /**
     * Reads the TIME_TRACK_MODE intent extra and falls back to false on any error.
     */
    private boolean isTimeTrackMode() {
        boolean isTimeTrackMode = false;
        try {
            final Intent intent = getIntent();
            isTimeTrackMode = intent.getBooleanExtra("TIME_TRACK_MODE", false);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
        return isTimeTrackMode;
    }

    private void checkConfigAndUser() {
        TimeTrackUtils.record("SplashActivity.onCheckConfigAndUser.BEGIN");
        ConfigLoader.load();
        // 校验用户登录信息
        AccountManager.getInstance().checkUser(getApplicationContext(), new UserCheckCallback() {

            @Override
            public void onUserCheckFinished(boolean onlyPassword) {
                TimeTrackUtils.record("SplashActivity.onLoadingCheckUser.onFinish", "#Milestone#");
                // Once the timeout has fired, onUserReady has already run, so the late result is
                // ignored.
                if (mUserCheckTimedOut) {
                    return;
                }
                onUserReady();
            }

            // A failed check does nothing here; the 7 second timeout is then the only way to
            // release the count.
            @Override
            public void onUserCheckFailed() {
            }
        });
        mHandler.sendEmptyMessageDelayed(MSG_USER_CHECK_TIMEOUT, 7000);
        TimeTrackUtils.record("SplashActivity.onCheckConfigAndUser.END", "#Milestone#");
    }

    /**
     * Synchronized, and mNeedJump makes the callback and the timeout release the count only once
     * between them.
     */
    private synchronized void onUserReady() {

        if (mNeedJump) {
            onSplashReady();
            mNeedJump = false;
        }

    }

    private void ensurePushServiceAlive() {

        // Registers the keep-alive and push service start under step 100010; it is reached only
        // from maybeRefreshPush.
        AppContextHolder.getInstance().register(100010, 0, new AppContextHolder.TokenHandler() {
            @Override
            public boolean handleToken(int token, final int pos) {
                PushAgent.keepAlive(UninstallStatistics.getUninstallUrl(), UninstallStatistics.UNINSTALL_DIR);
                PushAgent.startPushService(getApplicationContext());
                TimeTrackUtils.record("SplashActivity.handleToken", "KeepAliveAgent.checkPushServiceAlive");
                return false;
            }

            @Override
            public int getMaxStep() {
                return 0;
            }
        });

    }

    @Override
    protected void onStart() {
        TimeTrackUtils.record("SplashActivity.onStart.BEGIN");
        super.onStart();
        try {
            // 点击通知栏进入的
            String fromNotify = getIntent().getStringExtra("push_update");
            if (TextUtils.equals("open", fromNotify)) {
                EventStatistics.onEvent(SplashActivity.this, "292");
            }
            TimeTrackUtils.record("SplashActivity.onStart.END");
        } catch (final Exception e) {
            LogUtils.error(TAG, e);
        }
    }

    /**
     * 初始化软件
     */
    private void initSoftware() {
        TimeTrackUtils.record("SplashActivity.initSoftWare.BEGIN");
        // 按网络类型统计
        switch (NetworkUtils.getNetType(this)) {
            case 0:
                EventStatistics.onEvent("331");
                StatisticsAgent.logSimpleEvent("MainActivity", "st_ne_3");
                break;
            case 1:
                EventStatistics.onEvent("329");
                StatisticsAgent.logSimpleEvent("MainActivity", "st_ne_1");
                break;
            case 2:
            case 3:
                EventStatistics.onEvent("330");
                StatisticsAgent.logSimpleEvent("MainActivity", "st_ne_2");
                break;
            default:
                break;
        }
        TimeTrackUtils.record("SplashActivity.initSoftWare.1");
        // Sent before the upgrade task, so config and user checking start on the next handler
        // turn.
        mHandler.sendEmptyMessage(MSG_INIT_CONFIG);

        // The upgrade check runs on a background thread with raised priority and releases its
        // count when it returns.
        pendingTaskCount.incrementAndGet();
        MyTask.runAsync(new Runnable() {

            @Override
            public void run() {
                android.os.Process.setThreadPriority(-1);
                UpgradeHandler.checkUpgrade();
                finishSplashIfIdle(false);

            }
        }, true);

        TimeTrackUtils.record("SplashActivity.initSoftWare.END", "#Milestone#");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super.onKeyDown; the result is the inverse of mBackBlocked.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return !mBackBlocked;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Moves entries of src into folder and deletes each source that still exists after a
     * successful move. With isFile true, only names ending in ".webp" are moved.
     */
    private void moveWebpFiles(final File src, File folder, boolean isFile) {

        File[] files = BitmapFileUtils.listFiles(src);
        for (File item : files) {

            if (isFile) {
                if (item.getName().endsWith(".webp")) {
                    final boolean success = NetworkUtils.moveFile(item, folder);
                    LogUtils.debug(TAG, item.getAbsolutePath() + "\n isMoveSuccess : " + success);
                    if (success && item.exists()) {
                        item.delete();
                    }
                }
            } else {
                final boolean success = NetworkUtils.moveFile(item, folder);
                LogUtils.debug(TAG, item.getAbsolutePath() + "\n isMoveSuccess : " + success);
                if (success && item.exists()) {
                    item.delete();
                }
            }

        }
    }

    @Override
    protected void onResumeByBluewareAgent(Activity inActivity) {
        // Both agent hooks call MobileDispatch only on unsupported models.
        if (!ModelCheck.isSupported()) {
            MobileDispatch.isHandled(
                    1002, this);
        }
    }

    @Override
    protected void onPauseByBluewareAgent(Activity inActivity) {
        if (!ModelCheck.isSupported()) {
            MobileDispatch.isHandled(
                    1003, this);
        }
    }

}
