/*
 * Builds the reader menu's common settings panel: text-size buttons, a horizontal list of
 * downloaded fonts, an embedded theme picker, five page-turn mode buttons, and entries for more
 * settings, auto reading, eye protection and simple mode. Construction inflates the layout, looks
 * up every child and wires the click listeners. bindSettings must run before any click, because
 * onClick and the font list handler call mReaderPresenter without a null check. Clicks are
 * forwarded to ReaderPresenter or ReadSettingPresenter, or to MoreThemeListener for navigation.
 * refreshState later redraws the enabled and selected states from the current settings.
 */
package com.norveza.y4.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norveza.android.app.BaseApplication;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DeviceUtils;
import com.norveza.android.utils.ViewUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;
import com.norveza.y4.common.contants.PageTurningMode;
import com.norveza.y4.model.domain.ChapterBuyState;
import com.norveza.y4.model.domain.FontItem;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.service.ReaderPresenter;
import com.norveza.y4.model.service.SimpleModeSettingData;
import com.norveza.y4.view.functionhelper.ProtectEyeModeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义通用设置View
 *
 */
public class NorvezaSettingCommonView extends ScrollView implements View.OnClickListener {

    private static final String TAG = CommonUtils.getLogTag("NorvezaSettingCommonView");

    private static final int defaultFlag = 1;

    private Context mContext;
    private View fontSizeLayout;

    private ImageView textSizeAddView;
    private ImageView textSizeReduceView;

    private TextView textSizeDefaultView;
    private TextView textSizeShowView;
    private TextView fontPromptLabel;

    private HorizontialListView fontListView;
    private FontListAdapter fontAdapter;
    /**
     * refreshFontList clears and refills this same list object, which is the one handed to
     * FontListAdapter, so a refresh followed by notifyDataSetChanged shows the new contents.
     */
    private List<FontItem> fontList = new ArrayList<>();
    private ReadSettingPresenter fontProvider;

    private ImageView fontGradientView;
    private NorvezaSettingThemeView themeView;
    private View typefaceLine;

    private TextView pageTurnPromptLabel;
    private TextView overModeView;
    private TextView bookModeView;
    private TextView scrollModeView;
    private TextView noEffectModeView;
    private TextView fadeModeView;
    private TextView moreView;
    private TextView autoView;
    private TextView protectView;
    private TextView simpleView;

    /**
     * Scroll-support flag last seen by this view, first captured in bindSettings; refreshState
     * compares against it to detect a change.
     */
    private boolean scrollSupported;
    private MoreThemeListener moreThemeListener;
    private ReaderPresenter mReaderPresenter;

    public NorvezaSettingCommonView(Context context) {
        super(context);
        init(context);
    }

    public NorvezaSettingCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NorvezaSettingCommonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // attachToRoot is true, so the inflated root becomes this ScrollView's single child; a
        // ScrollView accepts only one direct child.
        LayoutInflater.from(context).inflate(R.layout.y4_view_stub_menu_setting, this, true);
        initViews();
    }

    private void initViews() {
        fontSizeLayout = findViewById(R.id.y4_view_menu_setting_font_size);
        textSizeAddView = (ImageView) findViewById(R.id.y4_view_menu_setting_textsize_add);
        textSizeReduceView = (ImageView) findViewById(R.id.y4_view_menu_setting_textsize_reduce);
        textSizeDefaultView = (TextView) findViewById(R.id.y4_view_menu_setting_textsize_default);
        textSizeShowView = (TextView) findViewById(R.id.y4_view_menu_setting_textsize_show);
        fontPromptLabel = (TextView) findViewById(R.id.y4_view_menu_setting_font_promptlable);
        fontListView = (HorizontialListView) findViewById(R.id.y4_view_menu_setting_font_list);
        fontGradientView = (ImageView) findViewById(R.id.y4_view_menu_setting_font_gradient);
        themeView = (NorvezaSettingThemeView) findViewById(R.id.y4_view_menu_setting_theme_view);
        typefaceLine = findViewById(R.id.y4_view_menu_set_typeface_line);

        pageTurnPromptLabel = (TextView) findViewById(R.id.y4_view_menu_setting_page_turn_promptlable);
        overModeView = (TextView) findViewById(R.id.y4_view_menu_setting_mode_over);
        bookModeView = (TextView) findViewById(R.id.y4_view_menu_setting_mode_book);
        scrollModeView = (TextView) findViewById(R.id.y4_view_menu_setting_mode_scroll);
        noEffectModeView = (TextView) findViewById(R.id.y4_view_menu_setting_mode_no);
        fadeModeView = (TextView) findViewById(R.id.y4_view_menu_setting_mode_fade);
        moreView = (TextView) findViewById(R.id.y4_view_menu_set_more_tv);
        autoView = (TextView) findViewById(R.id.y4_view_menu_set_auto_tv);
        protectView = (TextView) findViewById(R.id.y4_view_menu_set_protect_tv);
        simpleView = (TextView) findViewById(R.id.y4_view_menu_set_simple_tv);

        // Runs last so that every field it touches has already been looked up.
        setupListeners();
    }

    /**
     * readerPresenter must be non-null, since getSettingsData is called on it directly; the theme
     * view receives the same dialog and presenter for its skin loading.
     */
    public void bindSettings(Dialog dialog, ReaderPresenter readerPresenter,
                             ReadSettingPresenter fontProvider) {
        this.mReaderPresenter = readerPresenter;
        this.fontProvider = fontProvider;
        ReadSettings.SettingsData settings = mReaderPresenter.getSettingsData();
        if (settings != null) {
            scrollSupported = settings.isScrollSupported();
        }
        themeView.bindDialog(dialog, readerPresenter);
    }

    public void setOnClickMoreThemeListener(MoreThemeListener listener) {
        moreThemeListener = listener;
    }

    /**
     * Runs during construction, when fontProvider is still null, so refreshFontList leaves
     * fontList empty and the adapter starts with no items until a later refresh.
     */
    public void setupListeners() {
        textSizeAddView.setOnClickListener(this);
        textSizeDefaultView.setOnClickListener(this);
        textSizeReduceView.setOnClickListener(this);

        refreshFontList();
        fontAdapter = new FontListAdapter(getContext(), fontList);
        fontListView.setAdapter(fontAdapter);

        overModeView.setOnClickListener(this);
        bookModeView.setOnClickListener(this);
        scrollModeView.setOnClickListener(this);
        noEffectModeView.setOnClickListener(this);
        fadeModeView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        autoView.setOnClickListener(this);
        protectView.setOnClickListener(this);
        simpleView.setOnClickListener(this);

        fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // Any position outside fontList counts as the "more" entry: with three fonts,
                // position 3 calls onMoreThemeClicked, and that event is sent only when a listener
                // is set.
                if (position >= 0 && position < fontList.size()) {
                    FontItem fontItem = fontList.get(position);
                    fontProvider.applyFontItem(fontItem);
                    // Redraws the list so the newly applied font shows as selected.
                    fontAdapter.notifyDataSetChanged();
                    HashMap<String, String> map = new HashMap<String, String>();
                    // If the item is null, the statistics map is sent empty rather than skipped.
                    if (fontItem != null) {
                        map.put("fontname", fontItem.getFontName());
                    }
                    mReaderPresenter.onStatisticsEvent("ReadActivity", "r_re_m92", map);
                } else {
                    if (moreThemeListener != null) {
                        moreThemeListener.onMoreThemeClicked();
                        mReaderPresenter.onStatisticsEvent("ReadActivity", "r_re_m93", null);
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.y4_view_menu_setting_textsize_add) {
            // The button stays disabled until refreshState re-enables it from the ChapterBuyState
            // flag, so a second tap has no effect before the refresh; the reduce button below
            // works the same way.
            textSizeAddView.setEnabled(false);
            mReaderPresenter.increaseTextSize();
            onStatisticsEvent("ReadActivity", "r_i_f13", null);
        } else if (v.getId() == R.id.y4_view_menu_setting_textsize_reduce) {
            textSizeReduceView.setEnabled(false);
            mReaderPresenter.decreaseTextSize();
            onStatisticsEvent("ReadActivity", "r_d_f12", null);
        } else if (v.getId() == R.id.y4_view_menu_setting_textsize_default) {
            mReaderPresenter.resetTextSize();
            // The default button is not disabled, so its selected state is updated right after the
            // reset.
            updateDefaultTextSizeState();
            onStatisticsEvent("ReadActivity", "r_d_f14", null);
        } else if (v.getId() == R.id.y4_view_menu_set_more_tv) { // 更多
            // Hides this panel before the listener opens the more-settings screen.
            setVisibility(View.GONE);
            if (moreThemeListener != null) {
                moreThemeListener.onMoreClicked();
            }
        } else if (v.getId() == R.id.y4_view_menu_set_auto_tv) {
            if (moreThemeListener != null) {
                moreThemeListener.onAutoClicked();
            }
        } else if (v.getId() == R.id.y4_view_menu_set_protect_tv) {
            LogUtils.debug(TAG,"点击护眼模式按钮");
            // On API 23 and later the overlay permission is checked with Settings.canDrawOverlays,
            // and the permission screen is opened when it is missing. On older versions, only
            // devices matched by both DeviceUtils checks go through the helper's permission check;
            // every other device toggles directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LogUtils.debug(TAG,"护眼模式---------该手机版本大于6.0");
                if (Settings.canDrawOverlays(getContext())) {
                    LogUtils.debug(TAG,"护眼模式 获取权限成功 success");
                    toggleEyeProtection();
                } else {
                    LogUtils.debug(TAG,"护眼模式 需要单独申请权限");
                    requestOverlayPermission(mContext);
                }
            } else {
                LogUtils.debug(TAG,"护眼模式---------该手机版本小于6.0");
                if (DeviceUtils.isMeizuDevice() && DeviceUtils.isFlymeSystem()) {
                    if (!ProtectEyeModeHelper.hasOverlayPermission(mContext)) {
                        ProtectEyeModeHelper.openPermissionSettings(mContext);
                    } else {
                        toggleEyeProtection();
                    }
                } else {
                    toggleEyeProtection();
                }
            }
        } else if (v.getId() == R.id.y4_view_menu_set_simple_tv) {
            // The tip is shown only when simple mode is being turned on. The pending flag is
            // cleared on the first click either way, so the tip appears at most once.
            final ReadSettings.SettingsData readSettings = mReaderPresenter.getSettingsData();
            final boolean isSimpleMode = readSettings.isSimpleMode();
            if (readSettings.isSimpleModeTipPending()) {
                if (!isSimpleMode) {
                    ToastUtils.showTip(getResources().getString(R.string.simple_mode_click_tips));
                }
                readSettings.setSimpleModeTipPending(false);
            }

            // Builds fresh settings from the stored simple-mode settings with the enabled flag
            // inverted. For example, if isSimpleMode is false, enabled becomes true, the view is
            // selected and "r_re_o90" is sent.
            SimpleModeSettingData simpleModeSettingData = new SimpleModeSettingData(ReadSettings.getSimpleModeSettings());
            simpleModeSettingData.setEnabled(!isSimpleMode);

            mReaderPresenter.applySimpleMode(simpleModeSettingData);

            simpleView.setSelected(!isSimpleMode);
            mReaderPresenter.onStatisticsEvent("ReadActivity", !isSimpleMode ? "r_re_o90" : "r_re_o91", null);
        } else {
            // Each mode button does nothing if its mode is already current or if
            // ViewUtils.isAllowed() returns false. The highlight is moved before the presenter
            // switches modes.
            if (v.getId() == R.id.y4_view_menu_setting_mode_over) { // 平滑
                final ReadSettings.SettingsData settings = mReaderPresenter.getSettingsData();
                PageTurningMode pageTurningMode = PageTurningMode.getPageTurningMode(settings.getPageTurningModeValue());
                if (PageTurningMode.MODE_SMOOTH != pageTurningMode) {
                    // 非平滑模式，响应点击事件
                    if (ViewUtils.isAllowed()) {
                        updateTurnModeSelection(PageTurningMode.MODE_SMOOTH);
                        changeTurnPageMode(PageTurningMode.MODE_SMOOTH);
                    }
                }
            } else if (v.getId() == R.id.y4_view_menu_setting_mode_book) { // 仿真
                final ReadSettings.SettingsData settings = mReaderPresenter.getSettingsData();
                PageTurningMode pageTurningMode = PageTurningMode.getPageTurningMode(settings.getPageTurningModeValue());
                if (PageTurningMode.MODE_SIMULATION != pageTurningMode) {
                    // 非仿真模式，响应点击事件
                    if (ViewUtils.isAllowed()) {
                        updateTurnModeSelection(PageTurningMode.MODE_SIMULATION);
                        changeTurnPageMode(PageTurningMode.MODE_SIMULATION);
                    }
                }
            } else if (v.getId() == R.id.y4_view_menu_setting_mode_scroll) { // 滚动
                final ReadSettings.SettingsData settings = mReaderPresenter.getSettingsData();
                PageTurningMode pageTurningMode = PageTurningMode.getPageTurningMode(settings.getPageTurningModeValue());
                if (PageTurningMode.MODE_SCROLL != pageTurningMode) {
                    // 非滚动模式，响应点击事件
                    if (ViewUtils.isAllowed()) {
                        // Scroll mode is applied only when the current settings support it;
                        // otherwise a toast appears and the highlight stays where it was.
                        if (!mReaderPresenter.getSettingsData().isScrollSupported()) {
                            ToastUtils.showToast(getResources().getString(
                                    R.string.moresetting_nonsupport_mode_scroll));
                        } else {
                            updateTurnModeSelection(PageTurningMode.MODE_SCROLL);
                            changeTurnPageMode(PageTurningMode.MODE_SCROLL);
                        }
                    }
                }
            } else if (v.getId() == R.id.y4_view_menu_setting_mode_no) { // 无效果
                final ReadSettings.SettingsData settings = mReaderPresenter.getSettingsData();
                PageTurningMode pageTurningMode = PageTurningMode.getPageTurningMode(settings.getPageTurningModeValue());
                if (PageTurningMode.MODE_NO_EFFECT != pageTurningMode) {
                    // 非无效果模式，响应点击事件
                    if (ViewUtils.isAllowed()) {
                        updateTurnModeSelection(PageTurningMode.MODE_NO_EFFECT);
                        changeTurnPageMode(PageTurningMode.MODE_NO_EFFECT);
                    }
                }
            }  else if (v.getId() == R.id.y4_view_menu_setting_mode_fade) { // 渐入淡出
                // Fade is applied without the current-mode comparison or the isAllowed gate the
                // other four modes use.
                updateTurnModeSelection(PageTurningMode.MODE_FADE_IN_OUT);
                changeTurnPageMode(PageTurningMode.MODE_FADE_IN_OUT);
            }
        }
    }

    /**
     * Opens a vendor security-center activity by explicit class name and passes this app's package
     * name. NEW_TASK lets it start from a non-Activity context. If that activity is absent,
     * startActivity throws ActivityNotFoundException, which requestOverlayPermission catches.
     */
    public static void openMeizuSecurityCenter(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @TargetApi(23) private void requestOverlayPermission(Context context) {
        try {
            // The brand is compared in upper case, so any casing of the name matches.
            if (Build.BRAND.toUpperCase().contains("MEIZU")) {
                openMeizuSecurityCenter(context);
                ToastUtils.showTip(getContext().getString(R.string.meizu_tips));
            } else {
                Intent intent =
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // Targets this package's entry in the system overlay permission screen. It is only
                // launched when the context is an Activity, because startActivityForResult needs
                // one.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 1101);
                }
            }
        } catch (ActivityNotFoundException e) {
            // Covers both the vendor screen and the system screen being unavailable.
            LogUtils.error(TAG,"找不到权限页面");
            ToastUtils.showToast(getContext().getString(R.string.nopermission));
        }
    }

    /**
     * 刷新界面状态
     *
     */
    public void refreshState(ChapterBuyState privilege) {
        // Does nothing before bindSettings or when there are no settings data. privilege must be
        // non-null, because it supplies the enabled state of the three text-size buttons.
        if (mReaderPresenter != null) {
            final ReadSettings.SettingsData settings = mReaderPresenter.getSettingsData();
            if (settings != null) {
                textSizeAddView.setEnabled(privilege.isTextSizeAddEnabled());
                textSizeReduceView.setEnabled(privilege.isTextSizeReduceEnabled());
                textSizeDefaultView.setEnabled(privilege.isTextSizeDefaultEnabled());

                textSizeShowView.setText(String.valueOf(settings.getTextSize()));
                textSizeDefaultView.setSelected(settings.isDefaultTextSize());

                refreshFontList();

                // Resets the font list view only when scroll support has changed since
                // bindSettings or the previous refresh, then stores the new value.
                if (settings.isScrollSupported() != scrollSupported) {
                    scrollSupported = settings.isScrollSupported();
                    fontListView.reset();
                }

                PageTurningMode turningMode = PageTurningMode.getPageTurningMode(settings
                        .getPageTurningModeValue());
                updateTurnModeSelection(turningMode);

                protectView.setSelected(settings.isEyeProtectionOn());
                simpleView.setSelected(settings.isSimpleMode());
            }
        }
    }

    private void updateDefaultTextSizeState() {
        textSizeDefaultView.setSelected(mReaderPresenter.getSettingsData().isDefaultTextSize());
    }

    private void toggleEyeProtection() {
        // Reads and writes the eye-protection flag through the ReadSettings singleton, not through
        // the presenter. The flag is inverted only after the helper call, so off becomes on: the
        // event is logged, the view is selected, openProtectMode runs, and true is stored.
        boolean isOn =
                ReadSettings.getInstance(mContext).getSettingsData().isEyeProtectionOn();
        if (!isOn) {
            // 护眼模式打开
            StatisticsAgent.onEvent("ReadActivity", "wopem");
            protectView.setSelected(true);
            ProtectEyeModeHelper.openProtectMode(BaseApplication.getAppContext());
        } else {
            // 护眼模式关闭
            StatisticsAgent.onEvent("ReadActivity", "wccpem");
            protectView.setSelected(false);
            ProtectEyeModeHelper.closeProtectMode(BaseApplication.getAppContext());
        }

        ReadSettings.getInstance(mContext).getSettingsData()
                .setEyeProtectionOn(!isOn);
    }

    /**
     * Selects at most one of the five mode views; a mode that is none of these five leaves all of
     * them unselected.
     */
    private void updateTurnModeSelection(PageTurningMode pageTurningMode) {
        overModeView.setSelected(pageTurningMode == PageTurningMode.MODE_SMOOTH);
        bookModeView.setSelected(pageTurningMode == PageTurningMode.MODE_SIMULATION);
        scrollModeView.setSelected(pageTurningMode == PageTurningMode.MODE_SCROLL);
        noEffectModeView.setSelected(pageTurningMode == PageTurningMode.MODE_NO_EFFECT);
        fadeModeView.setSelected(pageTurningMode == PageTurningMode.MODE_FADE_IN_OUT);
    }

    private void changeTurnPageMode(PageTurningMode pageTurningMode) {
        if (mReaderPresenter != null) {
            mReaderPresenter.changeTurnPageMode(pageTurningMode);
        }
    }

    /**
     * 刷新字体列表，只保留类型为5的字体
     */
    public void refreshFontList() {
        // Does nothing until fontProvider is set. Only items with download state 5 are copied into
        // fontList, in provider order.
        if (fontProvider != null) {
            fontList.clear();

            List<FontItem> supportedFontList = fontProvider
                    .getFontList();
            for (FontItem fontItem : supportedFontList) {
                if (fontItem.getDownloadState() == 5) {
                    fontList.add(fontItem);
                }
            }

            // fontAdapter is null during the first call from setupListeners, because it is created
            // after that call. Afterwards the current typeface is passed in so the adapter can
            // mark the active font.
            if (fontAdapter != null) {
                Typeface currentTypeface = fontProvider.getTypeface();
                fontAdapter.setTypeface(currentTypeface);
                fontAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置菜单中各入口的点击回调
     *
     */
    interface MoreThemeListener {
        /**
         * 点击字体列表末尾的“更多”项
         */
        void onMoreThemeClicked();

        /**
         * 点击“更多”
         */
        void onMoreClicked();

        /**
         * 点击“自动阅读”
         */
        void onAutoClicked();

        void onSettingsChanged();

        void onMoreThemeDismissed();
    }

    private void onStatisticsEvent(final String event, final String act,
                                   final Map<String, String> map) {
        // Requires bindSettings to have run, since mReaderPresenter is not null-checked here.
        mReaderPresenter.onStatisticsEvent(event, act, map);
    }

}
