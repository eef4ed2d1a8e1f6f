/*
 * Sets up the application and times each startup stage with TimeTrackUtils. Common work runs in
 * every process: the installer, the optional initializer, milestones, debug flags and a push
 * handler. The main process then adds statistics, the image loader, skins, a network receiver and
 * startup hooks. Live and audio processes only start timed statistics. Later initialization is
 * driven by AppContextHolder milestones: 10001 is reached at once, and handling it reaches 100010,
 * whose handlers run the remaining setup in steps. Static helpers keep an exit flag and a list of
 * activities.
 */
package com.norveza.app;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.aliwx.android.core.imageloader.api.ImageLoader;
import com.aliwx.android.downloads.api.DownloadManager;
import com.aliwx.android.timetrack.TimeTrackUtils;
import com.pp.ad.impl.sdk.AdSdk;
import com.norveza.android.AndroidConfig;
import com.norveza.android.INoProguard;
import com.norveza.android.app.AppContext;
import com.norveza.common.AppUtils;
import com.norveza.android.app.BaseApplication;
import com.norveza.android.launch.AppContextHolder;
import com.norveza.android.utils.ProcessUtils;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.android.app.AppInitializer;
import com.norveza.appwall.appmanage.AppWallManager;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.CommonParams;
import com.norveza.base.model.state.LoginStateHelper;
import com.norveza.base.statistics.EventStatistics;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.AppCallback;
import com.norveza.developer.DebugSetup;
import com.norveza.developer.DeveloperSettings;
import com.norveza.developer.QaConfigLoader;
import com.norveza.live.LiveHelper;
import com.norveza.model.manager.ModelCheck;
import com.norveza.msgcenter.msgnum.MsgNumRequest;
import com.norveza.service.AlarmManagerReceiver;
import com.norveza.service.ConnectionChangeReceiver;
import com.norveza.service.UninstallStatistics;
import com.norveza.service.push.PushAgent;
import com.norveza.service.push.PushAgent2;
import com.norveza.skin.manager.SkinManager;
import com.norveza.statistics.AppLiveReport;
import com.norveza.y4.audio.AudioFeatureUtil;
import com.norveza.y4.storage.cache.ReaderCache;
import com.uc.browser.competeincsdk.AddBaiduShortCut;
import com.ut.device.UTDevice;

import java.util.LinkedList;
import java.util.List;

public class NorvezaApplication extends BaseApplication implements INoProguard,
		AppContextHolder.TokenHandler {
	private static final String TAG = "NorvezaApplication";
	private AppLiveReport mAppLiveReport;

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// TimeTrackUtils must be initialised before the first record call. Its records are tagged
		// with the process name and pid.
		TimeTrackUtils.init(getApplication(), false, ProcessUtils.getProcessName(), ProcessUtils.getPid());
		TimeTrackUtils.record("Application.attachBaseContext.BEGIN");
		ProcessUtils.init();
		TimeTrackUtils.record("Application.attachBaseContext.END", "#Milestone#");
	}

    @Override
    public void onCreate() {
        TimeTrackUtils.record("Application.onCreate.BEGIN");

        // AppInstaller.install runs before super.onCreate, so whatever it installs is in place
        // when the base class initialises.
        AppInstaller.install(getApplication());

        super.onCreate();

        // AppInitializer runs only when LoginStateHelper allows it.
        if(LoginStateHelper.isInitEnabled()) {
            AppInitializer.getInstance().init();
        }

        TimeTrackUtils.record("Application.onCreate.1");

        // Milestones are declared here, before initApp and the main-process code register handlers
        // on 100010 and 10001.
        initAllMilestones();
        TimeTrackUtils.record("Application.onCreate.1.1");

        initApp();
        TimeTrackUtils.record("Application.onCreate.1.2");



        TimeTrackUtils.record("Application.onCreate.1.3");

        // Set before the process split, so every process uses log level 7.
        LogUtils.setLogLevel(7);
        TimeTrackUtils.record("Application.onCreate.2");

        if (ProcessUtils.isMainProcess()) {
            // 主进程
        	TimeTrackUtils.record("Application.onCreate.3");

            // This class's own step-0 handler for 100010 is registered only in the main process.
            initMainProcessTaskHandlers();
			TimeTrackUtils.record("Application.onCreate.3.2");

			// The QA loader updates the debug flag after initApp has already computed
			// AndroidConfig.DEBUG.
			QaConfigLoader qaConfigLoader=new QaConfigLoader(getApplication());
			qaConfigLoader.updateDebugFlag();

			TimeTrackUtils.record("Application.onCreate.4");

            // The signature check is added as step 1 of milestone 10001, beside this class's
            // step-0 handler, and only in the main process.
            checkSigAsync(getApplication());

            TimeTrackUtils.record("Application.onCreate.6");

            TimeTrackUtils.record("Application.onCreate.7");

            // Statistics
            if (!LoginStateHelper.isStatisticsLimited() && !ModelCheck.isLimited()) {
                // Statistics start only when neither LoginStateHelper nor ModelCheck reports a
                // limit.
                TimeTrackUtils.record("Application.onCreate.9.1");

                EventStatistics.init();
                TimeTrackUtils.record("Application.onCreate.9.2");

                StatisticsAgent.startAlarmReport(getApplication(), AlarmManagerReceiver.class);
            }

            TimeTrackUtils.record("Application.onCreate.10");

            TimeTrackUtils.record("Application.onCreate.11");

            // Debug level is set to INFO here; step 3 of milestone 100010 later sets it to 1.
            DebugSetup.applyDebugLevel(getApplication(), Log.INFO);
            TimeTrackUtils.record("Application.onCreate.12");
            getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
            checkAddBaiduShortCut();

            // 注册CommonParams回调
            CommonParams.setCallback(new AppCallback());

            ImageLoader.setAppContext(getApplication());
            ImageLoader.setDebug(AndroidConfig.DEBUG);
            ImageLoader.setVerbose(false);

            SkinManager.init();
            registerConnectionChangeReceiver();

            AppStartupHelper.onMainProcessCreated();

        } else {
			// In other processes, live or audio processes get statistics with a timed report whose
			// period argument is 5 * 60 * 1000 = 300000. The push channel process does nothing
			// extra.
			if (LiveHelper.isQalServiceAvailable() || AudioFeatureUtil.isAudioProcess()) {
				EventStatistics.init();
				StatisticsAgent.startTimedReport(getContext(), 4, 5 * 60 * 1000L);
			}else if(isPushChannel()){
				// 推送通道进程
			}
		}

        TimeTrackUtils.record("Application.onCreate.END", "#Milestone#");
    }

	private void initTimerTask() {
		// 10001 is reached in every process, so this guard keeps the message check scheduled in
		// the main process only.
		if (ProcessUtils.isMainProcess()) {
			MsgNumRequest.scheduleCheck();
		}
	}

	private void registerAppLiveReport() {
		// The report object is created once and reused, so later calls only register it again.
		if (mAppLiveReport == null) {
			mAppLiveReport = new AppLiveReport(this);
		}
		mAppLiveReport.register();
	}

	private void unRegisterAppLiveReport() {
		// The null check covers termination before the push handler ever created the report.
		if (mAppLiveReport != null) {
			mAppLiveReport.unregister();
		}
	}

	private void initApp() {
        // DEBUG becomes true if it was already true, if the build is not a release, or if
        // developer settings ask for it. Nothing here ever turns it off.
        AndroidConfig.DEBUG = AndroidConfig.DEBUG || !LoginStateHelper.isRelease() ||DeveloperSettings.isDebug();

		TimeTrackUtils.record("Application.initApp.1");

		if (AndroidConfig.DEBUG) {
			DeveloperSettings.setupDebugMode();
		}

		TimeTrackUtils.record("Application.initApp.2");

        // 推送设置
        AppContextHolder.getInstance().registerHandler(100010, 0,
                new AppContextHolder.TokenHandler() {

                    @Override
                    public boolean handleToken(int milestoneId, int step) {
                        // Unlike this class's own 100010 handler, this one is registered in every
                        // process. It initialises common params before registering PushAgent2 and
                        // the live report.
                        CommonParams.initParams();
                        PushAgent2.register(getApplication());
						registerAppLiveReport();

                        TimeTrackUtils.record("Application.handleToken",
                                "PushAgent.register");
                        return false;
                    }

                    @Override
                    public int getMaxStep() {
                        return 0;
                    }

                });
	}

    /**
     * Registers a step-1 handler on milestone 10001 that reads the package signatures and compares
     * the hashCode of the first one with a fixed value. On a mismatch it kills its own process.
     * Any exception during the lookup, such as an empty signature array, exits the VM with status
     * -1.
     */
    public static void checkSigAsync(Context context) {
        AppContextHolder.getInstance().registerHandler(10001, 1,
                new AppContextHolder.TokenHandler() {
                    @Override
                    public boolean handleToken(int milestoneId, int step) {
                        PackageManager pm;
                        pm = context.getPackageManager();

                        PackageInfo packageInfo = null;
                        try {
                            packageInfo = pm.getPackageInfo(context.getPackageName(),
                                    PackageManager.GET_SIGNATURES);
                            if (-1936262660 != packageInfo.signatures[0].hashCode()) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        } catch (Exception e) {
                            System.exit(-1);
                        }

                        TimeTrackUtils.record("Application.handleToken",
                                "Application.checkSigAsync");
                        return true;
                    }

                    @Override
                    public int getMaxStep() {
                        return 0;
                    }
                });
    }

    /**
     * 获取异步执行消息的Handler,不推荐使用本方法，请使用
     * {@link AppContextHolder#getInstance()} 发送milestone以获取异步执行
     * {@link AppContextHolder.TokenHandler}
     *
     * @return {@link android.os.Handler}
     */
    @Deprecated
    public static Handler getAsyncHandler() {
        return AppContextHolder.getInstance().getAsyncHandler();
    }

    /**
     * 获取全局上下文，请尽量不要使用本方法，使用局部上下文或者Managed Context或者BaseApplication
     *
     * @return {@link android.content.Context}
     */
    @Deprecated
    public static Context getContext() {
        return getAppContext();
    }

	@Deprecated
    public static Context getInstance() {
        return AppContext.getInstance();
    }

	/** Activities of the older screens, kept as the older Application kept them, until destroyed. */
	private static final List<Activity> sActivities = new LinkedList<Activity>();

	/** 是不是正在退出 */
	private static boolean sExiting = false;

	public static Handler getHandler() {
		return getMainHandler();
	}

	/**
	 * Returns the same handler as getHandler; both delegate to getMainHandler.
	 */
	public static Handler getAppHandler() {
		return getMainHandler();
	}

	/** 标记程序正在退出 */
	public static void markExiting() {
		// The flag is only ever set to true; nothing in this class clears it.
		sExiting = true;
	}

	public static boolean isExiting() {
		return sExiting;
	}

	public static void addActivity(Activity activity) {
		sActivities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		// List.remove drops only the first matching entry, so an activity added twice stays in the
		// list once.
		sActivities.remove(activity);
	}

	/**
	 * 初始化一些里程碑事件
	 */
	private void initAllMilestones() {
		// Declares 13 milestone ids. It then reaches 10001 before registering this class as its
		// step-0 handler with a 10000 ms timeout.
		AppContextHolder holder = AppContextHolder.getInstance();

		int[] milestones = new int[] { 10001, 100002, 100003, 100004, 100005, 100006, 100007,
                100008, 100009, 100010, 100011, 100012, 100013 };

		holder.initMilestones(milestones);

		holder.reachMilestone(10001);
		holder.registerHandlerWithTimeout(10001, 0,
				10000L, this);
	}

	/**
	 * 初始化主进程各种handler
	 */
	private void initMainProcessTaskHandlers() {
		AppContextHolder.getInstance().registerHandler(100010, 0, this);
	}

	private void checkAddBaiduShortCut() {
		TimeTrackUtils.record("Application.checkAddBaiduShortCut.BEGIN");
		try {
			// A device id is fetched only while none is stored. Once one is stored, an empty id is
			// passed and nothing is saved. For example, the first launch fetches an id, passes it
			// on and stores it; the next launch finds the stored id and passes "".
			String utdid = PreferenceHelper.getString("com.norveza.controller_preferences", "key_utdid", "");
			if(TextUtils.isEmpty(utdid)) {
				utdid = UTDevice.getUtdid(getApplication());
			} else {
				// 已经存储过了
				utdid = "";
			}
			AddBaiduShortCut.onAppCreate(getApplication(), utdid);
			if (!TextUtils.isEmpty(utdid)) {
				PreferenceHelper.putString("com.norveza.controller_preferences", "key_utdid", utdid);
			}
		} catch (Throwable e) {
			LogUtils.e(TAG, e);
		}
		TimeTrackUtils.record("Application.checkAddBaiduShortCut.END");
	}

    @Override
    public boolean handleToken(int milestoneId, int step) {
        // For milestone 10001 it schedules the message check, reaches 100010 and reports finished.
        // For 100010, steps 0 to 4 each return false and any higher step returns true. An unknown
        // milestone records ERROR and returns the initial true.
        boolean finished = true;
		switch (milestoneId) {
		case 10001:
			initTimerTask();
			AppContextHolder.getInstance().reachMilestone(100010);

			TimeTrackUtils.record("Application.handleToken",
					"#Milestone# SPLASH_ACTIVITY_DISPLAYED timeout");
			finished = true;
			break;
		case 100010:
			switch (step) {
			case 0:
				// PushAgent is configured with the uninstall service name and action before it
				// registers.
				PushAgent.setup(UninstallStatistics.getServiceName(), UninstallStatistics.serviceAction);
				PushAgent.register(getApplication());
				
				TimeTrackUtils.record("Application.handleToken",
						"KeepAliveAgent.register");
				finished = false;
				break;
			case 1:
				//汇川广告sdk初始化
				try{
					AdSdk.init(getApplication());
				} catch (SecurityException e) {
				    LogUtils.e(TAG, "汇川广告sdk初始化失败:" + e.getMessage());
				} catch (Exception e) {
                    LogUtils.e(TAG, "汇川广告sdk初始化Exception:" + e.getMessage());
                }

				TimeTrackUtils.record("Application.handleToken",
						"AdSdk.getInstance");
				finished = false;
				break;
			case 2:
				AppDelegate.onAsyncInit();
                finished = false;
                break;
            case 3:
				// Step 3 runs the startup helper's async init, then lowers the debug level to 1
				// after the INFO level set in onCreate.
				AppStartupHelper.onAsyncInit();

				DebugSetup.applyDebugLevel(getApplication(), 1);

                finished = false;
                break;
            case 4:
                // Step 4: a single try covers all three inits, so a DownloadManager failure also
                // skips ReaderCache and AppWallManager.
                try {
                    DownloadManager.getInstance(AppContext.getInstance())
                            .init(AppContext.getInstance());

                    ReaderCache.init();
                    AppWallManager.init();
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                }
                finished = false;
                break;
            default:
                TimeTrackUtils.record("Application.handleToken", "finished");
                finished = true;
                break;
            }
            break;
        default:
            TimeTrackUtils.record("Application.handleToken", "ERROR");
            break;
        }
        return finished;
    }

	@Override
	public int getMaxStep() {
		// Allows up to 100 steps, well above the highest step handled, which is 4.
		return 100;
	}

	private boolean isPushChannel() {

		// A process counts as the push channel when ProcessUtils matches it against "channel".
		return ProcessUtils.isProcess("channel");
	}
	/***********************************************
	*
	* 方法描述: NET WORK CHANGED, 这里单独注册NET WORK CHANGE BROADCAST 主要为了兼容android 7.0
	*
	***********************************************/
	private void registerConnectionChangeReceiver() {
		//android 7.0以上版本需要动态注册
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N) {
			// The connectivity receiver is registered at runtime only on API level 24 (N) and
			// above.
			ConnectionChangeReceiver myReceiver = new ConnectionChangeReceiver();

			IntentFilter intent=new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
			getAppContext().registerReceiver(myReceiver,intent);
		}
	}
	/**
	 * 应用程序退出。
	 */
	public static void onExit() {
		// Runs the path cleanup first, then finishes all activities through AppUtils.
		AppPaths.onExit();
		AppUtils.finishAll();

		android.util.Log.e("NorvezaApplication", "Exit...");
	}

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Unregisters the live report only if it was ever created.
        unRegisterAppLiveReport();
    }

}
