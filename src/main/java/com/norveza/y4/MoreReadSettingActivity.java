/*
 * Shows the reader's extra settings and hands each change back to the calling screen as an
 * activity result. onCreate reads book ids and types from the intent extras, snapshots the entry
 * values of several settings, fills the controls, and only then binds listeners. Each edit updates
 * moreReadSettingData (a few go straight to SettingsData, AppSettings or BookInfoProvider), writes
 * a changed flag into the launching intent by comparing with the snapshot, and ends in
 * dataChanged, which sets that intent as the RESULT_OK result. Screen keep-time edits need the
 * write-settings permission, which can take a round trip through onActivityResult.
 */
package com.norveza.y4;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActionBar;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.utils.PermissionListHelper;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.common.AppSettings;
import com.norveza.controller.main.R;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.common.contants.PageTurningMode;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.ReadSettings.SettingsData;
import com.norveza.y4.model.service.MoreReadSettingData;
import com.norveza.y4.model.service.SimpleModeSettingData;
import com.norveza.y4.report.ReadErrorReportDialog;
import com.norveza.y4.report.ReadErrorReportFactory;

import java.util.Map;

/**
 * Handles plain clicks (option buttons and rows) and checked changes (toggles) through one onClick
 * and one onCheckedChanged, each dispatched by view id.
 */
public class MoreReadSettingActivity extends ActionBarActivity implements
        android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Log tag, and also the page name passed with every statistics event this screen sends.
     */
    private static final String TAG = "MoreReadSettingActivity";

    /**
     * Request code for the system write-settings screen; onActivityResult retries the pending
     * screen time when a result comes back with this code.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1000;

    /**
     * 全屏显示是否有更改
     */
    public static final String KEY_FULL_SCREEN_CHANGED = "isFullScreenChanged";

    /**
     * 翻页是否有更改
     */
    public static final String KEY_TURN_PAGE_FIXED = "isTurnPageFixed";

    /**
     * 翻页方式是否有更改
     */
    public static final String KEY_PAGE_TURNING_CHANGED = "isPageTurningChanged";

    /**
     * 音量键是否有更改
     */
    public static final String KEY_VOLUME_CHANGED = "isVolumeChanged";

    /**
     * 设置屏幕常亮时间
     */
    public static final String KEY_SCREEN_TIME = "isScreenTime";

    /**
     * 横屏阅读
     */
    public static final String KEY_HORIZONTAL = "isHorizontal";

    /**
     * 自动购买是否有更改
     */
    public static final String KEY_AUTO_BUY_CHANGED = "isAutoBuyChanged";

    private ActionBar mActionBar;
    private String mUid;
    private String mBid;
    private String mCid;
    private String bookName;
    private String chapterName;
    private String mAuthor;
    private int mType;
    private TextView keepTimeOneView;
    private TextView keepTimeTwoView;
    private TextView keepTimeSystemView;
    private TextView keepTimeForeverView;
    private TextView seekbarRangeChapterView;
    private TextView seekbarRangeBookView;
    private TextView readingProgressChapterView;
    private TextView readingProgressBookView;
    private ImageView spaceStyle1View;
    private ImageView spaceStyle2View;
    private ImageView spaceStyle3View;
    private TextView spaceStyleDefaultView;
    private ToggleButton voiceToggle;
    private ToggleButton nextPageToggle;
    private ToggleButton showNotificationToggle;
    private ToggleButton openRecentlyToggle;
    private ToggleButton horizontalToggle;
    private RelativeLayout autoBuyLayout;
    private ToggleButton autoBuyToggle;
    /**
     * Settings object from the ReadSettings singleton; the seekbar range is written to it
     * directly, while most other edits go through moreReadSettingData.
     */
    SettingsData settingsData;

    /**
     * Collects the edits made on this screen; dataChanged puts it into the result intent under
     * more_setting_param.
     */
    private MoreReadSettingData moreReadSettingData;

    // 进入设置页面初始时，全屏显示是否开启
    private boolean initialFullScreen;
    // 进入时，翻页是否开启
    private boolean initialNextPage;
    // 进入时的翻页方式
    private int pageTurningModeValue;
    // 进入时，横屏阅读是否开启
    private boolean initialHorizontal;
    // 进入时，音量键是否开启
    private boolean initialVoice;
    // 进入时，屏幕常亮的时间
    private int initialScreenTime;
    // 进入时，智能进度条范围是否开启
    private boolean initialSeekbarRangeChapter;
    // 进入时，阅读进度监控刷新范围是否开启
    private boolean initialReadingProgressChapter;
    // 待设置的屏幕时间
    private int pendingScreenTime;

    /**
     * Decides whether the error-report row is shown and which category number the report dialog
     * receives.
     */
    private int bookType;

    /**
     * Passed to MoreReadSettingData when it is created in onCreate.
     */
    private int bookSubType;
    /**
     * Built on the first request that finds the permission missing and reused afterwards;
     * dismissed in onDestroy.
     */
    private AlertDialog2 mSettingPermissionDialog;
    /**
     * Built lazily on the first tap of the simple mode row and replaced by the copy returned from
     * SimpleModeSettingActivity.
     */
    private SimpleModeSettingData simpleModeSettingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.y4_act_reader_moresetting);

        // Extras are read before initViews because initViews uses bookType; if the intent has no
        // extras, getString on the null bundle throws, the exception is logged, and the ids stay
        // null and the types 0.
        try {
            Bundle bd = getIntent().getExtras();
            mUid = bd.getString("uid");
            mBid = bd.getString("bid");
            mCid = bd.getString("cid");
            bookName = bd.getString("bname");
            chapterName = bd.getString("cname");
            mAuthor = bd.getString("author");
            mType = bd.getInt("type");
            bookType = bd.getInt("BookType");
            bookSubType = bd.getInt("BookSubType");
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }

        // 加载菜单View数据
        initViews();

        settingsData = ReadSettings.getInstance(this).getSettingsData();

        moreReadSettingData = new MoreReadSettingData(settingsData, bookSubType);

        // Entry values kept for comparison: onCheckedChanged and saveScreenTime set a changed flag
        // to TRUE only when the new value differs from these, and back to FALSE when the user
        // returns to the entry value.
        initialFullScreen = settingsData.isFullScreen();
        initialNextPage = settingsData.isTurnPageFixed();
        pageTurningModeValue = settingsData.getPageTurningMode();
        // Horizontal reading is held as the inverse of the portrait flag.
        initialHorizontal = !settingsData.isPortrait();
        initialVoice = settingsData.isVolumeKeyTurnPage();
        initialScreenTime = settingsData.getScreenKeepTime();
        initialReadingProgressChapter = settingsData.isReadingProgressByChapter();
        initialSeekbarRangeChapter = settingsData.isSeekbarRangeByChapter();
        // 初始化相关设置的显示
        initSettingsState();

        // 绑定监听器
        bindListeners();
        // Runs after listeners are bound, so its dataChanged call publishes a result even though
        // the user has not touched anything.
        applyStartupOverride();
    }

    /**
     * 初始化 View
     */
    private void initViews() {
        mActionBar = getBdActionBar();
        mActionBar.setTitle(getString(R.string.setting_title));
        mActionBar.showBackIcon();

        nextPageToggle = (ToggleButton) findViewById(R.id.y4_moresetting_item_next_page_toggle_btn);
        showNotificationToggle = (ToggleButton) findViewById(R.id.y4_moresetting_item_show_notification_toggle_btn);
        openRecentlyToggle = (ToggleButton) findViewById(R.id.y4_moresetting_item_open_recently_toggle_btn);
        voiceToggle = (ToggleButton) findViewById(R.id.y4_moresetting_item_voice_toggle_btn);
        horizontalToggle = (ToggleButton) findViewById(R.id.y4_moresetting_button_horizontal);

        keepTimeOneView = (TextView) findViewById(R.id.y4_moresetting_button_keeptime_1);
        keepTimeTwoView = (TextView) findViewById(R.id.y4_moresetting_button_keeptime_2);
        keepTimeSystemView = (TextView) findViewById(R.id.y4_moresetting_button_keeptime_system);
        keepTimeForeverView = (TextView) findViewById(R.id.y4_moresetting_button_keeptime_forever);

        spaceStyle1View = (ImageView) findViewById(R.id.y4_moresetting_item_space_style_1);
        spaceStyle2View = (ImageView) findViewById(R.id.y4_moresetting_item_space_style_2);
        spaceStyle3View = (ImageView) findViewById(R.id.y4_moresetting_item_space_style_3);
        spaceStyleDefaultView = (TextView) findViewById(R.id.y4_moresetting_item_space_style_default);
        seekbarRangeChapterView = (TextView) findViewById(R.id.y4_moresetting_item_seekbar_range_chapter);
        seekbarRangeBookView = (TextView) findViewById(R.id.y4_moresetting_item_seekbar_range_book);
        readingProgressChapterView = (TextView) findViewById(R.id.y4_moresetting_item_reading_progress_chapter);
        readingProgressBookView = (TextView) findViewById(R.id.y4_moresetting_item_reading_progress_book);

        // The error-report row is hidden for local books and shown for every other type.
        if (BookTypeUtils.isLocalBook(bookType)) {
            findViewById(R.id.y4_moresetting_item_error_rllayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.y4_moresetting_item_error_rllayout).setVisibility(View.VISIBLE);
        }

        autoBuyLayout = (RelativeLayout) findViewById(R.id.y4_moresetting_item_auto_buy_rllayout);

        autoBuyToggle = (ToggleButton) findViewById(R.id.y4_moresetting_auto_buy_toggle_button);
        // Being in multi-window mode at launch hides the same rows that onMultiWindowModeChanged
        // hides later.
        if (BookTypeUtils.isInMultiWindowMode(this)){
            setCrossScreenVisibility(true);
        }
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        // Every listener points at this activity, so a new control also needs its id handled in
        // the matching branch of onClick or onCheckedChanged.
        keepTimeOneView.setOnClickListener(this);
        keepTimeTwoView.setOnClickListener(this);
        keepTimeSystemView.setOnClickListener(this);
        keepTimeForeverView.setOnClickListener(this);
        spaceStyle1View.setOnClickListener(this);
        spaceStyle2View.setOnClickListener(this);
        spaceStyle3View.setOnClickListener(this);
        spaceStyleDefaultView.setOnClickListener(this);
        readingProgressBookView.setOnClickListener(this);
        readingProgressChapterView.setOnClickListener(this);
        seekbarRangeBookView.setOnClickListener(this);
        seekbarRangeChapterView.setOnClickListener(this);
        readingProgressBookView.setOnClickListener(this);
        readingProgressChapterView.setOnClickListener(this);
        seekbarRangeBookView.setOnClickListener(this);
        seekbarRangeChapterView.setOnClickListener(this);
        horizontalToggle.setOnCheckedChangeListener(this);
        nextPageToggle.setOnCheckedChangeListener(this);
        showNotificationToggle.setOnCheckedChangeListener(this);
        openRecentlyToggle.setOnCheckedChangeListener(this);
        voiceToggle.setOnCheckedChangeListener(this);
        findViewById(R.id.y4_moresetting_item_error_rllayout).setOnClickListener(this);
        findViewById(R.id.y4_moresetting_item_simple_mode_rllayout).setOnClickListener(this);
        autoBuyToggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // In scroll mode the fixed-page and volume-key branches change nothing, since
        // applyPageTurningMode forces those toggles off; only dataChanged at the end still runs.
        if (buttonView.getId() == R.id.y4_moresetting_item_next_page_toggle_btn) {
            if (PageTurningMode.getPageTurningMode(pageTurningModeValue) != PageTurningMode.MODE_SCROLL) {
                moreReadSettingData.setTurnPageFixed(isChecked);
                if (initialNextPage != isChecked) {// 是否有修改翻页设置
                    getIntent().putExtra(KEY_TURN_PAGE_FIXED, Boolean.TRUE);
                } else {
                    getIntent().putExtra(KEY_TURN_PAGE_FIXED, Boolean.FALSE);
                }
            }
        } else if (buttonView.getId() == R.id.y4_moresetting_item_voice_toggle_btn) {
            if (PageTurningMode.getPageTurningMode(pageTurningModeValue) != PageTurningMode.MODE_SCROLL) {
                moreReadSettingData.setVolumeKeyTurnPage(isChecked);
                if (initialVoice != isChecked) {// 是否有修改音量键设置
                    getIntent().putExtra(KEY_VOLUME_CHANGED, Boolean.TRUE);
                } else {
                    getIntent().putExtra(KEY_VOLUME_CHANGED, Boolean.FALSE);
                }
            }
        } else if (buttonView.getId() == R.id.y4_moresetting_button_horizontal) {
            // 是否有修改横屏设置
            if (initialHorizontal != isChecked) {
                getIntent().putExtra(KEY_HORIZONTAL, Boolean.TRUE);
            } else {
                getIntent().putExtra(KEY_HORIZONTAL, Boolean.FALSE);
            }
            // Unlike the two toggles above, horizontal has no scroll-mode guard here; in scroll
            // mode a tap checks it, this branch runs with true, then the click listener from
            // applyPageTurningMode unchecks it and the branch runs again with false.
            moreReadSettingData.setHorizontal(isChecked);
        } else if (buttonView.getId() == R.id.y4_moresetting_auto_buy_toggle_button) {
            // 打开自动购买
            if (isChecked) {
                // Writes 1 (on) or 0 (off) to both the book state and its UI state for this book
                // and user; these calls are made here, independent of whether the caller reads the
                // result.
                BookInfoProvider.getInstance().updateAutoBuyBookState(mBid, null
                        , mUid, 1);
                BookInfoProvider.getInstance().updateAutoBuyUIBookState(mBid, null
                        , mUid, 1);
                moreReadSettingData.setAutoBuy(true);
            } else {// 关闭自动购买
                BookInfoProvider.getInstance().updateAutoBuyBookState(mBid, null
                        , mUid, 0);
                BookInfoProvider.getInstance().updateAutoBuyUIBookState(mBid, null
                        , mUid, 0);
                moreReadSettingData.setAutoBuy(false);
                onStatisticsEvent(TAG,"r_m_c6",null);
            }
            // Set to true on every toggle, without comparing against an entry state.
            getIntent().putExtra(KEY_AUTO_BUY_CHANGED, true);
        } else if (buttonView.getId() == R.id.y4_moresetting_item_show_notification_toggle_btn) {
            moreReadSettingData.setShowNotification(isChecked);
        } else if (buttonView.getId() == R.id.y4_moresetting_item_open_recently_toggle_btn) {//不再最近页打开接口
            if (isChecked){
                // This preference is saved through AppSettings directly and is not part of
                // moreReadSettingData; dataChanged below still runs.
                AppSettings.enableOpenRecently();
                onStatisticsEvent(TAG, "r_m_o7",null);
            }else{
                AppSettings.disableOpenRecently();
                onStatisticsEvent(TAG, "r_m_o8",null);
            }
        }


        // Reached for every toggle, including the scroll-mode no-ops, so the result is re-sent
        // each time.
        dataChanged();
    }

    @Override
    public void onClick(View v) {
        // The four buttons map to keep-time indexes 1 to 4, which saveScreenTime converts to
        // stored values.
        if (v.getId() == R.id.y4_moresetting_button_keeptime_1) {
            onKeepTimeSelected(1);
        } else if (v.getId() == R.id.y4_moresetting_button_keeptime_2) {
            onKeepTimeSelected(2);
        } else if (v.getId() == R.id.y4_moresetting_button_keeptime_system) {
            onKeepTimeSelected(3);
        } else if (v.getId() == R.id.y4_moresetting_button_keeptime_forever) onKeepTimeSelected(4);
        else if (v.getId() == R.id.y4_moresetting_item_error_rllayout) {
            // The last argument is 3 for online or published books and 4 for all the rest.
            ReadErrorReportDialog readErrorReportDialog = ReadErrorReportFactory.create(this);
            readErrorReportDialog.setContentInfo(mBid,mUid, bookName, mCid, chapterName, mAuthor,
                    (BookTypeUtils.isOnlineBook(bookType) || BookTypeUtils.isPublishedBook(bookType)) ? 3 : 4);
            readErrorReportDialog.show();
        } else if (v.getId() == R.id.y4_moresetting_item_reading_progress_chapter) {
            moreReadSettingData.setReadingProgressByChapter(true);
            setReadingProgressSelection(true);
            dataChanged();
            onStatisticsEvent(TAG, "r_m_p4", null);
        } else if (v.getId() == R.id.y4_moresetting_item_reading_progress_book) {
            moreReadSettingData.setReadingProgressByChapter(false);
            setReadingProgressSelection(false);
            dataChanged();
            onStatisticsEvent(TAG, "r_m_p5", null);
        } else if (v.getId() == R.id.y4_moresetting_item_seekbar_range_chapter) {
            // The seekbar range goes into the shared settingsData rather than moreReadSettingData,
            // so this change sits in the ReadSettings singleton's data, not in the returned
            // more_setting_param object.
            settingsData.setSeekbarRangeByChapter(true);
            setSeekbarRangeSelection(true);
            dataChanged();
            onStatisticsEvent(TAG, "r_m_s2", null);
        } else if (v.getId() == R.id.y4_moresetting_item_seekbar_range_book) {
            settingsData.setSeekbarRangeByChapter(false);
            setSeekbarRangeSelection(false);
            dataChanged();
            onStatisticsEvent(TAG, "r_m_s3", null);
        } else if (v.getId() == R.id.y4_moresetting_item_space_style_1) {
            // Styles 1 to 3 plus 0 for the default; the selected view also becomes unclickable, so
            // tapping it again does nothing.
            setSpaceStyleSelection(1);
            moreReadSettingData.setSpaceStyle(1);
            dataChanged();
        } else if (v.getId() == R.id.y4_moresetting_item_space_style_2) {
            setSpaceStyleSelection(2);
            moreReadSettingData.setSpaceStyle(2);
            dataChanged();
        } else if (v.getId() == R.id.y4_moresetting_item_space_style_3) {
            setSpaceStyleSelection(3);
            moreReadSettingData.setSpaceStyle(3);
            dataChanged();
        } else if (v.getId() == R.id.y4_moresetting_item_space_style_default) {
            setSpaceStyleSelection(0);
            moreReadSettingData.setSpaceStyle(0);
            dataChanged();
        } else if (v.getId() == R.id.y4_moresetting_item_simple_mode_rllayout) {
            // Created once and reused, so a second visit starts from the values returned by the
            // first.
            if (simpleModeSettingData == null) {
                simpleModeSettingData = new SimpleModeSettingData(ReadSettings.getInstance(this));
            }
            // 4099 is the request code that onActivityResult matches to pick up the edited data.
            SimpleModeSettingActivity.start(this, 4099, simpleModeSettingData);
            onStatisticsEvent(TAG, "r_m_s1", null);
        }
    }

    /**
     * Scroll mode disables horizontal, fixed-page and volume-key turning: each toggle gets a click
     * listener that shows a message and unchecks it, and all three are unchecked now. Other modes
     * remove those click listeners so the toggles act normally. A tap in scroll mode first checks
     * the button, firing onCheckedChanged, and only then runs the click listener that unchecks it.
     */
    private void applyPageTurningMode(PageTurningMode pageTurningMode) {
        if (pageTurningMode == PageTurningMode.MODE_SCROLL) {
            horizontalToggle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showMsg(getString(R.string.not_support_horizontal));
                    horizontalToggle.setChecked(false);
                }
            });
            nextPageToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMsg(getString(R.string.not_support_fixed_in_scroll));
                    nextPageToggle.setChecked(false);
                }
            });
            voiceToggle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showMsg(getString(R.string.not_support_volume_in_scroll));
                    voiceToggle.setChecked(false);
                }
            });
            // Called from initSettingsState before bindListeners, so these unchecks do not reach
            // onCheckedChanged.
            nextPageToggle.setChecked(false);
            horizontalToggle.setChecked(false);
            voiceToggle.setChecked(false);
        } else {
            horizontalToggle.setOnClickListener(null);
            nextPageToggle.setOnClickListener(null);
            voiceToggle.setOnClickListener(null);
        }
    }

    /**
     * Fills every control from the stored settings without writing anything back; it runs before
     * bindListeners, so none of its setChecked calls produce changed flags or a result.
     */
    private void initSettingsState() {
        // 获取相关设置
        SettingsData settingsData = this.settingsData;
        // Must come first: in scroll mode it unchecks the horizontal toggle, which the scroll
        // branch below does not set.
        applyPageTurningMode(PageTurningMode.getPageTurningMode(pageTurningModeValue));
        setScreenTimeSelection(screenTimeToIndex(settingsData.getScreenKeepTime()));
        setSpaceStyleSelection(settingsData.getSpaceStyle());
        setSeekbarRangeSelection(initialSeekbarRangeChapter);
        setReadingProgressSelection(initialReadingProgressChapter);

        if (PageTurningMode.getPageTurningMode(pageTurningModeValue) == PageTurningMode.MODE_SCROLL) {
            nextPageToggle.setChecked(false);
            voiceToggle.setChecked(false);
        } else {
            nextPageToggle.setChecked(settingsData.isTurnPageFixed());
            voiceToggle.setChecked(settingsData.isVolumeKeyTurnPage());
            horizontalToggle.setChecked(!settingsData.isPortrait());
        }

        showNotificationToggle.setChecked(moreReadSettingData.isShowNotification());

        openRecentlyToggle.setChecked(AppSettings.isOpenRecentlyEnabled());

        // The auto-buy row is shown only when the book record exists and its auto-buy state is 1;
        // this code only ever makes it visible.
        BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(null,
                mBid, mUid);
        if (bookInfoBean != null) {
            // 自动购买状态为开启时才显示自动购买的按钮
            if (1 == bookInfoBean.getBookAutoBuyState()) {
                autoBuyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Inverse of saveScreenTime: 300000 gives 1, 600000 gives 2, -2 gives 3 and 36000000 gives 4;
     * any other stored value falls back to index 1.
     */
    private int screenTimeToIndex(int keepTime) {
        int index = 1;
        if (keepTime == 300000) index = 1;
        else if (keepTime == 600000) index = 2;
        else if (keepTime == -2) index = 3;
        else if (keepTime == 36000000) index = 4;
        return index;
    }

    /**
     * When ScreenModeChecker says so, selects and saves the system option (index 3, stored as -2)
     * at startup; this goes straight to saveScreenTime, without the write-settings permission
     * check that onKeepTimeSelected goes through.
     */
    private void applyStartupOverride() {
        if (ScreenModeChecker.shouldUseSystemKeepTime(this)) {
            setScreenTimeSelection(3);
            saveScreenTime(3);
            dataChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code counts here: the permission is checked again without the dialog, and the
        // pending index is applied only if it is now granted.
        if (REQUEST_WRITE_SETTINGS == requestCode) {
            applyScreenTime(pendingScreenTime, false);
        }else if (requestCode == 4099 && resultCode == RESULT_OK) {//简版模式
            simpleModeSettingData = data.getParcelableExtra("simple_mode_param");
            moreReadSettingData.setSimpleModeData(simpleModeSettingData);
            dataChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the kept dialog so it does not outlive the activity window.
        if (mSettingPermissionDialog != null) {
            mSettingPermissionDialog.dismiss();
        }
    }

    /**
     * Returns whether the app can write system settings. When it cannot and showDialog is true,
     * the dialog is built on the first call and shown again on later calls; confirming it opens
     * the system permission screen with REQUEST_WRITE_SETTINGS, whose result comes back in
     * onActivityResult.
     */
    private boolean checkWriteSettingPermission(boolean showDialog) {
        boolean hasPermission = PermissionListHelper.canWriteSettings(this);
        if (!hasPermission && showDialog) {
            if (mSettingPermissionDialog == null) {
                mSettingPermissionDialog = PermissionListHelper.createWriteSettingDialog(this,
                        R.string.dialog_write_setting_text, 
                        R.string.ensure, R.string.cancel,
                        new PermissionListHelper.PermissionCallback() {
                            @Override
                            public void onCancel(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The request is only made on API 23 (M) and above; below that,
                                // confirming just closes the dialog.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    PermissionListHelper.requestWriteSettings(MoreReadSettingActivity.this,
                                            REQUEST_WRITE_SETTINGS);
                                }
                            }
                        });
            } else {
                mSettingPermissionDialog.show();
            }
        }
        return hasPermission;
    }

    /**
     * Stores the index in pendingScreenTime before the check, so that if the permission screen is
     * opened, onActivityResult can apply the same choice. With permission already granted,
     * selection, save and result happen at once; otherwise nothing changes yet. Example: tapping
     * the second button with permission saves 600000 and sets KEY_SCREEN_TIME to TRUE unless
     * 600000 was the entry value.
     */
    private void applyScreenTime(int keepTime, boolean showPermissionDlg) {
        pendingScreenTime = keepTime;
        if (checkWriteSettingPermission(showPermissionDlg)) {
            setScreenTimeSelection(keepTime);
            saveScreenTime(keepTime);
            dataChanged();
        }
    }

    // 屏幕常亮设置
    private void onKeepTimeSelected(int keepTime) {
        applyScreenTime(keepTime, true);
    }

    /**
     * Maps index 1 to 300000, 2 to 600000, 3 to -2 and 4 to 36000000; an unknown index keeps the
     * 300000 default. The changed flag compares the stored value, not the index, with the entry
     * value.
     */
    private void saveScreenTime(int keepTime) {
        int keepTimeValue = 300000;
        switch (keepTime) {
            case 1:
                keepTimeValue = 300000;
                break;
            case 2:
                keepTimeValue = 600000;
                break;
            case 3:
                keepTimeValue = -2;
                break;
            case 4:
                keepTimeValue = 36000000;
                break;
            default:
                break;
        }
        moreReadSettingData.setScreenKeepTime(keepTimeValue);
        if (initialScreenTime != keepTimeValue) {
            getIntent().putExtra(KEY_SCREEN_TIME, Boolean.TRUE);
        } else {
            getIntent().putExtra(KEY_SCREEN_TIME, Boolean.FALSE);
        }
    }

    /**
     * Exactly one of the two range views is selected at a time.
     */
    private void setSeekbarRangeSelection(boolean seekbarRangeChapter) {
        if (seekbarRangeChapter) {
            seekbarRangeChapterView.setSelected(true);
            seekbarRangeBookView.setSelected(false);
        } else {
            seekbarRangeChapterView.setSelected(false);
            seekbarRangeBookView.setSelected(true);
        }
    }

    /**
     * Exactly one of the two progress views is selected at a time.
     */
    private void setReadingProgressSelection(boolean readingProgressChapter) {
        if (readingProgressChapter) {
            readingProgressChapterView.setSelected(true);
            readingProgressBookView.setSelected(false);
        } else {
            readingProgressChapterView.setSelected(false);
            readingProgressBookView.setSelected(true);
        }
    }

    /**
     * Marks only the view for spaceStyle as selected and unclickable; a value outside 0 to 3
     * leaves all four unselected and clickable.
     */
    private void setSpaceStyleSelection(int spaceStyle) {
        spaceStyle1View.setSelected(spaceStyle == 1);
        spaceStyle2View.setSelected(spaceStyle == 2);
        spaceStyle3View.setSelected(spaceStyle == 3);
        spaceStyleDefaultView.setSelected(spaceStyle == 0);

        spaceStyle1View.setClickable(spaceStyle != 1);
        spaceStyle2View.setClickable(spaceStyle != 2);
        spaceStyle3View.setClickable(spaceStyle != 3);
        spaceStyleDefaultView.setClickable(spaceStyle != 0);
    }

    /**
     * Same selected-and-unclickable pattern as setSpaceStyleSelection, for indexes 1 to 4.
     */
    private void setScreenTimeSelection(int keepTimeIndex) {
        keepTimeOneView.setSelected(keepTimeIndex == 1);
        keepTimeTwoView.setSelected(keepTimeIndex == 2);
        keepTimeSystemView.setSelected(keepTimeIndex == 3);
        keepTimeForeverView.setSelected(keepTimeIndex == 4);

        keepTimeOneView.setClickable(keepTimeIndex != 1);
        keepTimeTwoView.setClickable(keepTimeIndex != 2);
        keepTimeSystemView.setClickable(keepTimeIndex != 3);
        keepTimeForeverView.setClickable(keepTimeIndex != 4);

        if (keepTimeIndex != 1 && keepTimeIndex != 2 && keepTimeIndex != 3
                && keepTimeIndex != 4) {
            keepTimeOneView.setSelected(keepTimeIndex == 1);
        }
    }

    /**
     * Puts the current moreReadSettingData into the launching intent and makes that intent the
     * RESULT_OK result, so the changed flags already written into the same intent go back with it.
     */
    private void dataChanged() {
        getIntent().putExtra("more_setting_param", moreReadSettingData);
        setResult(RESULT_OK, getIntent());
    }

    @Override
    public void showMsg(final String msg) {
        // Skips the toast once the activity is finishing.
        if (!isFinishing()) {
            ToastUtils.showToast(msg);
        }
    }

    /**
     * Forwards to StatisticsAgent; callers here pass TAG as the page name and null data.
     */
    public void onStatisticsEvent(String pageName,String event, Map<String, String> data) {
        StatisticsAgent.onEvent(pageName,event,data);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Entering multi-window hides the cross-screen and notification rows with their two
        // separator lines; leaving it shows them again.
        setCrossScreenVisibility(isInMultiWindowMode);
    }

    private void setCrossScreenVisibility(boolean visibility){
        if (visibility){
            findViewById(R.id.y4_moresetting_item_cross_screen_rllayout).setVisibility(View.GONE);
            findViewById(R.id.y4_moresetting_item_show_notification_rllayout).setVisibility(View.GONE);
            findViewById(R.id.y4_moresetting_line_1).setVisibility(View.GONE);
            findViewById(R.id.y4_moresetting_line_5).setVisibility(View.GONE);
        }else {
            findViewById(R.id.y4_moresetting_item_cross_screen_rllayout).setVisibility(View.VISIBLE);
            findViewById(R.id.y4_moresetting_item_show_notification_rllayout).setVisibility(View.VISIBLE);
            findViewById(R.id.y4_moresetting_line_1).setVisibility(View.VISIBLE);
            findViewById(R.id.y4_moresetting_line_5).setVisibility(View.VISIBLE);
        }
    }

}
