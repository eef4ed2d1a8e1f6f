/*
 * Drives the reader's overlay menu: top and bottom bars with chapter jumps, a progress seek bar, a
 * day/night switch and an audio float button, plus settings, brightness, typeface, auto-scroll and
 * voice sub-panels that are inflated from view stubs on first use and swapped in by applyLayer.
 * Reads and actions go through the ReaderPresenter given to setReaderPresenter, while
 * ReadSettingPresenter handles fonts, guides, comments, sharing and month tickets. Showing cancels
 * any pending hide, refreshes state and applies a layer. Hiding starts exit animations, then a
 * handler message and a delayed runnable set the view GONE. Four page-index fields remember where
 * the jump-back button returns.
 */
package com.norveza.y4.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliwx.android.core.imageloader.api.ImageLoadCallback;
import com.aliwx.android.core.imageloader.api.ImageLoaderApi;
import com.aliwx.android.core.imageloader.bean.ImageLoadResult;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.MainActivity;
import com.norveza.activity.bookcoverweb.BookCoverWebActivity;
import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.activity.personal.brightness.BrightnessSetView;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.app.AppContext;
import com.norveza.android.app.BaseActivity;
import com.norveza.android.app.SystemBarTintManager;
import com.norveza.android.ui.RoundedDrawable;
import com.norveza.android.ui.DefineSeekBar;
import com.norveza.android.ui.menu.listener.OnMenuStateChangeListener;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DeviceUtils;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.base.common.UiHandler;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.EventStatistics;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.monthlyticket.reader.MonthlyTicketHelper;
import com.norveza.skin.callback.SkinDownloadCallback;
import com.norveza.skin.manager.SkinConfig;
import com.norveza.skin.manager.SkinManager;
import com.norveza.y4.MoreReadSettingActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.audio.AudioHelper;
import com.norveza.y4.audio.view.AudioFloatManager;
import com.norveza.y4.common.contants.Constant;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.listener.ReadPageListener;
import com.norveza.y4.model.domain.CatalogBottomBarStatus;
import com.norveza.y4.model.domain.ChapterBuyState;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.service.ReaderPresenter;
import com.norveza.y4.voice.bean.VoiceParamsBean;
import com.norveza.y4.voice.bean.VoiceSpeechItem;

import java.util.List;
import java.util.Map;

/**
 * 阅读器菜单
 */
public class NorvezaSettingView extends BaseSettingView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        UiHandler.HandlerCallback, SettingView, ReaderEventListener, VoicePlayerView {

    /**
     * Tag for the debug, info and error logs written here; it is not the class name.
     */
    private final String TAG = "SettingView";

    private Context mContext;

    /**
     * Supplies book info, settings, page positions and every navigation action. Most methods
     * dereference it without a null check, so setReaderPresenter must run before init, show, hide
     * or any panel method.
     */
    private ReaderPresenter mReaderPresenter;
    /**
     * Created in the constructor with this view as its callback target, and handed to the
     * settings, typeface and voice panels when they are inflated.
     */
    private ReadSettingPresenter readSettingPresenter;

    /**
     * Root returned by createContentView; every findViewById here, including the lazy view stubs,
     * searches under it.
     */
    private View contentView;
    private SettingTopView topView;

    /**
     * Bottom bar holding the chapter buttons, the progress seek bar and the catalog, brightness,
     * settings and comment entries; isBottomMenuShown reports whether it is on screen.
     */
    private View bottomLayout;
    private TextView preChapterView;
    private TextView nextChapterView;
    /**
     * Seek bar with max PROGRESS_MAX. Depending on the settings it shows either the whole-book
     * read fraction or the page position inside the current chapter.
     */
    private DefineSeekBar progressBar;
    /**
     * Jump-back button, enabled with a click listener once a chapter jump or a drag starts, and
     * disabled with its listener removed by resetProgressState.
     */
    private ImageView progressJumpBack;
    private ImageView preChapterImg;
    private ImageView nextChapterImg;

    private LinearLayout settingLayout;
    private LinearLayout brightnessLayout;
    private LinearLayout catalogLayout;
    private RelativeLayout commentLayout;

    private ImageView settingImg;
    private ImageView brightnessImg;
    private ImageView catalogImg;
    private ImageView commentImg;

    private TextView commentNum;

    private TextView settingText;
    private TextView brightnessText;
    private TextView catalogText;
    private TextView commentText;

    /**
     * Label pair inside progressLayout: progressHint1 holds a chapter name, and progressHint2
     * holds either "page/pageCount" in chapter mode or a read percent. setProgressHint makes the
     * row visible.
     */
    private TextView progressHint1;
    private TextView progressHint2;
    private View progressLayout;

    /**
     * Entry and exit animations for the bars and sub-panels, loaded once in initAnimations.
     * resetMenuAnimations gives topOut and bottomOut end listeners that turn parts INVISIBLE, and
     * cancelPendingHide clears those listeners again.
     */
    private Animation bottomIn;
    private Animation bottomOut;
    private Animation bottomOutSecond;
    private Animation topIn;
    private Animation topOut;

    /**
     * The day/night switch's own pair. The end listener that setupMenuAnimation puts on darkIn
     * decides whether the voice guide or the month ticket guide appears.
     */
    private Animation darkIn;
    private Animation darkOut;
    private ImageView darkSwitch;

    /**
     * These are separate Animation instances from the dark switch's, though they load the same
     * resources, because an Animation holds one listener and each button sets its own end
     * listener.
     */
    private ImageView audioFloat;
    private Animation audioFloatIn;
    private Animation audioFloatOut;
    /**
     * Guide bubble whose right margin setGuideVisibility adjusts; updateGuideState dismisses it
     * once it has been seen.
     */
    private ImageView guideVoiceView;

    /**
     * Sub-panels, each inflated from its ViewStub on first use and null until then, which is why
     * every access checks for null.
     */
    private NorvezaSettingCommonView commonView;
    private NorvezaSettingBrightnessView brightnessView;
    private NorvezaSettingTypefaceView typefaceView;
    private NorvezaSettingAutoScrollView autoScrollView;
    private NorvezaSettingVoiceView voiceView;
    private List<VoiceSpeechItem> speechItems;
    private ReadPageListener readPageListener;
    /**
     * Kept so that a download dialog built later receives it; setCatalogBottomBarStatus also
     * pushes it to a dialog that already exists.
     */
    private CatalogBottomBarStatus bottomBarStatus;
    private OnCloseListener onCloseListener;
    /**
     * Built on the first download click and reused afterwards, with the book info, catalog and
     * settings captured at that moment.
     */
    private ReadDownloadDialog downloadDialog;

    /**
     * What-codes for mHandler: auto-hide (sent by hide), progress-label hide, status refresh (from
     * onSettingViewStatusChanged) and font refresh (from onVoicePause). All four are dispatched in
     * handleMessage.
     */
    private final int msgAutoHide = 0x10001;
    private final int msgProgressHide = 0x10002;
    private final int msgStatusUpdate = 0x10003;
    private final int msgRefresh = 0x10004;

    /**
     * Last title shown in the source-URL top mode, as resolved by updateTopTitle.
     */
    private String sourceTitle;

    // 普通的阅读菜单是否可见
    private boolean commonSettingVisible = true;

    // 上次跳转时章节页码
    private int savedPageIndex = -1;
    // 当前跳转之后的页码。
    private int currentPageIndex = -1;

    /**
     * Set through onKeepTimeSelected and cleared when the voice panel's close button is used;
     * isKeepTimeSelected returns it.
     */
    private boolean keepTimeSelected;

    /**
     * Chapter-mode seek pages. seekStartIndex is the chapter page when a drag begins, and
     * seekEndIndex keeps the page before a seek jump so revertJump can return to it. A value of -1
     * means none.
     */
    private int seekStartIndex = -1;
    private int seekEndIndex = -1;
    /**
     * Seek bar resolution: fractions are multiplied by this and rounded, so a read fraction of
     * 0.4567 becomes progress 457.
     */
    private static final int PROGRESS_MAX = 1000;

    /**
     * Recorded by updateStatusBar on tablets and cleared in resetMenuAnimations.
     */
    private boolean statusBarTinted = false;

    /**
     * Registered in attachTo and unregistered in onDestroy. The two calls must pair, because
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private AudioStatusReceiver audioStatusReceiver = new AudioStatusReceiver();
    /**
     * Handler built with this view as its callback; it carries the four message codes to
     * handleMessage and also runs hideRunnable.
     */
    private Handler mHandler = new UiHandler(this);
    private Animation audioRotate;

    /**
     * Reward-state value that counts as one extra top bar icon when the guide bubble is placed.
     */
    public static final int REWARD_OK = 0x00000001;
    /**
     * The switch's frame animation runs for 700 ms before switchSkin is called.
     */
    private static final int DARK_SWITCH_DELAY = 700;
    private static final int DEFAULT_DELAY = 300;

    public NorvezaSettingView(Context context) {
        this(context, null);
    }

    /**
     * Creates the settings presenter here, so it already exists when init and attachTo run.
     */
    public NorvezaSettingView(Context context, AttributeSet attrs) {
        super(context);
        mContext = context;
        this.readSettingPresenter = new ReadSettingPresenter(mContext, this);
    }

    @Override
    public void attachTo(ViewGroup parent) {
        // Only these three audio actions reach AudioStatusReceiver.
        super.attachTo(parent);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norveza.controller.audio.action.PLAY");
        intentFilter.addAction("com.norveza.controller.audio.action.PAUSE");
        intentFilter.addAction("com.norveza.controller.audio.action.CLOSE");
        mContext.registerReceiver(audioStatusReceiver, intentFilter);
    }

    @Override
    View createContentView() {
        // Inflated with no parent, so the layout params of the XML root are not applied until the
        // view is added to a container.
        contentView = LayoutInflater.from(mContext).inflate(
                R.layout.y4_view_reader_menu, null);
        return contentView;
    }

    @Override
    public void handleMessage(Message msg) {
        // Dispatches the codes sent by hide, onSettingViewStatusChanged and onVoicePause; unknown
        // codes are ignored.
        switch (msg.what) {
            // Second stage of hiding, 200 ms after hide() queued it.
            case msgAutoHide:
                autoHideMenu();
                break;
            case msgProgressHide:
                hideProgressLayout(false);
                break;
            // Re-reads the chapter state, because purchase or jump availability can change while
            // the menu is open.
            case msgStatusUpdate:
                ChapterBuyState chapterBuyState = getChapterBuyState();
                updateChapterState(chapterBuyState);
                updateStatusBar(false);
                break;
            // After voice pauses, the font list and typeface panel are refreshed, but only for
            // panels that are already inflated.
            case msgRefresh:
                if (typefaceView != null) {
                    typefaceView.refreshTypeface();
                }
                if (commonView != null) {
                    commonView.refreshFontList();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Before going GONE, tells the presenter the top menu closed and settles the guide state. When
     * no presenter is set yet, that step is skipped and only the visibility changes.
     */
    private void superSetVisibility(int visibility) {
        if (mReaderPresenter != null && visibility == View.GONE) {
            onMenuTopShowStateChanged(false);
            updateGuideState();
        }
        setVisibility(visibility);
    }

    /**
     * Hide timing: the auto-hide message waits showDelay (200 ms), then hideRunnable waits
     * hideDuration - showDelay (400 ms), so the view goes GONE 600 ms after hide().
     */
    private final int showDelay = 200;
    private final long hideDuration = 600;

    /**
     * Handles msgAutoHide by reporting the top menu hidden and scheduling the final GONE;
     * cancelPendingHide can still stop it during the 400 ms gap.
     */
    private void autoHideMenu() {
        if (mReaderPresenter != null) {
            onMenuTopShowStateChanged(false);
            updateGuideState();
        }
        mHandler.postDelayed(hideRunnable, (hideDuration - showDelay));
    }

    @Override
    public void setReaderPresenter(ReaderPresenter readerPresenter) {
        mReaderPresenter = readerPresenter;
    }

    @Override
    public void init() {
        initViews();
        initAnimations();
        setupListeners();
        initData();
    }

    @Override
    View getReadViewManager() {
        // Dereferences the presenter, so setReaderPresenter must have been called.
        return mReaderPresenter.getReadViewManager();
    }

    @Override
    public void onDestroy() {
        // Stops font downloads and removes the audio receiver; call only after attachTo has
        // registered it.
        readSettingPresenter.cancelFontDownloads();
        mContext.unregisterReceiver(audioStatusReceiver);
    }

    private void initData() {
    }

    /**
     * Maps View visibility constants onto the animated show and hide. INVISIBLE is treated like
     * GONE, and any other value is logged and applied directly.
     */
    public void setMenuVisibility(int visibility) {
        switch (visibility) {
            case VISIBLE:
                show();
                break;
            case INVISIBLE:
            case GONE:
                hide();
                break;
            default:
                Log.e(TAG, "setVisibility: error visibility " + visibility);
                superSetVisibility(visibility);
                break;
        }
    }

    private ChapterBuyState getChapterBuyState() {
        return mReaderPresenter.getChapterBuyState();
    }

    @Override
    public void show() {
        showLayer(Layer.HOME);
    }

    /**
     * Stops a hide in progress: removes the delayed runnable and the auto-hide message, and drops
     * the exit-animation listeners so that exit animations still running do not turn panels
     * INVISIBLE after the menu is shown again.
     */
    private void cancelPendingHide() {
        mHandler.removeCallbacks(hideRunnable);
        mHandler.removeMessages(msgAutoHide);
        topOut.setAnimationListener(null);
        bottomOut.setAnimationListener(null);
        darkOut.setAnimationListener(null);
        audioFloatOut.setAnimationListener(null);
    }

    /**
     * Full show path for a layer: cancel any hide, read the chapter state and settings, refresh
     * the bar controls, show the dark switch through hideProgressLayout, apply the layer, make the
     * view VISIBLE, then attach the guide decision to darkIn.
     */
    private void showLayer(Layer layer) {
        cancelPendingHide();
        ChapterBuyState chapterBuyState = getChapterBuyState();
        ReadSettings.SettingsData settingsData = getSettingsData();
        setCommonSettingVisible(settingsData.isCommonSettingVisible());
        updateChapterState(chapterBuyState);
        updateStatusBar(true);
        // hideProgressLayout also calls showDarkSwitch, which starts darkIn; the listener attached
        // by setupMenuAnimation below catches its end, because the animation finishes later.
        hideProgressLayout(true);
        applyLayer(layer);
        superSetVisibility(VISIBLE);
        setupMenuAnimation(settingsData, layer);
    }

    /**
     * The listener is replaced on each show and captures this call's layer and settings. When
     * darkIn ends on the home layer of a non-local book with guide state 1, the voice guide
     * appears; otherwise it is hidden. The month ticket guide is offered only if the presenter has
     * not shown it before and the voice guide did not just appear.
     */
    private void setupMenuAnimation(ReadSettings.SettingsData settingsData, final Layer layer) {
        darkIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The book type is read when the animation ends, not when show was called.
                int bookType = mReaderPresenter.getBookInfo().getBookType();
                boolean showGuide = false;
                if (layer == Layer.HOME && !BookTypeUtils.isLocalBook(bookType)
                        && settingsData.getGuideState() == 1) {
                    setGuideVisibility(VISIBLE);
                    showGuide = true;
                } else {
                    setGuideVisibility(GONE);
                }
                if (layer == Layer.HOME && !mReaderPresenter.hasShownMonthTicketGuide() && !showGuide) {
                    updateMonthTicketGuide(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onKeepTimeSelected(boolean keepTimeSelected) {
        this.keepTimeSelected = keepTimeSelected;
    }

    @Override
    public boolean isBottomMenuShown() {
        return bottomLayout != null && bottomLayout.isShown();
    }

    @Override
    public boolean isAutoScrollPanelShowing() {
        return autoScrollView != null && autoScrollView.isMenuShown();
    }

    @Override
    public void setAutoScrollSpeed(int speed) {
        if (autoScrollView != null) {
            autoScrollView.setAutoScrollSpeed(speed);
        }
    }

    @Override
    public boolean isKeepTimeSelected() {
        return keepTimeSelected;
    }

    /**
     * Final stage of hiding, posted by autoHideMenu. It uses plain setVisibility rather than
     * superSetVisibility, because autoHideMenu has already notified the presenter.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    /**
     * Animated hide. While an auto-hide message is pending, further calls do nothing, so repeated
     * taps within 200 ms start the exit animations and call the close listener only once.
     */
    @Override
    public void hide() {
        if (!mHandler.hasMessages(msgAutoHide)) {
            mHandler.removeMessages(msgAutoHide);
            resetMenuAnimations();
            Message msg = mHandler.obtainMessage(msgAutoHide);
            msg.what = msgAutoHide;
            mHandler.sendMessageDelayed(msg, showDelay);
            // The guide state is settled before the close listener runs.
            updateGuideState();
            if (onCloseListener != null) {
                onCloseListener.onClose();
            }
        }
    }

    /**
     * Cancels any hide, inflates and binds the auto-scroll panel the first time, and refreshes it
     * on later calls, then shows it alone. When auto-scroll finishes, the panel's listener hides
     * the whole menu.
     */
    @Override
    public void showAutoScrollMenu() {
        cancelPendingHide();
        superSetVisibility(VISIBLE);
        if (autoScrollView == null) {
            ViewStub viewStub = (ViewStub) contentView.findViewById(R.id.y4_stub_menu_autoscroll);
            autoScrollView = (NorvezaSettingAutoScrollView) viewStub.inflate();
            autoScrollView.bindPresenter(mReaderPresenter);
            autoScrollView.refreshAutoScrollState();
            autoScrollView.setOnAutoScrollFinishListener(new NorvezaSettingAutoScrollView.OnAutoScrollFinishListener() {
                @Override
                public void onAutoScrollFinished() {
                    hide();
                }
            });
        } else {
            autoScrollView.refreshAutoScrollState();
        }
        applyLayer(Layer.AUTO_SCROLL_MENU);
    }

    /**
     * Same lazy pattern for the voice panel. Speech items stored earlier are passed in on
     * creation, the voice menu is refreshed on every show, and the close button hides the menu and
     * clears the keep-time flag.
     */
    @Override
    public void showVoicePanel() {
        cancelPendingHide();
        superSetVisibility(VISIBLE);
        if (voiceView == null) {
            ViewStub viewStub = (ViewStub) contentView.findViewById(R.id.y4_stub_menu_voice);
            voiceView = (NorvezaSettingVoiceView) viewStub.inflate();
            voiceView.bindPresenter(mReaderPresenter, readSettingPresenter);
            voiceView.setSpeechItems(speechItems);
            voiceView.refreshState(getChapterBuyState());
            voiceView.setOnClickVoiceCloseListener(new NorvezaSettingVoiceView.OnClickVoiceCloseListener() {
                @Override
                public void onClick() {
                    hide();
                    onKeepTimeSelected(false);
                }
            });
        }
        voiceView.refreshVoiceMenu();
        applyLayer(Layer.VOICE_COMMAND);
        updateChapterState(getChapterBuyState());
    }

    /**
     * Shows the settings panel, then waits for a global layout of the dialog window so the theme
     * view has a position before the guide is placed against it. Passing false only removes the
     * guide.
     */
    @Override
    public void showSkinGuide(final boolean isShow) {
        if (isShow) {
            setVisibility(VISIBLE);
            ensureSettingView();
            showLayer(Layer.SETTINGS);
            ViewTreeObserver observer = dialog.getWindow().getDecorView().getViewTreeObserver();

            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    GuideViewHelper.showGuide(
                            dialog.getWindow(),
                            GuideViewHelper.createGuide(R.id.y4_read_skin_guid, R.id.y4_view_menu_setting_theme_view,
                                    R.drawable.y4_read_skin_guid_tip, 0, -CommonUtils.dip2px(
                                            AppContext.getContext(), 90.5f) - 10));
                    // The listener is removed both from the observer captured at registration and
                    // from the decor view's current one, because the captured observer can stop
                    // being alive. Each removal first checks isAlive, since calling a dead
                    // observer throws.
                    if (observer != null && observer.isAlive()) {
                        observer.removeGlobalOnLayoutListener(this);
                    }

                    ViewTreeObserver vto = dialog.getWindow().getDecorView()
                            .getViewTreeObserver();
                    if (vto != null && vto.isAlive()) {
                        vto.removeGlobalOnLayoutListener(this);
                    }

                }
            });
        } else {
            GuideViewHelper.hideGuide(dialog.getWindow(), R.id.y4_read_skin_guid);
        }
    }

    @Override
    public boolean isSkinGuideShowing() {
        return GuideViewHelper.isGuideShowing(dialog.getWindow(), R.id.y4_read_skin_guid);
    }

    @Override
    public void updateMonthTicketGuide(boolean isShow) {
        // The month ticket guide is drawn inside the dialog window for the current book.
        readSettingPresenter.updateMonthTicketGuide(mReaderPresenter.getBookInfo(), dialog, isShow);
    }

    @Override
    public boolean isMonthTicketGuideShowing() {
        return readSettingPresenter.isMonthTicketGuideShowing(dialog);
    }

    @Override
    public void setSpeechItems(List<VoiceSpeechItem> speechItems) {
        // Kept for the voice panel, which is built when it first shows.
        this.speechItems = speechItems;
        if (voiceView != null) {
            voiceView.setSpeechItems(speechItems);
        }
    }

    /**
     * Guide state 1 with the bubble visible means it has now been seen, so the bubble is hidden
     * and state 0 is stored; the darkIn check then stops showing it. Other states are left alone.
     */
    private void updateGuideState() {
        int guideState = getSettingsData().getGuideState();
        LogUtils.debug(TAG, "showGuideState=" + guideState);
        switch (guideState) {
            case 1:
                if (guideVoiceView != null && guideVoiceView.getVisibility() == View.VISIBLE) {
                    setGuideVisibility(GONE);
                    getSettingsData().setGuideState(0);
                }
                break;
            default:
                break;
        }
    }

    private void initViews() {
        // Starts GONE. If a presenter is already set, this also reports the top menu as hidden.
        superSetVisibility(GONE);

        topView = (SettingTopView) contentView.findViewById(R.id.y4_menu_top_view);
        bottomLayout = contentView.findViewById(R.id.y4_view_menu_bottom_lin);
        progressLayout = contentView.findViewById(R.id.y4_view_menu_bottom_progress_lin);

        darkSwitch = (ImageView) contentView
                .findViewById(R.id.y4_view_menu_bottom_dark_switch);

        audioFloat = (ImageView) contentView
                .findViewById(R.id.y4_view_menu_bottom_audio_float);

        guideVoiceView = (ImageView) contentView
                .findViewById(R.id.y4_view_guide_voice);

        progressHint1 = (TextView) contentView.findViewById(R.id.y4_view_menu_bottom_progress_hint1);
        progressHint2 = (TextView) contentView.findViewById(R.id.y4_view_menu_bottom_progress_hint2);
        progressJumpBack = (ImageView) contentView.findViewById(R.id.y4_view_menu_bottom_progress_jumpback);

        preChapterView = (TextView) contentView
                .findViewById(R.id.y4_view_menu_bottom_prechapter);
        nextChapterView = (TextView) contentView
                .findViewById(R.id.y4_view_menu_bottom_nextchapter);

        preChapterImg = (ImageView) contentView.findViewById(R.id.y4_view_menu_bottom_prechapter_img);

        nextChapterImg = (ImageView) contentView.findViewById(R.id.y4_view_menu_bottom_nextchapter_img);

        progressBar = (DefineSeekBar) contentView
                .findViewById(R.id.y4_view_menu_bottom_seekbar_jumpChapter);
        // Progress values are integers out of PROGRESS_MAX; see that field for the scaling.
        progressBar.setMax(PROGRESS_MAX);

        catalogLayout = (LinearLayout) contentView.findViewById(R.id.y4_view_menu_bottom_catalog_lin);
        brightnessLayout = (LinearLayout) contentView.findViewById(R.id.y4_view_menu_bottom_brightness_lin);
        settingLayout = (LinearLayout) contentView.findViewById(R.id.y4_view_menu_bottom_setting_lin);
        commentLayout = (RelativeLayout) contentView.findViewById(R.id.y4_view_menu_bottom_comment_lin);
        settingText = (TextView) contentView.findViewById(R.id.y4_view_menu_bottom_setting);
        brightnessText = (TextView) contentView.findViewById(R.id.y4_view_menu_bottom_brightness);
        catalogText = (TextView) contentView.findViewById(R.id.y4_view_menu_bottom_catalog);
        commentText = (TextView) contentView.findViewById(R.id.y4_view_menu_bottom_comment);

        settingImg = (ImageView) contentView.findViewById(R.id.y4_view_menu_bottom_setting_img);
        brightnessImg = (ImageView) contentView.findViewById(R.id.y4_view_menu_bottom_brightness_img);
        catalogImg = (ImageView) contentView.findViewById(R.id.y4_view_menu_bottom_catalog_img);
        commentImg = (ImageView) contentView.findViewById(R.id.y4_view_menu_bottom_comment_img);

        commentNum = (TextView) contentView.findViewById(R.id.y4_view_menu_bottom_comment_num);
    }

    /**
     * Inflates and binds the settings panel once. A ViewStub can be inflated only one time, after
     * which it leaves the hierarchy, so later calls rely on commonView being non-null.
     */
    private void ensureSettingView() {
        if (commonView == null) {
            ViewStub viewStub = (ViewStub) contentView.findViewById(R.id.y4_stub_menu_setting);
            commonView = (NorvezaSettingCommonView) viewStub.inflate();
            commonView.bindSettings(dialog, mReaderPresenter, readSettingPresenter);
            commonView.refreshState(getChapterBuyState());
            commonView.setOnClickMoreThemeListener(new NorvezaSettingCommonView.MoreThemeListener() {
                @Override
                public void onMoreThemeDismissed() {
                }

                @Override
                public void onSettingsChanged() {
                }

                @Override
                public void onAutoClicked() {
                    // Auto page turning is refused with a message in scroll mode and on pay,
                    // first-chapter, last-chapter and error pages. Otherwise it starts inside the
                    // Runnable passed to chekcSettingPermission. The menu hides in both cases.
                    if (!mReaderPresenter.isScrollPageMode() && !mReaderPresenter.isPayPage()
                            && !mReaderPresenter.isLastChapterPage() && !mReaderPresenter.isFirstChapterPage()
                            && !mReaderPresenter.isErrorPage()) {
                        mReaderPresenter.chekcSettingPermission(new Runnable() {

                            @Override
                            public void run() {
                                mReaderPresenter.startAutoTurningPage(false);
                            }
                        });

                    } else {
                        mReaderPresenter.showMsg(mContext.getResources().getString(R.string.not_allow_auto_scroll));
                    }

                    hide();
                }

                @Override
                public void onMoreClicked() {
                    hide();
                    openMoreReadSettings();
                    onStatisticsEvent("ReadActivity", "r_m_s20", null);
                }

                @Override
                public void onMoreThemeClicked() {
                    // The typeface panel is built only here, so it and isFontPanelShowing stay
                    // null or false until the more-themes entry is first used.
                    if (typefaceView == null) {
                        ViewStub viewStub = (ViewStub) contentView.findViewById(R.id.y4_stub_menu_typeface);
                        typefaceView = (NorvezaSettingTypefaceView) viewStub.inflate();
                        typefaceView.bindPresenter(mReaderPresenter, readSettingPresenter);
                        typefaceView.refreshLayout();
                        typefaceView.refreshTypeface();
                    }
                    applyLayer(Layer.MORE_TYPEFACE);
                }
            });
        }
    }

    /**
     * Inflates the brightness panel once with this view as its seek-bar listener, so its drags
     * reach onStopTrackingTouch under their own seek bar id. The values are refreshed on every
     * open.
     */
    private void showBrightnessView() {
        if (brightnessView == null) {
            ViewStub viewStub = (ViewStub) contentView.findViewById(R.id.y4_stub_menu_brightness);
            brightnessView = (NorvezaSettingBrightnessView) viewStub.inflate();
            brightnessView.bindPresenter(mReaderPresenter);
            brightnessView.setOnSeekBarChangeListener(this);
        }

        brightnessView.refreshBrightness();
        brightnessView.refreshLayout();
    }

    /**
     * The bottom-bar buttons, the jump-back button and the background area all share onClick,
     * which dispatches on view id.
     */
    private void setupListeners() {
        progressJumpBack.setOnClickListener(this);
        preChapterView.setOnClickListener(this);
        nextChapterView.setOnClickListener(this);
        preChapterImg.setOnClickListener(this);
        nextChapterImg.setOnClickListener(this);
        darkSwitch.setOnClickListener(this);
        audioFloat.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        brightnessLayout.setOnClickListener(this);
        catalogLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        contentView.findViewById(R.id.y4_view_reader_menu_gone).setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        topView.setSettingTopViewListener(this);
        // Back arrow on the top bar: the presenter handles back, then the guide is settled and the
        // tap is logged.
        topView.setLeftZoneOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mReaderPresenter.onBack();
                updateGuideState();
                mReaderPresenter.onStatisticsEvent(
                        "ReadActivity", "r_b_s54",
                        null);
            }
        });
        // Opening the top bar's own menu dismisses the guide bubble if it is visible.
        topView.setOnMenuStateChangeListener(new OnMenuStateChangeListener() {
            @Override
            public void onMenuShow() {
                if (guideVoiceView != null && guideVoiceView.getVisibility() == VISIBLE) {
                    updateGuideState();
                }
            }

            @Override
            public void onMenuHide() {

            }
        });

    }

    /**
     * Refreshes everything that depends on the current book and chapter: enabled state of the jump
     * controls, text or image chapter buttons, title, seek position, progress text, open panels,
     * comment badge and top bar items. Book info is read repeatedly, so both the presenter and its
     * book info must be non-null.
     */
    private void updateChapterState(ChapterBuyState chapterState) {
        boolean buyEnable = chapterState.isChapterJumpEnabled();
        preChapterView.setEnabled(buyEnable);
        nextChapterView.setEnabled(buyEnable);
        preChapterImg.setEnabled(buyEnable);
        nextChapterImg.setEnabled(buyEnable);
        progressBar.setEnabled(buyEnable);

        // Picture books use image arrows instead of text buttons, so exactly one pair is visible.
        if (BookTypeUtils.isPictureBook(mReaderPresenter.getBookInfo().getBookSubType())) {
            preChapterView.setVisibility(View.GONE);
            nextChapterView.setVisibility(View.GONE);
            preChapterImg.setVisibility(View.VISIBLE);
            nextChapterImg.setVisibility(View.VISIBLE);
        } else {
            preChapterView.setVisibility(View.VISIBLE);
            nextChapterView.setVisibility(View.VISIBLE);

            preChapterImg.setVisibility(View.GONE);
            nextChapterImg.setVisibility(View.GONE);
        }
        updateTopTitle(chapterState);

        boolean enable;
        float percent;
        // In chapter-progress mode the bar shows the page within the chapter and stays disabled
        // unless a current chapter exists and is paginated, which overrides the jump flag set
        // above. Otherwise the bar shows the whole-book read fraction.
        if (getSettingsData() != null && getSettingsData().isChapterProgressMode()) {
            boolean isPaid = mReaderPresenter != null && mReaderPresenter.getBookInfo() != null
                    && mReaderPresenter.getBookInfo().getCurChapter() != null;
            enable = isPaid && mReaderPresenter.isChapterPaginated();
            progressBar.setEnabled(enable);
            percent = enable ? mReaderPresenter.getChapterPagePercent() : 0.0f;
        } else {
            percent = mReaderPresenter.getReadPercent();
        }
        // For example, 0.25 scales to 250, and a negative value clamps to 0. Math.round returns an
        // int that is stored back into the float.
        percent = Math.round(percent * progressBar.getMax());
        progressBar.setProgress(percent <= 0 ? 0 : (int) (percent));

        if (progressLayout.isShown()) {
            updateProgressText();
        }

        mReaderPresenter.getSettingsData();
        if (brightnessView != null) {
            brightnessView.refreshLayout();
        }
        if (commonView != null) {
            commonView.refreshState(chapterState);
        }
        if (typefaceView != null) {
            typefaceView.refreshLayout();
        }

        int bookType = mReaderPresenter.getBookInfo().getBookType();
        LogUtils.info(CommonUtils.buildLogTag(TAG), "bookType=" + bookType);
        // Local and source-URL books get no comment entry. Other books show a badge when the count
        // is positive, and hide it at 0.
        if (BookTypeUtils.isLocalBook(bookType)
                || BookTypeUtils.isSourceUrlBook(bookType)) {
            commentLayout.setVisibility(View.GONE);
        } else {
            long cnt = mReaderPresenter.getBookInfo().getCommentCount();
            if (cnt > 0) {
                String cntStr = String.valueOf(cnt);
                // Counts of 1000 or more are shown as "999+": 1500 shows "999+", while 999 shows
                // itself.
                if (cnt >= 1000) {
                    cntStr = String.valueOf("999+");
                }
                commentNum.setVisibility(VISIBLE);
                commentNum.setText(cntStr);
            } else {
                commentNum.setVisibility(View.GONE);
            }
            commentLayout.setVisibility(View.VISIBLE);
        }
        Y4BookInfo bookInfo = mReaderPresenter.getBookInfo();
        // The ticket item is shown when MonthlyTicketHelper enables the entry for the book's
        // reward, recommend-ticket and month-ticket states; otherwise it is left as it was.
        if (MonthlyTicketHelper.isTicketEntryEnabled(bookInfo.getRewardState(),
                bookInfo.getRecommendTicketState(), bookInfo.getMonthTicketState())) {
            topView.showTicketItem();
        }
        // Book types 1 and 8 get the online variant of the extra menu and are not hidden here when
        // there is none. Every other type shows or hides the standard extra menu.
        if (bookType == 1 || bookType == 8) {
            if (mReaderPresenter.hasExtraMenu()) {
                topView.showExtraMenuForOnline();
            }
        } else if (mReaderPresenter.hasExtraMenu()) {
            topView.showExtraMenu();
        } else {
            topView.hideExtraMenu();
        }

        // This runs after the block above, so local and source-URL books always end with the extra
        // menu hidden. Other books show the batch item, and show the download item unless a paid
        // book is fully bought or fully downloaded; the download item also requires one of the two
        // online types.
        if (BookTypeUtils.isLocalBook(bookType)
                || BookTypeUtils.isSourceUrlBook(bookType)) {
            topView.hideExtraMenu();
        } else {
            LogUtils.info(CommonUtils.buildLogTag(TAG),
                    "openTopMenu batchState=" + mReaderPresenter.getBookInfo().getBatchBuy());
            topView.showBatchItem();
            if (!(BookTypeUtils.isPaidBook(mReaderPresenter.getBookInfo())
                    && (BookTypeUtils.isAllChaptersBought(mReaderPresenter.getBookInfo())
                    || ReadDownloadDialog.isAllDownloaded(mReaderPresenter.getBookInfo())))) {
                if (mReaderPresenter.getBookInfo().getBookType() == BookTypeUtils.TYPE_ONLINE
                        || mReaderPresenter.getBookInfo().getBookType() == BookTypeUtils.TYPE_ONLINE_2) {
                    topView.showDownloadItem();
                }
            }
        }

        if (voiceView != null) {
            voiceView.refreshState(chapterState);
        }
    }

    /**
     * TOP_TITLE shows the presenter's title for book types other than 1, 8 and 10, and keeps the
     * old title when the new one is empty. TOP_SOURCE_URL shows a scrolling source line built from
     * the resource string.
     */
    private void updateTopTitle(ChapterBuyState chapterState) {
        if (chapterState.getTopType() == SettingView.TopType.TOP_TITLE) {
            int bookType = mReaderPresenter.getBookInfo().getBookType();
            if (1 != bookType
                    && 8 != bookType
                    && 10 != bookType) {
                String chapterName = mReaderPresenter.getTopTitle();
                if (!TextUtils.isEmpty(chapterName)) {
                    topView.setTitle(chapterName);
                }
            }
        } else if (chapterState.getTopType() == TopType.TOP_SOURCE_URL) {
            String sourceUrl = mReaderPresenter.getTopTitle();
            if (TextUtils.isEmpty(sourceUrl)) {
                // Fallback when the presenter gives no title: the chapter content key minus
                // everything up to its first "/". So "a/b/c" gives "b/c", and a key with no "/" is
                // used whole because indexOf returns -1.
                sourceUrl = mReaderPresenter.getBookInfo().getCurChapter().getContentKey();
                if (!TextUtils.isEmpty(sourceUrl)) {
                    int index = sourceUrl.indexOf("/");
                    sourceUrl = sourceUrl.substring(index + 1);
                }
            }
            sourceTitle = sourceUrl;
            if (!TextUtils.isEmpty(sourceTitle)) {
                topView.setScrollTitle(mContext.getString(R.string.y4_menu_top_view_title_tip, sourceTitle));
            }
        }
    }

    private void setCommonSettingVisible(boolean visible) {
        if (commonSettingVisible != visible) {
            commonSettingVisible = visible;
        }
    }

    /**
     * Dispatches on the view id. Every click first settles the guide state, and clicks are ignored
     * while no presenter is set.
     */
    @Override
    public void onClick(View v) {
        LogUtils.debug(TAG, "点击设置中的界面");
        if (mReaderPresenter == null) {
            return;
        }

        updateGuideState();

        if (v.getId() == R.id.y4_view_reader_menu_gone) {
            // 设置页面背部
            if (mReaderPresenter.isAutoScroll()
                    && mReaderPresenter.isAutoStop()) {
                mReaderPresenter.startAutoTurningPage(true);
            }
            hide();

        } else if (v.getId() == R.id.y4_view_menu_bottom_setting_lin) {
            ensureSettingView();
            applyLayer(Layer.SETTINGS);
            onStatisticsEvent("ReadActivity", "r_s_m8", null);
        } else if (v.getId() == R.id.y4_view_menu_bottom_progress_jumpback) {
            // 返回上次跳转位置
            revertJump();
            onStatisticsEvent("ReadActivity", "r_c_p7", null);
        } else if (v.getId() == R.id.y4_view_menu_bottom_prechapter
                || v.getId() == R.id.y4_view_menu_bottom_prechapter_img) {
            // 上一章
            prepareJump();
            // When the current page index is 0 in book mode, the bar is set to 0 before the jump.
            if (savedPageIndex == 0 && !mReaderPresenter.getSettingsData().isChapterProgressMode()) {
                progressBar.setPercent(0.0f);
            }
            mReaderPresenter.jumpToPreChapter();
            updateProgressText();
            // After the jump, currentPageIndex holds the new page. If it equals savedPageIndex
            // because the jump did not move, resetIfSamePage disables jump-back again.
            currentPageIndex = mReaderPresenter.getCurrentPageIndex();
            resetIfSamePage();
            onStatisticsEvent("ReadActivity", "r_p_c4", null);

        } else if (v.getId() == R.id.y4_view_menu_bottom_nextchapter
                || v.getId() == R.id.y4_view_menu_bottom_nextchapter_img) {
            // 下一章
            prepareJump();
            mReaderPresenter.jumpToNextChapter();
            updateProgressText();
            currentPageIndex = mReaderPresenter.getCurrentPageIndex();
            resetIfSamePage();
            onStatisticsEvent("ReadActivity", "r_n_c5", null);
        } else if (v.getId() == R.id.y4_view_menu_bottom_brightness_lin) {
            showBrightnessView();
            applyLayer(Layer.BRIGHTNESS_SEEKBAR);
            onStatisticsEvent("ReadActivity", "r_b15", null);
        } else if (v.getId() == R.id.y4_view_menu_bottom_comment_lin) {
            hide();
            onCommentClicked();
        } else if (v.getId() == R.id.y4_view_menu_bottom_catalog_lin) {
            mReaderPresenter.openCatalog();
            // The catalog opens without exit animations; the view goes GONE at once through
            // superSetVisibility.
            superSetVisibility(GONE);
            onStatisticsEvent("ReadActivity", "r_c11", null);
        } else if (v.getId() == R.id.y4_view_menu_bottom_dark_switch) {
            // Ignored while a hide is pending. The switch is disabled until switchSkin's callback
            // re-enables it; its frame animation starts now and the skin loads 700 ms later. The
            // logged key is chosen by SkinConfig.isNightMode() right after loadSkin is called.
            if (!mHandler.hasMessages(msgAutoHide)) {
                darkSwitch.setEnabled(false);
                startSwitchAnim();
                contentView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        switchSkin();
                        if (SkinConfig.isNightMode()) {
                            onStatisticsEvent("ReadActivity", "r_n10", null);

                        } else {
                            onStatisticsEvent("ReadActivity", "r_d9", null);
                        }
                    }
                }, DARK_SWITCH_DELAY);
                updateGuideState();
            }
        } else if (v.getId() == R.id.y4_view_menu_bottom_audio_float) {
            // Opens the book the audio float refers to, then hides the menu without animation. The
            // cast requires an Activity context.
            ReadEntryLauncher.openBookByType((Activity) mContext, AccountUtils.getUserId(),
                    AudioFloatManager.getInstance().getBookId(), AudioFloatManager.getInstance().getCid(), "777");
            setVisibility(GONE);
        }
    }

    /**
     * Loads the other skin through SkinManager. Both callbacks re-enable the dark switch on
     * success and on failure, since the click disabled it. On success the reader repaints and
     * brightness is applied again. An Activity context gets a callback bound to the dialog window
     * and the presenter's skin views for it; the window stays null when there is no dialog.
     */
    private void switchSkin() {
        SkinDownloadCallback callback;
        if (mContext instanceof Activity) {
            Window window = null;
            if (dialog != null) {
                window = dialog.getWindow();
            }
            callback = new SkinManager.SkinLoadCallback(window, mReaderPresenter.getSkinViews(window)) {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    mReaderPresenter.onSkinChanged();
                    resetDarkSwitch();
                    BrightnessSetView.applyBrightness(mContext);
                }

                @Override
                public void onFailed() {
                    super.onFailed();
                    resetDarkSwitch();
                }
            };
        } else {
            callback = new SkinManager.SkinDefaultCallback() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    mReaderPresenter.onSkinChanged();
                    resetDarkSwitch();
                    BrightnessSetView.applyBrightness(mContext);
                }

                @Override
                public void onFailed() {
                    super.onFailed();
                    resetDarkSwitch();
                }
            };
        }
        SkinManager.loadSkin(callback);
    }

    // 跳到阅读设置界面
    private void openMoreReadSettings() {
        // Passes the book and current chapter to the more-settings screen as extras, so a current
        // chapter must exist.
        Y4BookInfo bookInfo = mReaderPresenter.getBookInfo();
        String uId = bookInfo.getUserID();
        String bookId = bookInfo.getBookID();
        String cid = bookInfo.getCurChapter().getCid();
        String bookName = bookInfo.getBookName();
        String chapterName = bookInfo.getCurChapter().getName();
        String author = bookInfo.getBookAuthor();
        int bookType = bookInfo.getBookType();
        int bookSubType = bookInfo.getBookSubType();

        Intent intent = new Intent(mContext, MoreReadSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uId);
        bundle.putString("bid", bookId);
        bundle.putString("cid", cid);
        bundle.putString("bname", bookName);
        bundle.putString("cname", chapterName);
        bundle.putString("author", author);
        bundle.putInt("BookType", bookType);
        bundle.putInt("BookSubType", bookSubType);
        intent.putExtras(bundle);

        ActivityNavigator.startActivityForResult(mContext, intent, 4097);
        ActivityNavigator.resetStack();
    }

    private void onStatisticsEvent(String event, String key,
            Map<String, String> map) {
        mReaderPresenter.onStatisticsEvent(event, key, map);
    }

    // 开始进行跳转
    private void prepareJump() {
        // Runs before a chapter jump. It remembers the page to return to, enables jump-back and
        // clears seekEndIndex so that revertJump uses savedPageIndex; it also hides the dark
        // switch.
        hideDarkSwitch();
        progressJumpBack.setEnabled(true);
        progressJumpBack.setOnClickListener(this);
        savedPageIndex = mReaderPresenter.getCurrentPageIndex();
        seekEndIndex = -1;
    }

    @Override
    public void onJumpToPosition(String chapterId, String beginPos, String offSet) {
        mReaderPresenter.jumpToPosition(chapterId, beginPos, offSet);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags on the chapter seek bar update the label. Programmatic setProgress calls
        // pass fromUser false and are ignored.
        if (fromUser) { // 是否是用户拖动的SeekBar
            if (seekBar.getId() == R.id.y4_view_menu_bottom_seekbar_jumpChapter) {
                updateProgressHint(progressBar.getPercent());
            }
        }
    }

    // 点击seekbar就触发
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Start of a drag. Chapter mode records the chapter page in seekStartIndex and drops
        // savedPageIndex, so jump-back returns to where the seek began. Book mode records the
        // current page in currentPageIndex. In both modes jump-back is enabled and the label
        // appears at once.
        if (seekBar.getId() == R.id.y4_view_menu_bottom_seekbar_jumpChapter) {
            if (getSettingsData() != null && getSettingsData().isChapterProgressMode()) {
                if (mReaderPresenter.getBookInfo() != null
                        && mReaderPresenter.getBookInfo().getCurChapter() != null) {
                    seekStartIndex = mReaderPresenter.getChapterPageIndex();
                }
                savedPageIndex = -1;
            } else {
                currentPageIndex = mReaderPresenter.getCurrentPageIndex();
                seekEndIndex = -1;
            }
            progressJumpBack.setEnabled(true);
            progressJumpBack.setOnClickListener(this);
            updateProgressHint(progressBar.getPercent());
        }
        updateGuideState();
    }

    // 用户接触结束
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // End of a drag. Chapter mode computes page = fraction × pageCount, clamped to pageCount -
        // 1: 1.0 with 12 pages gives 11, and 0.5 gives 6. seekEndIndex keeps the start page. A
        // jump happens only to a different page when there is more than one page, and
        // seekStartIndex then moves to it; with no jump the two values match and the state resets.
        int seekBarId = seekBar.getId();
        if (seekBarId == R.id.y4_view_menu_bottom_seekbar_jumpChapter) { // 点击或滑动到某一位置
            if (getSettingsData() != null && getSettingsData().isChapterProgressMode()) {
                int pageCount = mReaderPresenter.getChapterPageCount();
                int page = (int) (progressBar.getPercent() * pageCount);
                if (page >= pageCount) {
                    page = pageCount - 1;
                }
                seekEndIndex = seekStartIndex;
                if (seekEndIndex != page && pageCount > 1) {
                    mReaderPresenter.jumpToChapterPage(page);
                    seekStartIndex = page;
                }
                resetIfSamePageSeek();
            } else {
                // Book mode: savedPageIndex becomes the page from the start of the drag, and the
                // jump happens only when the fraction maps to another page. If jumpToPercent still
                // lands on the start page, the state resets.
                float percent = progressBar.getPercent();
                int targetPage = mReaderPresenter.getPageIndexByPercent(percent);
                //原来SeekBar读出来的时候的页面
                savedPageIndex = currentPageIndex;
                if (savedPageIndex != targetPage) {
                    currentPageIndex = mReaderPresenter.jumpToPercent(percent);
                }
                resetIfSamePage();
            }
            onStatisticsEvent("ReadActivity", "r_j_p6", null);
        } else if (seekBarId == R.id.y4_view_menu_setting_brightness_seekbar) {
            // The brightness panel's seek bar also reports here, because showBrightnessView
            // registered this view as its listener.
            onStatisticsEvent("ReadActivity", "r_b_c16", null);
        }
    }

    /**
     * No movement leaves nothing to return to, so jump-back is reset.
     */
    private void resetIfSamePage() {
        if (savedPageIndex == currentPageIndex) {
            resetProgressState();
        }
    }

    /**
     * Equal start and end pages mean the chapter seek made no jump.
     */
    private void resetIfSamePageSeek() {
        if (seekEndIndex == seekStartIndex) {
            resetProgressState();
        }
    }

    /**
     * Label shown while dragging. Chapter mode computes the page like onStopTrackingTouch, so 0.35
     * of 20 pages shows "8/20"; with zero pages the page text is left unchanged, and unpaginated
     * chapters show none. Book mode shows the chapter name and read percent at that position.
     */
    private void updateProgressHint(float viewPercent) {
        if (getSettingsData() != null && getSettingsData().isChapterProgressMode()) {
            if (mReaderPresenter.getBookInfo() != null
                    && mReaderPresenter.getBookInfo().getCurChapter() != null) {
                int pageCount = mReaderPresenter.getChapterPageCount();
                int pageIndex = (int) (viewPercent * pageCount);
                if (pageIndex >= pageCount) {
                    pageIndex = pageCount - 1;
                }
                LogUtils.debug(TAG, "viewPercent:" + viewPercent + " pageCount:" + pageCount + " pageIndex:" + pageIndex);
                if (pageCount != 0 && pageIndex < pageCount) {
                    if (mReaderPresenter.isChapterPaginated()) {
                        progressHint2.setText((pageIndex + 1) + "/" + pageCount);
                    } else {
                        progressHint2.setText("");
                    }

                }

                setProgressHint(mReaderPresenter.getCurrentChapterName());
            }
        } else {
            setProgressHint(mReaderPresenter.getChapterNameByPercent(viewPercent));
            setPercentHint(mReaderPresenter.getReadPercentByProgress(viewPercent));
        }
        hideDarkSwitch();
    }

    /**
     * Label for the current position after a jump, shown only when a current chapter exists.
     * Chapter mode shows a 1-based page, so index 4 of 10 shows "5/10".
     */
    private void updateProgressText() {
        if (mReaderPresenter.getBookInfo() != null
                && mReaderPresenter.getBookInfo().getCurChapter() != null) {
            setProgressHint(mReaderPresenter.getCurrentChapterName());
            if (getSettingsData() != null && getSettingsData().isChapterProgressMode()) {
                if (mReaderPresenter.getBookInfo() != null
                        && mReaderPresenter.getBookInfo().getCurChapter() != null) {
                    int pageCount = mReaderPresenter.getChapterPageCount();
                    int pageIndex = mReaderPresenter.getChapterPageIndex(); // 输出显示为实际页数
                    if (pageCount != 0 && mReaderPresenter.isChapterPaginated()) {
                        progressHint2.setText((pageIndex + 1) + "/" + pageCount);
                    } else {
                        progressHint2.setText("");
                    }
                }
            } else {
                setPercentHint(mReaderPresenter.getReadPercent());
            }
        }
    }

    /**
     * Makes the label row visible the first time a hint is set.
     */
    private void setProgressHint(String hint) {
        if (!progressLayout.isShown()) {
            progressLayout.setVisibility(VISIBLE);
        }
        progressHint1.setText(hint);
    }

    /**
     * Negative values clamp to 0; the fraction is scaled to a percent, so 0.5 formats 50.0 with
     * Constant.DECIMAL_FORMAT and appends " %".
     */
    private void setPercentHint(float percent) {
        if (percent <= 0) {
            percent = 0;
        }
        progressHint2.setText(Constant.DECIMAL_FORMAT.format(percent * 100.0f) + " %");
    }

    /**
     * Removes any pending progress-hide message, hides the labels and brings the dark switch back.
     */
    private void hideProgressLayout(boolean stopAnim) {
        mHandler.removeMessages(msgProgressHide);
        progressLayout.setVisibility(GONE);
        showDarkSwitch();
    }

    // 返回上次跳转的页面
    private void revertJump() {
        // Jump-back. Chapter mode prefers savedPageIndex, set by a chapter jump, over
        // seekEndIndex, set by a seek. It moves there, redraws the bar and label, and resets;
        // nothing happens when both are -1. Book mode uses only savedPageIndex.
        if (getSettingsData() != null && getSettingsData().isChapterProgressMode()) {
            if (seekEndIndex >= 0 || savedPageIndex >= 0) {
                if (savedPageIndex >= 0) {
                    mReaderPresenter.jumpToPage(savedPageIndex);
                } else if (seekEndIndex >= 0) {
                    mReaderPresenter.jumpToChapterPage(seekEndIndex);
                }

                // The bar position is recomputed from the presenter after the jump and scaled by
                // the bar's max as elsewhere.
                float progress = mReaderPresenter.isChapterPaginated() ? mReaderPresenter.getChapterPagePercent() : 0.0f;
                progress = Math.round(progress * progressBar.getMax());
                progressBar.setProgress(progress <= 0 ? 0 : (int) (progress));
                updateProgressText();
                resetProgressState();
            }
        } else {
            if (savedPageIndex >= 0) {
                mReaderPresenter.jumpToPage(savedPageIndex);
                float progress = mReaderPresenter.getReadPercent();
                progress = Math.round(progress * progressBar.getMax());
                progressBar.setProgress(progress <= 0 ? 0 : (int) (progress));
                updateProgressText();

                resetProgressState();
            }
        }
    }

    /**
     * Sets all four indices to -1 and disables jump-back, so revertJump does nothing until a new
     * jump or drag.
     */
    private void resetProgressState() {
        savedPageIndex = -1;
        currentPageIndex = -1;
        seekStartIndex = -1;
        seekEndIndex = -1;
        progressJumpBack.setEnabled(false);
        progressJumpBack.setOnClickListener(null);
    }

    /**
     * Shows one layer. HOME reports the top menu shown, brings back the bars, dark switch and
     * audio float with entry animations, and hides every sub-panel. A panel layer hides the rest
     * through hideOtherLayers and shows that panel if it is inflated, animating only when it was
     * not already shown. Any other layer only reports the top menu hidden.
     */
    private void applyLayer(Layer layer) {
        if (layer == Layer.HOME) {
            onMenuTopShowStateChanged(true);
            // The bottom bar enters with topIn and the top view with bottomIn.
            if (!bottomLayout.isShown()) {
                bottomLayout.setVisibility(VISIBLE);
                bottomLayout.startAnimation(topIn);
            }
            if (!topView.isShown()) {
                topView.setVisibility(VISIBLE);
                topView.startAnimation(bottomIn);
            }
            if (!darkSwitch.isShown()) {
                showDarkSwitch();
            }
            if (!audioFloat.isShown()) {
                showAudioFloat();
            }
            if (autoScrollView != null) {
                autoScrollView.setVisibility(GONE);
            }
            if (commonView != null) {
                commonView.setVisibility(GONE);
            }
            if (brightnessView != null) {
                brightnessView.setVisibility(GONE);
            }
            if (typefaceView != null) {
                typefaceView.setVisibility(GONE);
            }
            if (voiceView != null) {
                voiceView.setVisibility(GONE);
            }
        } else if (layer == Layer.SETTINGS) {
            hideOtherLayers(layer);
            if (commonView != null && !commonView.isShown()) {
                commonView.setVisibility(VISIBLE);
                commonView.startAnimation(topIn);
            }
        } else if (layer == Layer.BRIGHTNESS_SEEKBAR) {
            hideOtherLayers(layer);
            if (brightnessView != null && !brightnessView.isShown()) {
                brightnessView.setVisibility(VISIBLE);
                brightnessView.startAnimation(topIn);
            }
        } else if (layer == Layer.MORE_TYPEFACE) {
            hideOtherLayers(layer);
            if (typefaceView != null && !typefaceView.isShown()) {
                typefaceView.setVisibility(VISIBLE);
                typefaceView.startAnimation(topIn);
            }
        } else if (layer == Layer.AUTO_SCROLL_MENU) {
            hideOtherLayers(layer);
            if (autoScrollView != null && !autoScrollView.isShown()) {
                autoScrollView.setVisibility(VISIBLE);
                autoScrollView.startAnimation(topIn);
            }
        } else if (layer == Layer.VOICE_COMMAND) {
            hideOtherLayers(layer);
            if (voiceView != null && !voiceView.isShown()) {
                voiceView.setVisibility(VISIBLE);
                voiceView.startAnimation(topIn);
            }
        } else {
            onMenuTopShowStateChanged(false);
        }
    }

    /**
     * Clears everything except the target. The bars, dark switch and audio float disappear without
     * animation, and each other inflated panel goes GONE when it or this view is shown. The top
     * menu is reported hidden first.
     */
    private void hideOtherLayers(Layer targetLayer) {
        onMenuTopShowStateChanged(false);
        if (bottomLayout.isShown()) {
            bottomLayout.setVisibility(GONE);
        }
        if (topView.isShown()) {
            topView.setVisibility(GONE);
        }
        if (targetLayer != Layer.SETTINGS && commonView != null && (commonView.isShown() || isShown())) {
            commonView.setVisibility(GONE);
        }
        if (targetLayer != Layer.MORE_TYPEFACE && typefaceView != null && (typefaceView.isShown() || isShown())) {
            typefaceView.setVisibility(GONE);
        }
        if (targetLayer != Layer.BRIGHTNESS_SEEKBAR && brightnessView != null && (brightnessView.isShown() || isShown())) {
            brightnessView.setVisibility(GONE);
        }
        if (targetLayer != Layer.VOICE_COMMAND && voiceView != null && (voiceView.isShown() || isShown())) {
            voiceView.setVisibility(GONE);
        }
        if (targetLayer != Layer.AUTO_SCROLL_MENU && autoScrollView != null && (autoScrollView.isShown() || isShown())) {
            autoScrollView.setVisibility(GONE);
        }

        if (darkSwitch.isShown()) {
            hideDarkSwitch();
        }
        if (audioFloat.isShown()) {
            hideAudioFloat();
        }
        updateGuideState();
    }

    /**
     * First stage of hiding. It sets exit listeners that make the bottom bar and panels INVISIBLE
     * when topOut ends and dismiss the top view's menu when bottomOut ends, then starts an exit
     * animation on each part that is shown. The auto-scroll panel is told the menu hid whenever
     * auto-scroll is running.
     */
    private void resetMenuAnimations() {
        statusBarTinted = false;

        topOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // INVISIBLE keeps the panels laid out; the whole menu goes GONE later through
            // hideRunnable.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (bottomLayout.isShown()) {
                    bottomLayout.setVisibility(INVISIBLE);
                }

                if (commonView != null && commonView.isShown()) {
                    commonView.setVisibility(INVISIBLE);
                }
                if (brightnessView != null && brightnessView.isShown()) {
                    brightnessView.setVisibility(INVISIBLE);
                }
                if (typefaceView != null && typefaceView.isShown()) {
                    typefaceView.setVisibility(INVISIBLE);
                }
                if (autoScrollView != null && autoScrollView.isShown()) {
                    autoScrollView.setVisibility(INVISIBLE);
                }
                if (voiceView != null && voiceView.isShown()) {
                    voiceView.setVisibility(INVISIBLE);
                }
            }
        });

        bottomOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topView.dismissMenu();
                topView.setVisibility(INVISIBLE);
            }
        });
        bottomOutSecond.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        if (bottomLayout.isShown()) {
            bottomLayout.startAnimation(topOut);
        }
        if (topView.isShown()) {
            topView.startAnimation(bottomOut);
        }
        if (commonView != null && commonView.isShown()) {
            commonView.startAnimation(topOut);
        }
        if (brightnessView != null && brightnessView.isShown()) {
            brightnessView.startAnimation(topOut);
        }
        if (voiceView != null && voiceView.isShown()) {
            voiceView.startAnimation(topOut);
        }
        if (typefaceView != null && typefaceView.isShown()) {
            typefaceView.startAnimation(topOut);
        }
        if (darkSwitch.isShown()) {
            hideDarkSwitchAnimated();
        }
        if (audioFloat.isShown()) {
            hideAudioFloatAnimated();
        }
        if (autoScrollView != null && autoScrollView.isShown()) {
            autoScrollView.startAnimation(topOut);
        }
        if (autoScrollView != null && mReaderPresenter.isAutoScroll()) {
            autoScrollView.onMenuHidden();
        }
    }

    /**
     * Loads each animation only once, so repeated calls keep the existing instances and their
     * listeners. The dark-switch and audio-float animations use an anticipate-overshoot
     * interpolator with tension 1.5, and the audio rotation is linear over 5000 ms.
     */
    private void initAnimations() {
        if (bottomIn == null) {
            bottomIn = AnimationUtils.loadAnimation(mContext, R.anim.y4_menu_anim_bottom_in);
        }
        if (bottomOut == null) {
            bottomOut = AnimationUtils.loadAnimation(mContext, R.anim.y4_menu_anim_bottom_out);
        }

        if (bottomOutSecond == null) {
            bottomOutSecond = AnimationUtils.loadAnimation(mContext, R.anim.y4_menu_anim_bottom_out);
        }
        if (topIn == null) {
            topIn = AnimationUtils.loadAnimation(mContext, R.anim.y4_menu_anim_top_in);
        }
        if (topOut == null) {
            topOut = AnimationUtils.loadAnimation(mContext, R.anim.y4_menu_anim_top_out);
        }
        if (darkIn == null) {
            darkIn = AnimationUtils.loadAnimation(mContext, R.anim.y4_dark_anim_in);
            darkIn.setInterpolator(new AnticipateOvershootInterpolator(1.5f));
        }
        if (darkOut == null) {
            darkOut = AnimationUtils.loadAnimation(mContext, R.anim.y4_dark_anim_out);
            darkOut.setInterpolator(new AnticipateOvershootInterpolator(1.5f));
        }
        if (audioFloatIn == null) {
            audioFloatIn = AnimationUtils.loadAnimation(mContext, R.anim.y4_dark_anim_in);
            audioFloatIn.setInterpolator(new AnticipateOvershootInterpolator(1.5f));
        }
        if (audioFloatOut == null) {
            audioFloatOut = AnimationUtils.loadAnimation(mContext, R.anim.y4_dark_anim_out);
            audioFloatOut.setInterpolator(new AnticipateOvershootInterpolator(1.5f));
        }
        if (audioRotate == null) {
            audioRotate = AnimationUtils.loadAnimation(mContext, R.anim.y4_audio_rotate);
            audioRotate.setDuration(5000L);
            audioRotate.setInterpolator(new LinearInterpolator());
        }
    }

    /**
     * Makes the switch visible before loading the frame background for the current mode. An
     * OutOfMemoryError while loading it is caught, and the switch then appears without a
     * background.
     */
    private void showDarkSwitch() {
        darkSwitch.setVisibility(VISIBLE);
        try {
            darkSwitch.setBackgroundResource(getDarkSwitchDrawable());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        darkSwitch.startAnimation(darkIn);
    }

    /**
     * The listener is set right after startAnimation; the animation ends later, so its end still
     * removes the switch.
     */
    private void hideDarkSwitchAnimated() {
        darkSwitch.startAnimation(darkOut);
        darkOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideDarkSwitch();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Dropping the background releases the frame drawable; showDarkSwitch or resetDarkSwitch loads
     * it again.
     */
    private void hideDarkSwitch() {
        darkSwitch.setVisibility(GONE);
        darkSwitch.setBackgroundDrawable(null);
    }

    /**
     * Plays the background frames if there are any; when an earlier hide or a failed load left no
     * background, nothing happens. The cast requires the background to be an AnimationDrawable.
     */
    private void startSwitchAnim() {
        Log.d("switch", "startSwitchNightOrDayAnim");
        AnimationDrawable animationDrawable = (AnimationDrawable) (darkSwitch
                .getBackground());
        if (animationDrawable != null) {
            animationDrawable.start();
            Log.d("switch", "animationDrawable != null");
        }
    }

    /**
     * Called after a skin load finishes either way: re-enables the switch and loads the frames for
     * the new mode.
     */
    private void resetDarkSwitch() {
        darkSwitch.setEnabled(true);
        try {
            darkSwitch.setBackgroundResource(getDarkSwitchDrawable());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * In night mode the switch uses the to-day frames, otherwise the to-dark frames.
     */
    private int getDarkSwitchDrawable() {
        return SkinConfig.isNightMode() ? R.drawable.y4_to_day_anim
                : R.drawable.y4_to_drak_anim;
    }

    /**
     * Shows the float only when AudioFloatManager enables it and has an image URL. A placeholder
     * appears first, then the cover, scaled to 48 dp square and drawn circular, when the async
     * load returns a bitmap. After the entry animation ends, rotation starts if the status is
     * "playing". A disabled float is set GONE; with no URL its visibility is left as it is.
     */
    private void showAudioFloat() {
        if (AudioFloatManager.getInstance().isFloatEnabled()) {
            if (!TextUtils.isEmpty(AudioFloatManager.getInstance().getImageUrl())) {
                audioFloat.setImageResource(R.drawable.audio_float_default_icon);
                ImageLoaderApi.getInstance().loadImage(AudioFloatManager.getInstance().getImageUrl(), new ImageLoadCallback() {
                    @Override
                    public void onLoadFinished(Object key, ImageLoadResult result) {
                        if (result != null && result.bitmap != null) {
                            int size = DisplayUtils.dip2px(mContext, 48f);
                            Bitmap bitmap = Bitmap.createScaledBitmap(result.bitmap, size, size, false);
                            RoundedDrawable drawable = new RoundedDrawable(mContext.getResources(), bitmap);
                            drawable.setCircular(true);
                            audioFloat.setImageDrawable(drawable);
                        }
                    }
                });
                audioFloat.setVisibility(VISIBLE);
                audioFloat.startAnimation(audioFloatIn);
                audioFloatIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if ("playing".equals(AudioFloatManager.getInstance().getStatus())) {
                            audioFloat.startAnimation(audioRotate);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        } else {
            audioFloat.setVisibility(GONE);
        }
    }

    private void hideAudioFloatAnimated() {
        audioFloat.startAnimation(audioFloatOut);
        audioFloatOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideAudioFloat();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Clears the rotation and image, so the next show starts from the placeholder.
     */
    private void hideAudioFloat() {
        audioFloat.clearAnimation();
        audioFloat.setImageDrawable(null);
        audioFloat.setVisibility(GONE);
    }

    /**
     * Applies only on tablets, and only once topView exists. The flag records the requested state;
     * when not full-screen, the tint colour is set through the activity's tint manager, which
     * requires a BaseActivity context.
     */
    @Override
    public void updateStatusBar(boolean visibility) {
        if (topView != null && DeviceUtils.isTablet()) {
            statusBarTinted = visibility;
            if (!mReaderPresenter.getSettingsData().isFullScreen() && DeviceUtils.isTablet()) {
                SystemBarTintManager tintManager = ((BaseActivity) mContext).getSystemBarTintManager();
                if (tintManager != null) {
                    tintManager.setTintColor(-16777216, false);
                }
            }
        }
    }

    /**
     * PLAY starts the float's rotation, while PAUSE and CLOSE stop it; these act on audioFloat
     * even while the menu is hidden.
     */
    private class AudioStatusReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.norveza.controller.audio.action.PLAY":
                    audioFloat.startAnimation(audioRotate);
                    break;
                case "com.norveza.controller.audio.action.PAUSE":
                    audioFloat.clearAnimation();
                    break;
                case "com.norveza.controller.audio.action.CLOSE":
                    audioFloat.clearAnimation();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The refresh is posted through the handler instead of running directly. It is skipped with an
     * error log while the menu is hidden, and showLayer runs updateChapterState on the next show
     * anyway.
     */
    @Override
    public void onSettingViewStatusChanged() {
        if (isShown()) {
            Message lrmsg = mHandler.obtainMessage();
            lrmsg.what = msgStatusUpdate;
            mHandler.sendMessage(lrmsg);
        } else {
            Log.e(TAG, "onSettingViewStatusChanged() settingView is not shown , not update view status");
        }
    }

    /**
     * Posts msgRefresh, so the font lists are refreshed through handleMessage.
     */
    @Override
    public void onVoicePause() {
        Message lrmsg = mHandler.obtainMessage();
        lrmsg.what = msgRefresh;
        mHandler.sendMessage(lrmsg);
    }

    @Override
    public ReadSettings.SettingsData getSettingsData() {
        return mReaderPresenter.getSettingsData();
    }

    /**
     * Hiding also calls hideStatusBar before the presenter is told; showing only informs the
     * presenter.
     */
    private void onMenuTopShowStateChanged(boolean visible) {
        if (!visible) {
            hideStatusBar();
        }
        if (mReaderPresenter != null) {
            mReaderPresenter.onMenuTopShowStateChanged(visible);
        }
    }

    /**
     * Shows or hides the guide bubble. When showing it, the right margin follows the number of top
     * bar icons: 1 to start, plus one each for reward state REWARD_OK, a shown ticket item and a
     * shown extra menu. For example, reward OK plus a ticket item with no extra menu gives 3 and
     * selects the third dimension. The count can only be 1 to 4, so every case is covered.
     */
    private void setGuideVisibility(int visibility) {
        if (guideVoiceView != null && mContext != null) {
            guideVoiceView.setVisibility(visibility);
            if (visibility == VISIBLE && mReaderPresenter != null && mReaderPresenter.getBookInfo() != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) guideVoiceView.getLayoutParams();
                int showRewardIcon = 1;
                if (mReaderPresenter.getBookInfo().getRewardState() == REWARD_OK) {
                    showRewardIcon++;
                }
                if (topView.isTicketItemShown()) {
                    showRewardIcon++;
                }
                if (topView.isExtraMenuShown()) {
                    showRewardIcon++;
                }
                switch (showRewardIcon) {
                    case 1:
                        layoutParams.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.reader_setting_top_comment_guideview_1);
                        break;
                    case 2:
                        layoutParams.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.reader_setting_top_comment_guideview_2);
                        break;
                    case 3:
                        layoutParams.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.reader_setting_top_comment_guideview_3);
                        break;
                    case 4:
                        layoutParams.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.reader_setting_top_comment_guideview_4);
                        break;
                    default:
                        break;
                }
                guideVoiceView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * While voice is open the play button is refreshed; once voice has closed the menu hides.
     */
    @Override
    public void onRefreshPagePlayButtonState() {
        if (mReaderPresenter.isVoiceOpen()) {
            if (voiceView != null) {
                voiceView.refreshPlayButtonState();
            }
        } else {
            hide();
        }
    }

    @Override
    public void onMonthTicketClicked() {
        updateGuideState();
        hide();
        readSettingPresenter.showMonthTicketDialog(mReaderPresenter.getBookInfo());
    }

    /**
     * A book with a related audio book opens that book instead of starting speech, but only when
     * the bookmarked audio chapter is downloaded, or when the network is connected and
     * NetworkUtils reports type 1. Otherwise speech starts, after stopping auto page turning,
     * unless the reader is on a pay, loading, comic or error page, in which case a message is
     * shown.
     */
    @Override
    public void onVoiceClicked() {
        updateGuideState();
        Y4BookInfo bookInfo = mReaderPresenter.getBookInfo();
        boolean mIsVoiceCached = false;
        BookMarkInfo mBookMarkInfo = BookshelfManager.getInstance().getBookMarkInfo(
                bookInfo.getRelateAudioBid()
        );
        if (!TextUtils.isEmpty(bookInfo.getRelateAudioBid())) {
            if (mBookMarkInfo != null && !TextUtils.isEmpty(mBookMarkInfo.getChapterId())) {
                mIsVoiceCached = AudioHelper.hasDownloaded(
                        bookInfo.getUserID(), bookInfo.getRelateAudioBid(),
                        mBookMarkInfo.getChapterId());
            }

            if (!mIsVoiceCached) {
                int netType = NetworkUtils.getNetType(mContext);
                if (BookTypeUtils.isNetworkConnected(mContext)
                        && netType == 1) {
                    mIsVoiceCached = true;
                }
            }
        }

        if (mIsVoiceCached) {
            hide();
            ReadEntryLauncher.openBookByType((Activity) mContext, bookInfo.getUserID(), bookInfo.getRelateAudioBid(), "", "777");
            StatisticsAgent.onEvent("AudioActivity", "au_n_j_a");
        } else {
            if (mReaderPresenter.isPayPage() || mReaderPresenter.isLoadingPage()
                    || mReaderPresenter.isComicBook() || mReaderPresenter.isErrorPage()) {
                mReaderPresenter.showMsg(mContext.getString(R.string.not_start_voice));
            } else {
                if (mReaderPresenter.isAutoTurningPage()) {
                    mReaderPresenter.stopAutoTurningPage();
                }
                mReaderPresenter.startVoice();
                hide();
            }
        }
        mReaderPresenter.onStatisticsEvent("ReadActivity", "v_re8", null);
    }

    @Override
    public void onBookshelfClicked() {
        updateGuideState();
        MainActivity.openTab((Activity) mContext, "tag_bookshelf");
        EventStatistics.onEvent("120");//这个地方是书架的打点
        onStatisticsEvent("ReadActivity", "r_b_s54", null);
    }

    /**
     * Hides the menu first. A missing or empty catalog shows a toast. Batch-buy books ("1") open
     * the download dialog only for month-pay books whose user has monthly payment state "2", and
     * otherwise go to the batch download page. All other books get the dialog, which is built once
     * and reused.
     */
    @Override
    public void onDownloadClicked() {
        hide();
        if (mReaderPresenter.getCatalogList() == null || mReaderPresenter.getCatalogList().isEmpty()) {
            ToastUtils.showToast(mContext.getResources().getString(R.string.catalog_is_loading));
        } else if ("1".equals(mReaderPresenter.getBookInfo().getBatchBuy())) {
            if (mReaderPresenter.getBookInfo().isMonthPay() && "2".equals(AccountManager.getInstance().getCurrentUser().getMonthlyPaymentState())) {
                if (downloadDialog == null) {
                    downloadDialog = new ReadDownloadDialog(mContext,
                            mReaderPresenter.getBookInfo(),
                            mReaderPresenter.getCatalogList(),
                            mReaderPresenter.getSettingsData());
                    downloadDialog.setReadPayActListener(readPageListener);
                    downloadDialog.setBottomBarStatus(bottomBarStatus);
                }
                downloadDialog.showDialog();
            } else {
                mReaderPresenter.onJumpBatchDownloadPage();
                mReaderPresenter.onStatisticsEvent("ReadActivity", "batch_rc_m", null);
            }
        } else {
            if (downloadDialog == null) {
                downloadDialog = new ReadDownloadDialog(mContext,
                        mReaderPresenter.getBookInfo(),
                        mReaderPresenter.getCatalogList(),
                        mReaderPresenter.getSettingsData());
                downloadDialog.setReadPayActListener(readPageListener);
                downloadDialog.setBottomBarStatus(bottomBarStatus);
            }
            downloadDialog.showDialog();
        }
        onStatisticsEvent("ReadActivity", "r_s_cli", null);
    }

    @Override
    public void onVoiceReset() {
        // Playing voice is paused before the reset.
        if (mReaderPresenter.isVoiceOpen() && mReaderPresenter.isVoicePlaying()) {
            mReaderPresenter.onVoicePause();
        }
        mReaderPresenter.onVoiceReset();
    }

    @Override
    public void onExtraMenuClicked() {
    }

    @Override
    public void setVoiceParamsBean(VoiceParamsBean voiceParamsBean) {
        mReaderPresenter.setVoiceParamsBean(voiceParamsBean);
    }

    @Override
    public void onBookCoverClicked() {
        // Does nothing unless the context is an Activity; otherwise it opens the cover page and
        // hides the menu.
        if (mContext instanceof Activity) {
            BookCoverWebActivity.open(
                    (Activity) mContext, mReaderPresenter.getBookInfo().getBookID());
            hide();
            mReaderPresenter.onStatisticsEvent("ReadActivity", "r_c_b_d1", null);
        }
    }

    @Override
    public void onCommentClicked() {
        setGuideVisibility(GONE);
        // Storing guide state 0 keeps the bubble from coming back. This method does not hide the
        // menu; onClick hides it before calling here.
        getSettingsData().setGuideState(0);
        readSettingPresenter.openBookComment(mContext, mReaderPresenter);
        mReaderPresenter.onStatisticsEvent("ReadActivity", "r_bc_c", null);
    }

    @Override
    public void onShareClicked() {
        hide();
        readSettingPresenter.shareBook(mContext, mReaderPresenter.getBookInfo());
    }

    @Override
    public void setTopMargin(int topMargin) {
        // The top view is laid out again only when the margin actually changes.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
        if (topMargin != layoutParams.topMargin) {
            layoutParams.topMargin = topMargin;
            topView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void updateVoicePlayParams(String fontPath, String fontName, String proportion) {
        // Saves the font to ReadSettings, then asks the presenter to repaint if one is set.
        ReadSettings.getInstance(mContext).saveFont(fontName, fontPath);
        if (mReaderPresenter != null) {
            mReaderPresenter.refreshReaderSkin();
        }
    }

    @Override
    public void hideSettings() {
        hide();
    }

    @Override
    public boolean isMenuTopShown() {
        return topView != null && topView.isShown();
    }

    /** The font panel is the font list opened from the settings panel. */
    @Override
    public boolean isFontPanelShowing() {
        return typefaceView != null && typefaceView.isShown();
    }

    /** Opening it shows the settings panel with the skin guide; closing it goes back to settings. */
    @Override
    public void setFontPanelVisible(boolean visible) {
        if (visible) {
            showSkinGuide(true);
        } else {
            applyLayer(Layer.SETTINGS);
        }
    }

    /** The page panel is the settings panel (text size, themes, page-turn modes). */
    @Override
    public boolean isPagePanelShowing() {
        return commonView != null && commonView.isShown();
    }

    /**
     * Opening goes through showLayer, so it cancels a pending hide and refreshes state. Closing
     * returns to the home layer instead of hiding the menu.
     */
    @Override
    public void setPagePanelVisible(boolean visible) {
        if (visible) {
            ensureSettingView();
            showLayer(Layer.SETTINGS);
        } else {
            applyLayer(Layer.HOME);
        }
    }

    @Override
    public boolean isVoicePanelShowing() {
        return voiceView != null && voiceView.isShown();
    }

    @Override
    public void setVoicePanelVisible(boolean visible) {
        // Has no effect until the voice panel is inflated, and changes visibility directly,
        // without animation or hiding the other layers.
        if (voiceView != null) {
            voiceView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public void applyVoiceParams(String voiceType) {
        if (voiceView != null) {
            voiceView.setVoiceType(voiceType);
        }
    }

    @Override
    public void refreshBrightness() {
        if (brightnessView != null) {
            brightnessView.refreshBrightness();
        }
    }

    @Override
    public void setOnCloseListener(OnCloseListener closeListener) {
        this.onCloseListener = closeListener;
    }

    @Override
    public void setReadPayActListener(ReadPageListener readPayActListener) {
        this.readPageListener = readPayActListener;
    }

    @Override
    public void setCatalogBottomBarStatus(CatalogBottomBarStatus status) {
        bottomBarStatus = status;
        if (downloadDialog != null) {
            downloadDialog.setBottomBarStatus(status);
        }
    }

    @Override
    public void onTimeRun(int min, int second) {
        // Timer ticks reach the voice panel only once it exists.
        if (voiceView != null) {
            voiceView.onTimeRun(min, second);
        }
    }

    @Override
    public void refreshTopView() {
        // Always refreshes the top bar items, but runs the full chapter-state pass only while the
        // top bar is shown.
        if (topView != null) {
            topView.refreshMenuItems();
            if (topView.isShown()) {
                updateChapterState(getChapterBuyState());
            }
        }
    }
}
