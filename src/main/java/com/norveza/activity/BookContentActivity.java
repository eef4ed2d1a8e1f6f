/*
 * Hosts the reading screen for one catalog item. It reads the item from saved state or the
 * launching intent, builds a DisplayHelper for display settings and a BookController that drives
 * the page view, and then serves as the listener and callback for the menu, catalog, purchase,
 * chapter-state, controller and display-helper interfaces. Nearly every callback forwards to
 * bookController or readerSettings, so initialize must create readerSettings first and
 * setupContent must create the controller before any callback arrives. The buy flow runs from the
 * buy button through login or a PurchaseView, and a broadcast receiver stays registered while
 * login is open. Lifecycle methods save the read position on pause, swap the system screen-off
 * timeout between resume and pause, and release the controller, catalog listener and catalog cache
 * on destroy.
 */
package com.norveza.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.activity.viewport.BookContentBottomView;
import com.norveza.activity.viewport.BookContentMenuView;
import com.norveza.activity.viewport.BookContentView;
import com.norveza.activity.viewport.CataLogLayout;
import com.norveza.activity.viewport.PurchaseView;
import com.norveza.activity.viewport.ServerChooseDialog;
import com.norveza.application.CataLogCache;
import com.norveza.app.NorvezaApplication;
import com.norveza.config.AppConfig;
import com.norveza.common.AppUtils;
import com.norveza.common.ReaderConstants;
import com.norveza.common.ThemeUtil;
import com.norveza.common.utils.BookUtil;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.utils.SignUtil;
import com.norveza.common.utils.ToastUtil;
import com.norveza.controllerpad.R;
import com.norveza.database.dao.impl.CataLogDao;
import com.norveza.database.model.UserInfo;
import com.norveza.reader.BookController;
import com.norveza.reader.DisplayHelper;
import com.norveza.reader.logic.ChapterState;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.reader.model.BuyInfo;
import com.norveza.reader.model.CataLogItem;
import com.norveza.reader.model.ChapterInfo;
import com.norveza.statistics.PageStatistics;

import java.lang.reflect.Field;

public class BookContentActivity extends ActivityBase implements View.OnClickListener,
    BookContentMenuView.ReaderMenuCallback, CataLogLayout.CatalogListener, PurchaseView.PurchaseListener,
    ChapterState.Listener, BookController.Listener, DisplayHelper.Listener {
    private static final String TAG = "BookContentActivity";
    
    /**登录*/
    public static final int REQUEST_LOGIN = 100;
    /**
     * Request code whose result makes onActivityResult reapply night display, page animation and
     * the bottom bar offset.
     */
    public static final int REQUEST_SETTINGS = 1001;

    /**
     * Value from readerSettings.getScreenOffTimeout meaning the reader has no timeout of its own;
     * disableScreenTimeout then writes back the system value it has just read.
     */
    private static final int INVALID_VALUE = -2;
    public static final int REQUEST_CONTENT = 1001;
    /**
     * Extra keys that buildResultIntent uses to hand the current book back to whichever screen
     * started this one.
     */
    public static final String EXTRA_BOOK_NAME = "bookname";
    public static final String EXTRA_BOOK_TYPE = "booktype";
    public static final String EXTRA_FILE_PATH = "filepath";
    public static final String EXTRA_BOOK_ID = "bookid";
    
    /**finish当前activity*/
    public static final String ACTION_FINISH_BOOK_CONTENT = "finish_book_content_activity";
    /**finish当前activity的tag*/
    public static final String TAG_FINISH_BOOK_CONTENT = "tag_finish_book_content";
    
    /**
     * Created in setupContent and null only when no CataLogItem was supplied, in which case the
     * activity finishes inside onCreate.
     */
    public BookController bookController;
    public BookContentView contentView;
    public BookContentMenuView menuView;
    public BookContentBottomView bottomView;
    /**
     * Created first in initialize; setTheme treats a null value here as the platform's own theme
     * call rather than a reader theme change.
     */
    public DisplayHelper readerSettings;
    boolean stateFlag;
    private CataLogLayout catalogLayout;
    private LinearLayout loadingLayout;
    private ImageView buyButton;
    private PurchaseView purchaseView;

    /**
     * Source address shown in the jump popup and opened in WebKitActivity when the user confirms;
     * showChapterSource copies it from the menu's source text view.
     */
    String chapterSourceUrl;

    private TextView urlText = null;

    private TextView okText = null;

    private TextView cancelText = null;
    private ImageView helpImage;

    /**
     * Rebuilt on every showJumpPopup call, and the OK and cancel handlers dismiss whichever
     * instance is current.
     */
    ServerChooseDialog jumpPopup = null;

    /**
     * Built on first use and reused by every later showAccountSafetyTips call.
     */
    ServerChooseDialog accountSafetyPopup = null;

    ServerChooseDialog tipPopup = null;

    /**
     * System screen-off timeout captured on resume and written back on pause; 0 means nothing was
     * captured, so restoreScreenTimeout leaves the setting alone.
     */
    private int savedScreenTimeout = 0;
    /**
     * Set by showPurchase to mark a purchase as pending; onInitUi then reopens the purchase view,
     * and startPurchase clears the flag before showing it.
     */
    private boolean buyInProgress = false;
    
    /**
     * Closes this screen when ACTION_FINISH_BOOK_CONTENT arrives, unless the broadcast's from
     * extra names the notification manager. It unregisters itself first, so the later unregister
     * call in onDestroy does nothing.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ACTION_FINISH_BOOK_CONTENT )) {
                        String fromWhere = intent.getStringExtra("from");
                        
                        if (!"from_notification_manager".equals(fromWhere)) {
                            unregisterFinishReceiver();
                            BookContentActivity.this.finish();
                        } 
                    }
                }
            };
    
    /**
     * Guards registration so the receiver is registered at most once and unregistered only while
     * registered, because unregisterReceiver throws for a receiver that is not registered.
     */
    private boolean receiverRegistered = false;
    
   /**
    * 通过反射设置SYSTEM_UI_FLAG_LOW_PROFILE
    */
    private void enableLowProfile() {
        // The systemUiVisibility field and the low-profile flag exist only from API 14 on, so
        // older releases skip the lookup entirely. Any lookup or access failure is logged and
        // otherwise ignored.
        if(SignUtil.getSdkInt() >= 14) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            Field fLowProfile;
            Field fFlag;

            try {
                fLowProfile = attrs.getClass().getField("systemUiVisibility");
                fFlag = android.view.View.class.getField("SYSTEM_UI_FLAG_LOW_PROFILE");

                fLowProfile.setAccessible(true);
                fFlag.setAccessible(true);

                // Only the attributes object returned by getWindow is modified here; this method
                // makes no setAttributes call afterwards.
                fLowProfile.set(attrs, fFlag.getInt("SYSTEM_UI_FLAG_LOW_PROFILE"));
            } catch (Exception e) {
                LogUtil.d(TAG, e.toString());
                e.printStackTrace();
            }
        }
    
    }
    
    private void prepareWindow() {
    }

    /**
     * 判断帮助界面是否在显示
     */
    private boolean isMenuShown(){
        // Reports whether the help overlay is visible. Key handling and orientation changes use
        // this to decide whether the overlay owns the input or needs its background swapped.
        return helpImage.isShown();
    }

    /**
     * 显示帮助界面
     */
    private void showHelpImage() {
        // The overlay appears only until the user dismisses it once, because hideHelpImage records
        // the shown flag. While it is visible, controller refresh stays off until hideHelpImage
        // turns it back on.
        if(!BookUtil.getInstance().isHelpShown()){
            bookController.setRefreshEnabled(false);
            helpImage.setVisibility(View.VISIBLE);
            helpImage.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    hideHelpImage();
                }
            });
        }
    }
    
    /**
     * 隐藏帮助界面
     */
    final void hideHelpImage(){
        // Both views must exist. A call before findViews or setupContent does nothing and leaves
        // the help flag unset, so the overlay would show again later.
        if(helpImage != null && bookController != null){ 
            helpImage.setVisibility(View.GONE);
            bookController.setRefreshEnabled(true);
            BookUtil.getInstance().setHelpShown(true);
        }
    }
    
    private void layoutBuyButton() {
        // Centres the button vertically: a screen height of 1920 and a button height of 120 give a
        // top margin of (1920-120)/2 = 900. Horizontal centring comes from the layout rule below.
        int topMargin = (readerSettings.getScreenHeight() - getResources()
            .getDimensionPixelSize(R.dimen.page_pay_button_height)) / 2;

        int width = getResources().getDimensionPixelSize(R.dimen.page_pay_button_width);
        int height = getResources().getDimensionPixelSize(R.dimen.page_pay_button_height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(0, topMargin, 0, 0);
        buyButton.setLayoutParams(params);
    }

    /**
     * Needs readerSettings to exist already, because the page view's animation mode is read from
     * it here.
     */
    private void findViews() {
        bottomView = (BookContentBottomView) findViewById(R.id.time);
        contentView = (BookContentView) findViewById(R.id.page_widget);
        contentView.setAnimationMode(readerSettings.getAnimationStyle());
        // The current theme index selects the paper colour from PAPER_COLORS; the same index
        // selects font and background colours elsewhere in this class.
        contentView.setPaperColor(ReaderConstants.PAPER_COLORS[ThemeUtil.getThemeIndex(this)]);
        menuView = (BookContentMenuView) findViewById(R.id.view_menu);
        
        buyButton = (ImageView) findViewById(R.id.bookcontent_buy_btn);
        catalogLayout = (CataLogLayout) findViewById(R.id.act_main_left_layout);
        helpImage = (ImageView) findViewById(R.id.bookcontent_help_img);
        loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
    }

    /**
     * Reads the system-wide timeout before replacing it, so restoreScreenTimeout can put the old
     * value back on pause. If the setting is missing, nothing is saved or written.
     */
    private void disableScreenTimeout() {
        try {
            savedScreenTimeout = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);
            int timeout = readerSettings.getScreenOffTimeout();
            // For example, a system value of 30000 with no reader timeout writes 30000 back
            // unchanged, while a reader timeout of 600000 replaces the system value.
            if (timeout == INVALID_VALUE) {
                timeout = savedScreenTimeout;
            }
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void restoreScreenTimeout() {
        // Zero means disableScreenTimeout never captured a value, so the system setting stays as
        // it is.
        if (savedScreenTimeout != 0) {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, savedScreenTimeout);
        }
    }

    private void showAccountSafetyTips() {
        // The popup view is inflated and bound once; its root click is routed to onClick, whose
        // switch handles only the buy button id.
        if(accountSafetyPopup == null) {
            View v = View.inflate(this, R.layout.account_safety_tips, null);
            accountSafetyPopup = new ServerChooseDialog(this, v);
            bindAccountSafetyTips(v);
            v.setOnClickListener(this);
        }
        accountSafetyPopup.show();
        PageStatistics.record("");
    }

    /**
     * Called before every login launch from onClick, so a finish broadcast sent while login is
     * open closes this screen.
     */
    private void registerFinishReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(ACTION_FINISH_BOOK_CONTENT);
            registerReceiver(finishReceiver, filter);
            receiverRegistered = true;
        }
    }

    private void unregisterFinishReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(finishReceiver);
        }
    }

    /**
     * Order matters here: readerSettings must exist before findViews, setupContent needs the
     * views, and scheduleDelayedInit and the buy-button check both need the controller that
     * setupContent creates.
     */
    private void initialize(Bundle savedInstanceState) {
        readerSettings = DisplayHelper.create(this);
        readerSettings.setListener(this);
        
        // The display mode is read from SignUtil and stored before any view is looked up, so the
        // views pick it up when they are configured.
        int mode = SignUtil.getDisplayMode(this);
        readerSettings.setDisplayMode(mode);
        prepareWindow();
        enableLowProfile();
        findViews();
        setupContent(savedInstanceState);
        if (bookController == null) {
            return; // no book: setupContent is closing the screen
        }
        scheduleDelayedInit();
        // The controller decides from the loaded book whether the buy button starts out visible.
        if(bookController.needsBuyButton()){
            setBuyButtonVisible(true);
        }
    }

    private void bindJumpPopup(View v) {
        urlText = (TextView) v.findViewById(R.id.url);
        okText = (TextView) v.findViewById(R.id.ok_tv);
        cancelText = (TextView) v.findViewById(R.id.cancel_tv);
        // chapterSourceUrl must already be set; showChapterSource copies it from the menu just
        // before the popup is built.
        urlText.setText(chapterSourceUrl);
        okText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    jumpPopup.dismiss();
                    WebKitActivity.startWithUrl(BookContentActivity.this, chapterSourceUrl);
                }
            });
        cancelText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    jumpPopup.dismiss();
                }
            });
    }

    private void scheduleDelayedInit() {
        // When the chapter state is 5 or 6, the controller's updateChapterState runs 250 ms later
        // on the application handler; other states need no deferred update.
        if ((bookController.chapterState.getState() == 6)
                || (bookController.chapterState
                        .getState() == 5)) {
            NorvezaApplication.getHandler().postDelayed(new Runnable() {

                    public void run() {
                        bookController.updateChapterState();
                    }
                }, 250);
        }
    }

    /**
     * Prefers the item that onSaveInstanceState stored under the params key, so a recreated
     * activity reopens the same book; otherwise the launching intent's params extra is used.
     */
    private void setupContent(Bundle savedInstanceState) {

        CataLogItem info = null;
        if (savedInstanceState != null) {
            info = (CataLogItem) savedInstanceState.getSerializable("params");
        } else {
            info = (CataLogItem) getIntent().getSerializableExtra("params");
        }
        // Without an item there is no book to show: a toast appears, the activity finishes, and
        // bookController stays null so initialize stops early.
        if (info == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.bookcontent_init_fail), Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }
        
        LogUtil.d("", "info.getType()=" + info.getType());
        
        // Only items of type 2 register this activity as a ChapterState listener.
        if(null != info && info.getType() == 2){
            ChapterState.register(this);
        }
        
        contentView.setCatalogLayout(catalogLayout);
        catalogLayout.setListener(this);
        
        // Night mode and the notice-bar preference come from BookUtil; fullscreen is on whenever
        // the notice bar is off.
        boolean nightMode = BookUtil.getInstance().isNightMode();
        readerSettings.setNightMode(nightMode);
        setFullscreen(!BookUtil.getInstance().isNoticeBarOn());
        
        readerSettings.setFontColor(ReaderConstants.FONT_COLORS[ThemeUtil.getThemeIndex(this)]);
        bottomView.setPageInfo(readerSettings);
        // The controller is built only after the display settings and bottom view are configured.
        // It then gets its listener, book and bottom view, and the menu and catalog are attached
        // last, just before setActive.
        bookController = new BookController(this, contentView);
        bookController.setListener(this);
        bookController.setBookInfo(info);
        bookController.setBottomView(bottomView);
        menuView.setCallback(this);
        menuView.setReaderConfig(readerSettings);
        
        bottomView.setBottomOffset(readerSettings.getColorTheme());
        
        // Theme index 8 selects the menu's night theme and the first page mode; every other index
        // selects the day theme and the second. Both branches store the chapter index back to its
        // own current value.
        if (ThemeUtil.getThemeIndex(this) == 8) {
            menuView.applyNightTheme();
            readerSettings.setChapterIndex(readerSettings.getChapterIndex());
            readerSettings.setPageMode(ReaderConstants.PAGE_MODES[0]);
        } else {
            menuView.applyDayTheme();
            readerSettings.setChapterIndex(readerSettings.getChapterIndex());
            readerSettings.setPageMode(ReaderConstants.PAGE_MODES[1]);
        }
        
        bookController.setMenuView(menuView);
        bookController.setCatalogLayout(catalogLayout);
        bookController.setActive(true);
    }

    /**
     * The bind button starts LoginActivity with request code 50. A RESULT_OK for that code makes
     * onActivityResult reload the user and show these tips again if the user is still a trial user
     * without a bound account.
     */
    private void bindAccountSafetyTips(View root) {
        root.findViewById(R.id.binding_account).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        accountSafetyPopup.dismiss();
                        Intent intent = new Intent(BookContentActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 50);
                        PageStatistics.record("");
                    }
                });
    }

    /**
     * Builds a BuyInfo from the item. The pay type comes from the item's price string: empty or
     * non-numeric text falls back to 2, so "3" gives 3 and "abc" gives 2.
     */
    private void startPurchase(CataLogItem info) {
        BuyInfo binfo = new BuyInfo();
        binfo.setBookId(info.getBookId());
        binfo.setChapterId(info.getChapterId());
        binfo.setAuthor(info.getAuthor());
        binfo.setBookName(info.getBookName());
        int type;
        try {
            type = TextUtils.isEmpty(info.getPriceString()) ? 2 :
                    Integer.parseInt(info.getPriceString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            type = 2;
        }
        binfo.setPayType(type);
        binfo.setCoverUrl(info.getCoverUrl());
        // Type 2 carries the item's source URL, type 3 an empty one, and any other type reuses the
        // author string as its source URL.
        if (binfo.getPayType() == 2) {
            binfo.setSourceUrl(info.getSourceUrl());
            PageStatistics.record("");
        } else if (binfo.getPayType() == 3) {
            binfo.setSourceUrl("");
            PageStatistics.record("");
        } else {
            binfo.setSourceUrl(binfo.getAuthor());
        }
        // The pending flag is cleared before the view opens, so onInitUi starts no second purchase
        // until showPurchase sets the flag again.
        buyInProgress = false;
        purchaseView = new PurchaseView(this, binfo, readerSettings.isLandscape(), readerSettings.isNightMode());
        purchaseView.setPurchaseListener(this);
        purchaseView.show();
    }

    /**
     * Packs the type, name, file path and id of the current book under the EXTRA_ keys for
     * finishWithResult.
     */
    private Intent buildResultIntent(CataLogItem currentInfo) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_BOOK_TYPE, currentInfo.getType());
        intent.putExtra(EXTRA_BOOK_NAME, currentInfo.getBookName());
        intent.putExtra(EXTRA_FILE_PATH, currentInfo.getFilePath());
        intent.putExtra(EXTRA_BOOK_ID, currentInfo.getBookId());
        return intent;
    }

    /**
     * Adds or clears FLAG_FULLSCREEN on the window attributes and applies them. Leaving fullscreen
     * also clears FLAG_LAYOUT_NO_LIMITS, and SignUtil.prepareSystem may run depending on
     * AppConfig.appChannel.
     */
    private void setFullscreen(boolean f) {
        boolean fullscreen = f;
        if (fullscreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
        } else {
            WindowManager.LayoutParams attrs =
                    getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if("".equals(AppConfig.appChannel)){
                SignUtil.prepareSystem(this);
            }
        }
    }
    
    @Override
    public void reloadContent() {
        bookController.reload();

    }

    @Override
    public int getCurrentPage() {
        return bookController.currentPage;
    }

    @Override
    public int getReadState() {
        return bookController.currentPage;
    }

    /**
     * Flips the stored auto-brightness flag and applies it. Auto mode, or a stored level of 0,
     * hands control back to the system; otherwise the level is a percentage, so 40 becomes 0.4f.
     */
    @Override
    public void toggleBrightness() {
        boolean selected = BookUtil.getInstance().isAutoBrightness();
        selected ^= true;
        BookUtil.getInstance().setAutoBrightness(selected);
        WindowManager.LayoutParams attrs =
                getWindow().getAttributes();
        if (selected) {
            attrs.screenBrightness =WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            int brightness = BookUtil.getInstance().getBrightnessLevel();
            if (brightness == 0) {
                attrs.screenBrightness =WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            } else {
                attrs.screenBrightness = brightness *1.0f / 100;
            }
        }
        getWindow().setAttributes(attrs);
    }

    @Override
    public void restartChapter(){
        bookController.restart();
    }

    /**
     * Re-enables the buy button that onClick disabled before opening a purchase or login; the
     * button may be null before findViews.
     */
    @Override
    public void enableBuyButton() {
        if(buyButton != null){
            buyButton.setEnabled(true);
        }
    }

    @Override
    public boolean isLocked() {
        return bookController.isPageLocked();
    }

    @Override
    public String getBookId() {
        return bookController.getBookId();
    }

    @Override
    public void checkActivityState() {
        checkFinishing();        
    }

    @Override
    public int getReaderSetting() {
        return readerSettings.getSettingValue();
    }

    @Override
    public int getPageOffset() {
        // Sums one header plus line spacing per page and adds the page view's own offset: header
        // 40, spacing 10, 3 pages and offset 12 give 50*3+12 = 162.
        int chapterHeight = readerSettings.getHeaderHeight()
            + (int) readerSettings.getLineSpacing();
        return chapterHeight * bookController.chapterState
            .getPageCount() + (int) bookController.pageView.pageOffset;
    }

    @Override
    public int getColorTheme() {
        return readerSettings.getColorTheme();
    }

    /**
     * Posts handleDelayedInit to the application handler, so the caller returns before the
     * controller runs it.
     */
    @Override
    public void runDelayedAction() {
        NorvezaApplication.getHandler().post(new Runnable() {
                public void run() {
                    bookController.handleDelayedInit();
                }
            });
    }
    
    @Override
    public void onCatalogOpened() {
        
    }
    
    @Override
    public void onRequestStart() {}

    /**
     * The menu's progress value is passed straight to the controller; jumpToProgress, not this
     * method, performs the actual seek.
     */
    @Override
    public void setProgress(float value) {
        bookController.setProgressValue(value);
    }

    /**
     * Only the buy button is handled. A pay status of "10" goes straight to login, buy state 1
     * opens the book cover and closes this screen, and buy state 2 buys the chapter when a network
     * is available. Otherwise logged-in users get a purchase view and everyone else goes to login.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bookcontent_buy_btn:
            CataLogItem info = bookController.getBookInfo();
            if ("10".equals(info.getPayStatus())) {
                registerFinishReceiver();
                LoginActivity.startNormalWithTag(BookContentActivity.this, REQUEST_LOGIN, TAG_FINISH_BOOK_CONTENT);
                return;
            }
            if (bookController.getBuyState() == 1) {
                BookCoverActivity.startBookCoverClearTop(this, info.getBookId());
                PageStatistics.record(this, "");
                finish();
                return;
            }else if (bookController.getBuyState() == 2) {
                if (!SignUtil.isNetworkAvailable(this)) {
                    ToastUtil.show(this, "");
                } else {
                    bookController.buyChapter();
                }
                return;
            }
            
            // A purchase view already on screen blocks opening a second one.
            if (purchaseView != null && purchaseView.isShowing()) {
                return;
            }
            // The button stays disabled until enableBuyButton runs, for example from
            // onActivityResult after login.
            if(buyButton != null){
                buyButton.setEnabled(false);
            }
            if (UserInfoManager.isLogin(this)) {
                startPurchase(info);
            } else {
                registerFinishReceiver();
                LoginActivity.startNormalWithTag(BookContentActivity.this, REQUEST_LOGIN, TAG_FINISH_BOOK_CONTENT);
            }
        default:
            break;
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        int screenOrientation = getResources().getConfiguration().orientation;  
        if(screenOrientation == Configuration.ORIENTATION_PORTRAIT){
            //切换为竖屏后重新计算Layout
            PageStatistics.record(this, "");
            // The help overlay's background is swapped to the drawable that matches the new
            // orientation.
            if(isMenuShown()){
                helpImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_bookcontent_help));
            }
            bookController.refreshLayout();
            menuView.showCompactSettings();
        }else if(screenOrientation == Configuration.ORIENTATION_LANDSCAPE){
            //切换为横屏后重新计算Layout
            PageStatistics.record(this, "");
            if(isMenuShown()){
                helpImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_bookcontent_help_land));
            }
            menuView.showWideSettings();
            bookController.refreshLayout();
        }
        
        readerSettings.refreshLayout();
        contentView.resetState();
        refreshContent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        initialize(savedInstanceState);
        CataLogDao.getInstance().addListener(catalogLayout);

        System.out.println("[gaopeng812]oncreate");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterFinishReceiver();
        hideLoadingState();
        
        // Releases the shared display helper; this activity must not use readerSettings after this
        // point.
        DisplayHelper.release();
        if(catalogLayout != null){
            catalogLayout.cancelLoading();
        }
        if (bookController != null) {
            bookController.release();
        }
        // 取消目录刷新注册器
        CataLogDao.getInstance().removeListener();
        // 清除目录缓存
        CataLogCache.getInstance().clear();
        
        System.out.println("[gaopeng812]ondestroy");
    }
    
    /**处理返回、音量和菜单键事件*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a key is handled here; repeats skip the block and return true,
        // which consumes them. While touch is locked, the controller refreshes its layout and
        // every key returns false.
        boolean onKeyDown = true;
        if (event.getRepeatCount() == 0) {
            //如果是锁屏状态
            if(readerSettings.isTouchLocked()){
                bookController.refreshLayout();
            	return false;
            }
            switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                // With volume paging off, the key returns false without reaching super. With it
                // on, paging happens only when touch is enabled and neither the help overlay nor
                // the menu is showing; otherwise the key falls through to super.
                if(!BookUtil.getInstance().isVolumeKeyEnabled()){
                    return false;
                }
                boolean canVolumeNext = contentView.isTouchEnabled()
                        && !isMenuShown() && menuView.getVisibility() == View.GONE;
                if (canVolumeNext) {
                    bookController.volumeNext();
                    bookController.setRefreshEnabled(true);
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if(!BookUtil.getInstance().isVolumeKeyEnabled()){
                    return false;
                }
                boolean canVolumePrev = contentView.isTouchEnabled()
                        && !isMenuShown() && menuView.getVisibility() == View.GONE;
                if (canVolumePrev) {
                    bookController.volumePrev();
                    bookController.setRefreshEnabled(true);
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_MENU: {
                // Menu dismisses the help overlay first. Otherwise it opens the controller menu
                // unless the catalog slider is open or the loading layer is showing, and in every
                // case it consumes the key.
                if(helpImage!=null&&helpImage.isShown()){
                    hideHelpImage();
                    return true;
                }

                boolean isOpenMenu = (catalogLayout.sliderLayout.isOpen()) || isLoadingShown();
                //右滑菜单和loading层打开的时候禁用menu键
                if(!isOpenMenu){ 
                    bookController.openMenu();
                }
                return true;
            }
            case KeyEvent.KEYCODE_BACK: {
                // Back dismisses the help overlay first, then lets the controller consume it; only
                // a back press neither of them handles reaches super.
                if (null != helpImage && helpImage.isShown() ) {
                    hideHelpImage();
                    return true;
                }
                
                if (bookController.handleBack()) {
                    return true;
                }
                break;
            }
            default:
                break;
            }
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    /**音量键翻页开启时拦截音量键的抬起事件*/
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While volume paging is on, volume key releases return true without reaching super. With
        // paging off, and for every other key, super decides, and repeated releases return true.
        boolean onKeyUp = true;
        if (event.getRepeatCount() == 0) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:{
                if(!BookUtil.getInstance().isVolumeKeyEnabled()){
                    onKeyUp = super.onKeyUp(keyCode, event);
                }
                break;
            }default:{
                onKeyUp = super.onKeyUp(keyCode, event);
            }

            }
        }
        return onKeyUp;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The current offset is stored into the chapter state before saveState so the saved state
        // includes it; the system screen timeout is restored afterwards.
        bookController.chapterState.setPosition(
                bookController.pageView.getCurrentOffset());
        bookController.saveState();
        restoreScreenTimeout();

        System.out.println("[gaopeng812]onpause");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        bookController.onPostCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        disableScreenTimeout();
        bookController.onResume();
        bookController.onStart();
        
        if (menuView.getVisibility() == View.GONE) {
            boolean nightMode = BookUtil.getInstance().isNightMode();
            readerSettings.setNightMode(nightMode);
            setFullscreen(!BookUtil.getInstance().isNoticeBarOn());
        }
        
        // The bottom offset follows the colour theme, and brightness is reloaded from the value
        // BookUtil saved.
        bottomView.setBottomOffset(readerSettings.getColorTheme());
        readerSettings.setBrightnessLevel(BookUtil.getInstance().getSavedBrightness());
        System.out.println("[gaopeng812]onresume");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current book under params, the key setupContent reads back when the activity
        // is recreated.
        outState.putSerializable("params", bookController.getBookInfo());
        System.out.println("[gaopeng812]onsaveinstancestate");
    }

    @Override
    public void previousChapter() {
        bookController.prevPage();
    }

    @Override
    public void nextChapter() {
        bookController.nextPage();
    }

    @Override
    public void showCatalog() {
        // The catalog opens 250 ms after the request, on the application handler.
        NorvezaApplication.getHandler().postDelayed(new Runnable(){
            public void run(){
                catalogLayout.openCatalog();
            }
         }, 250);
    }

    @Override
    public void showCover() {
        // Opens a web page whose address AppUtils builds from the current book id and chapter id.
        WebKitActivity.startWithUrl(this, AppUtils.buildUrl(bookController.getBookInfo().getBookId(),
                bookController.getBookInfo().getChapterId(), this));
    }

    @Override
    public void openBookmarks() {
    }

    @Override
    public void goBack() {
        finish();
        PageStatistics.record("");
    }

    @Override
    public void showChapterSource() {
        TextView chapterSourceUrlTV = ((TextView) findViewById(R.id.tv_menutop_chaptersrc_url));
        String chapterSourceText = chapterSourceUrlTV.getText().toString();
        chapterSourceUrl = chapterSourceText;

        //打开“访问来源页面”气泡
        showJumpPopup();
    }

    @Override
    public int getBrightness() {
        return BookUtil.getInstance().getBrightnessLevel();
    }

    @Override
    public boolean isAutoBrightness() {
        return BookUtil.getInstance().isAutoBrightness();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void refreshContent() {
        bookController.clearSelection();
        reloadContent();
        bottomView.refresh();
        contentView.refreshSize();
        bookController.setRefreshing(false);
        if(buyButton != null && buyButton.isShown()){
            layoutBuyButton();
        }
    }

    @Override
    public void finishWithResult(CataLogItem data) {
        if (data != null) {
            setResult(RESULT_OK, buildResultIntent(data));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void runOnUi(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    public void setMenuVisible(boolean visible) {
        bookController.setRefreshEnabled(true);
    }

    @Override
    public void onCatalogClosed() {
        menuView.applyThemeBackground();
    }

    @Override
    public boolean isContentReady() {
        return bookController.isBookLoaded();
    }

    @Override
    public boolean isChapterReady() {
        return bookController.canOpenCatalog();
    }

    @Override
    public int getBookType() {
        return bookController.getPageType();
    }

    @Override
    public void setCatalogMode(boolean isChange) {
        // Refresh stays off while the catalog mode is changing and comes back on when it is not.
        bookController.setRefreshEnabled(!isChange);
    }

    @Override
    public void setMoreSettingOpened(boolean b) {
    }

    @Override
    public void refreshMenu() {
        refreshContent();
    }

    @Override
    public boolean isFullScreen() {
        return !BookUtil.getInstance().isNoticeBarOn();
    }

    @Override
    public int getLockState() {
        // Maps the controller's page lock onto 1 for locked and 0 for unlocked.
        return isLocked() ? 1 : 0;
    }

    @Override
    public boolean isJumping() {
        return false;
    }

    @Override
    public void loadChapter(ChapterInfo rule, boolean reset) {
        bookController.loadChapter(rule, reset);
    }

    @Override
    public float getReadProgress() {
        return bookController.getProgress();
    }

    @Override
    public void onLayoutChanged() {
        boolean readerLandscape = !readerSettings.isLandscape();
        if (readerLandscape) {
            readerSettings.setLandscape(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            readerSettings.setLandscape(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void showToastResource(int resId) {
        ToastUtil.show(this, getString(resId));
    }
    
    @Override
    public void showMessage(String title, final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                ToastUtil.show(BookContentActivity.this, text);
            }
        });
    }

    /**
     * Showing chrome paints the bottom view: theme 1 uses a drawable chosen by night mode, and
     * other themes a colour from BACKGROUND_COLORS. It then fills in the title and page text,
     * blocks page turns and hides the buy button. Hiding chrome clears the background and texts
     * and allows page turns again.
     */
    public void setChromeVisible(boolean visible, boolean showStatus) {
        if (visible) {
            int styleIndex = ThemeUtil.getThemeIndex(BookContentActivity.this);
            if(styleIndex == 1){
                findViewById(R.id.time).setBackgroundColor(0);
                if(readerSettings.isNightMode()){
                	findViewById(R.id.time).setBackgroundResource(R.drawable.ptheme1_background);
                } else {
                	findViewById(R.id.time).setBackgroundResource(R.drawable.ptheme1_background1);
                }
            } else {
                findViewById(R.id.time).setBackgroundDrawable(null);
                findViewById(R.id.time).setBackgroundColor(ReaderConstants.BACKGROUND_COLORS[styleIndex]);
            }
            
            bottomView.setTexts(bookController.chapterState
                    .getTitle(),
                    "", bookController.chapterState.getPageText());
            contentView.setPageTurnAllowed(false);
            setBuyButtonVisible(false);
            menuView.hideHelpImage();
        } else {
            findViewById(R.id.time).setBackgroundDrawable(null);
            findViewById(R.id.time).setBackgroundColor(0);
            bottomView.setTexts("", "", "");
            contentView.setPageTurnAllowed(true);
            menuView.resetStatusBar(showStatus);
        }
    }

    @Override
    public int getPageType() {
        return bookController.getPageType();
    }

    @Override
    public void onRequestEnd() {}

    @Override
    public void jumpToProgress(float value) {
        if(menuView.isProgressShown()){
            bookController.seekTo(value);
        }
    }

    @Override
    public void setChapterSource(String fromSource) {
        String chapterSourceText = "";
        if (TextUtils.isEmpty(fromSource)) {
        } else {
            chapterSourceText += fromSource;
        }
        ((TextView) findViewById(R.id.tv_menutop_chaptersrc_url)).setText(chapterSourceText);
    }

    //当前页是否处在loading层之下
    public boolean isLoadingShown() {
        return loadingLayout.isShown();
    }

    /**
     * Showing themes the loading layer like the bottom bar, blocks touch and lets orientation
     * follow the sensor. The animation restart is posted to the view's queue. Hiding stops the
     * animation, re-enables touch, offers the help overlay and returns orientation to the user's
     * choice.
     */
    public void setLoadingVisible(boolean visible) {
        ImageView animationView = (ImageView) findViewById(R.id.iv_loading);
        final AnimationDrawable animation = (AnimationDrawable) animationView.getBackground();
        if (visible) {
            int styleIndex = ThemeUtil.getThemeIndex(BookContentActivity.this);
            if(styleIndex == 1){
            	if(readerSettings.isNightMode()){
                	loadingLayout.setBackgroundResource(R.drawable.ptheme1_background);
                } else {
                	loadingLayout.setBackgroundResource(R.drawable.ptheme1_background1);
                }
            } else {
                loadingLayout.setBackgroundDrawable(null);
                loadingLayout.setBackgroundColor(ReaderConstants.BACKGROUND_COLORS[styleIndex]);
            }
            ((TextView)findViewById(R.id.tv_loading)).setTextColor(ReaderConstants.FONT_COLORS[styleIndex]);
            
            loadingLayout.setVisibility(View.VISIBLE);
            animationView.post(new Runnable() {
                public void run() {
                    animation.stop();  
                    animation.start();  
                }
            });
            contentView.setTouchEnabled(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            loadingLayout.setVisibility(View.GONE);
            animation.stop();
            contentView.setTouchEnabled(true);
            showHelpImage();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    @Override
    public void showDialogOnUi(final boolean premium, final boolean exists) {
        runOnUiThread(new Runnable() {
                public void run() {
                    if (exists) {
                        if (premium) {
                            showPurchase(true);
                        } else {
                            showAccountSafetyTips();
                        }
                    } else {
                        finish();
                    }
                }
            });
    }

    public void showBuyingState() {
        // Blocks touch and shows a buying message in the bottom bar until hideLoadingState clears
        // it.
        int styleIndex = ThemeUtil.getThemeIndex(BookContentActivity.this);
        findViewById(R.id.time).setBackgroundColor(ReaderConstants.BACKGROUND_COLORS[styleIndex]);
        bottomView.setTexts(bookController.chapterState.getTitle(), 
                "正在购买，请稍后...", bookController.chapterState.getPageText());
        contentView.setTouchEnabled(false);
    }

    @Override
    public void setTheme(int value) {
        if (readerSettings == null) {
            // Activity's own setTheme(resid), called while the window is attached
            super.setTheme(value);
            return;
        }
        // Once initialize has run, the value is treated as a reader theme and handed to
        // applyTheme.
        applyTheme(value);
    }

    public void applyTheme(int value) {
        
        // The font colour follows the activity theme index, while the controller applies the
        // passed style value.
        int styleIndex = ThemeUtil.getThemeIndex(BookContentActivity.this);
        readerSettings.setFontColor(ReaderConstants.FONT_COLORS[styleIndex]);
        bookController.applyThemeStyle(value);
    }

    @Override
    public void openWebPage(String url) {
        WebKitActivity.startWithUrl(this, url);
    }

    public void showPurchase(boolean refresh) {
        // Marks a purchase as pending even when no purchase view exists yet, so onInitUi opens one
        // later.
        buyInProgress = true;
        if (purchaseView != null) {
            checkFinishing();
            purchaseView.refresh(refresh);
        }
    }

    public void hideLoadingState() {
        // Clears the bottom bar's background and texts and unblocks touch, undoing
        // showBuyingState.
        findViewById(R.id.time).setBackgroundColor(0);
        bottomView.setTexts("", "", "");
        contentView.setTouchEnabled(true);
        
    }

    @Override
    public void setScreenBrightness(int value) {
        WindowManager.LayoutParams attrs =
                getWindow().getAttributes();
        if(BookUtil.getInstance().isAutoBrightness()){
            attrs.screenBrightness =WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }else{
            if (value == 0) {
                attrs.screenBrightness =WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            } else {
                attrs.screenBrightness = value *1.0f / 100;
            }
        }
        BookUtil.getInstance().setBrightnessLevel(value);
        getWindow().setAttributes(attrs);
    }

    @Override
    public int getStatusBarHeight() {
        return SignUtil.getDefaultValue();
    }

    @Override
    public void setMenuOnUi(final boolean visible) {
        runOnUiThread(new Runnable() {
                public void run() {
                    setMenuVisible(visible);
                }
            });
    }

    @Override
    public void setLoadingOnUi(final boolean value) {
        runOnUiThread(new Runnable() {
                public void run() {
                    setLoadingVisible(value);
                }
            });
    }

    @Override
    public void setPageOnUi(final boolean forward) {
        // Forward turns to the next page; backward turns to the previous page through the page
        // view.
        runOnUiThread(new Runnable() {
                public void run() {
                    if (forward) {
                        contentView.turnToNextPage();
                    } else {
                        contentView.turnToPrevPage(true);
                    }
                }
            });
    }

    @Override
    public void setPopupOnUi(final boolean premium) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (premium) {
                    showPurchase(true);
                } else {
                    showAccountSafetyTips();
                }
            }
        });
    }

    /**
     * 按阅读设置选择横竖屏、夜间布局，显示“访问来源页面”气泡
     */
    public void showJumpPopup() {
        View.inflate(this, R.layout.view_jump_from_resource, null);
        // The layout is chosen from landscape and night mode. The popup is bound at once but shown
        // 600 ms later through the application handler.
        View popupView;
        if (readerSettings.isLandscape()) {
            if (readerSettings.isNightMode()) {
                popupView = View.inflate(this, R.layout.view_jump_from_resource_horrizion_night, null);
            } else {
                popupView = View.inflate(this, R.layout.view_jump_from_resource_horrizion, null);
            }
        } else if (readerSettings.isNightMode()) {
            popupView = View.inflate(this, R.layout.view_jump_from_resource_night, null);
        } else {
            popupView = View.inflate(this, R.layout.view_jump_from_resource, null);
        }
        jumpPopup = new ServerChooseDialog(this, popupView);
        bindJumpPopup(popupView);
        NorvezaApplication.getHandler().postDelayed(new Runnable() {
            public void run() {
                jumpPopup.show();
            }
        }, 600);
    }

    public void onInitUi() {
        // Reopens the purchase view for the current book only if showPurchase left a purchase
        // pending.
        runOnUiThread(new Runnable() {
                public void run() {
                    if (buyInProgress) {
                        startPurchase(bookController.getBookInfo());                    
                    }
                }
            });
    }

    /**
     * Needs buyButton from findViews. Showing the button positions it before attaching the click
     * listener that onClick handles.
     */
    public void setBuyButtonVisible(boolean visible){
        if(visible){
            buyButton.setVisibility(View.VISIBLE);
            layoutBuyButton();
            buyButton.setOnClickListener(this);                
        } else {
            buyButton.setVisibility(View.GONE);
        }        
    }
    
    @Override
    public void setNeedRefresh(boolean refresh) {
        bookController.setRefreshEnabled(refresh);
    }
    
    public void checkFinishing(){
        if(isFinishing()){
        }
    }

    @Override
    public void setNightDisplay(boolean night) {
        if (night) {
            readerSettings.setBrightnessValue(0);            
        } else {
            readerSettings.setBrightnessValue(SignUtil.getDefaultValue());            
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // After login the buy button is shown and re-enabled whatever the result code. Returning
        // from settings reapplies night display, animation and bottom offset, and wraps
        // setInteractive(false) between setting the page view busy and clearing it. Request 50
        // with RESULT_OK reloads the user and shows the safety tips if the account is still
        // unbound.
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("2", "requestCode="+requestCode+",resultCode="+resultCode);
        if(requestCode == REQUEST_LOGIN){//REQUEST_LOGIN:100
                setBuyButtonVisible(true);
                enableBuyButton();
                
        }else if(requestCode == REQUEST_SETTINGS){
            setNightDisplay(BookUtil.getInstance().isNightMode());
            contentView.setAnimationMode(readerSettings.getAnimationStyle());
            bottomView.setBottomOffset(getColorTheme());
            bookController.pageView.setBusy(true);
            bookController.setInteractive(false);
            bookController.pageView.setBusy(false);
        }else if(requestCode == 50 && resultCode == RESULT_OK){
            UserInfo userInfo = UserInfoManager.getUserInfo(this, true);
            if (!UserInfoManager.isTrialUser(userInfo) && !UserInfoManager.isBoundAccount(userInfo)) {
                showAccountSafetyTips();
            }
        }
    }
}
