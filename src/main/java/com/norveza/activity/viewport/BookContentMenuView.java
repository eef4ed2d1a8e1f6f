/*
 * Drives the reader's overlay menu, a FrameLayout that turns taps and seek-bar drags into calls on
 * ReaderMenuCallback and changes to DisplayHelper and BookUtil. Call setCallback first and then
 * setReaderConfig, which inflates the layout, binds every child and makes this view their
 * listener. animateMenu shows either the top/bottom menu or the settings panel (menuMode) and
 * posts delayed messages on menuHandler for hiding. Jump-bar releases go through
 * applySeekBarProgress, which keeps currentProgress and previousProgress so the jump-back button
 * can swap the last two positions. Chapter buttons run the callback on a PageTurnThread, and the
 * bars are then updated by posting to them.
 */
package com.norveza.activity.viewport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norveza.activity.BookContentMoreSetActivity;
import com.norveza.android.ui.DefineSeekBar;
import com.norveza.activity.adapter.ThemeAdapter;
import com.norveza.common.ReaderConstants;
import com.norveza.common.ThemeUtil;
import com.norveza.common.utils.BookUtil;
import com.norveza.common.utils.SignUtil;
import com.norveza.common.utils.ToastUtil;
import com.norveza.controllerpad.R;
import com.norveza.reader.DisplayHelper;
import com.norveza.reader.logic.ChapterState;
import com.norveza.statistics.PageStatistics;

// 阅读页面的菜单视图
public class BookContentMenuView extends FrameLayout 
          implements View.OnClickListener, AdapterView.OnItemClickListener, 
          SeekBar.OnSeekBarChangeListener, HorizontialListView.ScrollListener{

    /**
     * Menu ids passed to animateMenu as menuFlag and mode: 0 shows the top and bottom bars, 1
     * shows the settings panel (bottom2Layout), and 8 selects the dismiss path. showMenuLayout
     * compares against the literals 0 and 1, so these values must stay in step with it.
     */
    private static final int MENU_VIEW_TOP_BOTTOM = 0;      
    private static final int MENU_VIEW_JUMP_LIGHT = 1; 
    private static final int MENU_VIEW_DISMISS = 8;      

    /**
     * Which menu layout is current. onClick sets it to MENU_VIEW_JUMP_LIGHT when settings open,
     * and every dismiss passes it to animateMenu so the matching out-animation runs; being public
     * it can also be set from outside the class.
     */
    public int menuMode;
    /**
     * Tick count given to both jump bars in bindViews. animateMenu clamps the read progress to
     * jumpSeekBar.getMax(), which equals this value.
     */
    private static final int PROGRESS_MAXPROGRESS = 1000;
    
    // 跳回按钮
    private ImageView jumpBackButton;
    // 转页线程
    private PageTurnThread pageTurnThread;
    /**
     * Only stored by setAnimating and returned by isAnimating; no code in this class reads it to
     * block input.
     */
    private boolean isAnimating;
    /**
     * Milliseconds used both as the duration of slideTopOut on dismiss and as the delay before the
     * hiddenMode message is delivered, so the message arrives as the animation ends.
     */
    private long animDuration = 200;
    
    private View topBackView;
    
    private View topCoverView;
    
    private TextView chapterSrcUrlView;

    private LinearLayout bottomMenu;
    private LinearLayout bottomProgressMenu;
    private LinearLayout bottomBottomMenu;
    private LinearLayout topMenuLayout;

    private HorizontialListView themeGallery;
    private ThemeAdapter themeAdapter;
    private LinearLayout bottom2Layout;
    private RelativeLayout themeLayout0;
    private RelativeLayout themeLayout1;
    private RelativeLayout themeLayout2;
    private RelativeLayout themeLayout3;
    private RelativeLayout themeLayout4;
    private RelativeLayout themeLayout5;
    private RelativeLayout themeLayout6;
    private RelativeLayout themeLayout7;
    private ImageView themeIcon0;
    private ImageView themeIcon1;
    private ImageView themeIcon2;
    private ImageView themeIcon3;
    private ImageView themeIcon4;
    private ImageView themeIcon5;
    private ImageView themeIcon6;
    private ImageView themeIcon7;
    private ImageView themeBg0;
    private ImageView themeBg1;
    private ImageView themeBg2;
    private ImageView themeBg3;
    private ImageView themeBg4;
    private ImageView themeBg5;
    private ImageView themeBg6;
    private ImageView themeBg7;
    private ImageView style1Image;
    private ImageView style2Image;
    private ImageView style3Image;
    private ImageView lightSystemImage;
    private TextView defaultStyleText;
    private ImageView lightSmallImage;
    private ImageView lightBigImage;
    private ImageView textSizeAddImage;
    private ImageView textSizeReduceImage;
    private ImageView preChapterImage;
    private ImageView nextChapterImage;
    
    private Animation slideBottomIn;
    private Animation slideBottomOut;
    private Animation slideTopIn;
    private Animation slideTopOut;
    
    private final int chapterMode = 2;

    // 屏幕亮度调节条
    private SeekBar lightBarDay;
    private SeekBar lightBarNight;
    // 和Reader交互的回调接口
    ReaderMenuCallback callback;
    // 阅读配置信息
    DisplayHelper readerConfig;
    // 阅读页面所在的Activity
    Activity activity;
    
    
    /**
     * Message code (what) for the delayed hide on menuHandler. Showing the menu cancels it, and a
     * dismiss is ignored while one is already queued.
     */
    private final int hiddenMode = 0;
    boolean autoHideEnabled = true;
    // 菜单消息Handler
    private Handler menuHandler = new MenuHandler(this);
    
    // 拖动栏进度条
    DefineSeekBar jumpSeekBar;
    DefineSeekBar jumpSeekBarNight;
    // 当前阅读进度
    private float currentProgress;
    // 上一次阅读进度
    private float previousProgress; 
    // 阅读进度提示文字
    private TextView hint1Text;
    private TextView hint2Text;
    
    /**
     * Set by markStatusBarPending and cleared by resetStatusBar. updateStatusBarColor repaints the
     * activity's time view only while it is true.
     */
    boolean statusBarPending;
    // 是否第一次拖动
    private boolean firstJump = true;
    private boolean jumpBackToggle = true;
    
    
    // 夜间模式的Dialog
    NightModeDialog nightDialog = null;
    // 设置亮度的seekbar
    SeekBar lightChangeSeekBar = null;
    // 不再提醒checkbox
    CheckBox noWarnCheckBox = null;
    // 夜间模式的确定按钮
    private TextView lightOkText = null;
    
    // 调整字体的步进值
    int textSizeChange;

    private TextView nightModeText;
    private TextView settingText;
    private TextView catalogueText;

    public BookContentMenuView(Context context) {
        this(context, null);
    }

    public BookContentMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookContentMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context is cast to Activity, so creating this view from any other context throws
        // ClassCastException. The window, resources and startActivityForResult all go through this
        // field. No layout is inflated here; that happens in setReaderConfig.
        activity = (Activity) context;
    }

    /**
     * 初始化界面，把子view添加到FrameLayout中
     */
    private void inflateView() {
        // The view starts hidden, and only the show path of animateMenu makes it visible. The
        // layout is inflated with this view as root, so its children attach to this FrameLayout
        // and bindViews can find them with findViewById.
        setVisibility(View.GONE);
        LayoutInflater
                .from(activity)
                .inflate(R.layout.view_bookcontent_menu, this);

        bindViews();
    }

    /**
     * 关联相关的view
     */
    private void bindViews() {
        // Looks up every child by id; an id missing from view_bookcontent_menu leaves its field
        // null until its first use fails. readerConfig must already be set, because the adapter
        // setup below reads night mode and the theme position.
        bottomMenu = (LinearLayout) findViewById(R.id.menu_bottom);
        bottomProgressMenu = (LinearLayout) findViewById(R.id.menu_bottom_progress);
        bottomBottomMenu = (LinearLayout) findViewById(R.id.menu_bottom_bottom);
        topMenuLayout = (LinearLayout) findViewById(R.id.bookcontent_menu_top_lin);

        bottom2Layout = (LinearLayout)findViewById(R.id.bookcontent_menu_bottom2);        
        jumpSeekBar = (DefineSeekBar) findViewById(R.id.bookcontent_menu_jump_seekbar);
        // Both bars share the same scale, so one progress value can be applied to either. Only one
        // of them is visible at a time, chosen by applyNightTheme or applyDayTheme.
        jumpSeekBar.setMax(PROGRESS_MAXPROGRESS);
        jumpSeekBarNight = (DefineSeekBar) findViewById(R.id.bookcontent_menu_jump_seekbar_night);
        jumpSeekBarNight.setMax(PROGRESS_MAXPROGRESS);
        hint1Text = (TextView) findViewById(R.id.bookcontent_menu_hint1_tv);
        hint2Text = (TextView)findViewById(R.id.bookcontent_menu_hint2_tv);
        
        jumpBackButton = (ImageView) findViewById(R.id.btn_menu_jump_back_img);
        jumpBackButton.setOnClickListener(this);
        
        lightBarDay = (SeekBar) findViewById(R.id.bookcontent_menu_jump_lightbar);
        lightBarNight = (SeekBar) findViewById(R.id.bookcontent_menu_jump_lightbar_night);
        
        themeGallery = (HorizontialListView) findViewById(R.id.bookcontent_menu_gallery);
        lightSystemImage = (ImageView) findViewById(R.id.bookcontent_menu_lightsystem);

        lightSmallImage = (ImageView) findViewById(R.id.light_small);
        lightBigImage = (ImageView) findViewById(R.id.light_big);
        textSizeAddImage = (ImageView) findViewById(R.id.bookcontent_menu_textsize_add);
        textSizeReduceImage = (ImageView) findViewById(R.id.bookcontent_menu_textsize_reduce);
        preChapterImage = (ImageView) findViewById(R.id.bookcontent_menu_prechapter);
        nextChapterImage = (ImageView)findViewById(R.id.bookcontent_menu_nextchapter);
        
        themeLayout0  = (RelativeLayout) findViewById(R.id.layout_theme0);
        themeLayout1  = (RelativeLayout) findViewById(R.id.layout_theme1);
        themeLayout2  = (RelativeLayout) findViewById(R.id.layout_theme2);
        themeLayout3  = (RelativeLayout) findViewById(R.id.layout_theme3);
        themeLayout4  = (RelativeLayout) findViewById(R.id.layout_theme4);
        themeLayout5  = (RelativeLayout) findViewById(R.id.layout_theme5);
        themeLayout6  = (RelativeLayout) findViewById(R.id.layout_theme6);
        themeLayout7  = (RelativeLayout) findViewById(R.id.layout_theme7);
        
        themeIcon0  = (ImageView) findViewById(R.id.theme0);
        themeIcon1  = (ImageView) findViewById(R.id.theme1);
        themeIcon2  = (ImageView) findViewById(R.id.theme2);
        themeIcon3  = (ImageView) findViewById(R.id.theme3);
        themeIcon4  = (ImageView) findViewById(R.id.theme4);
        themeIcon5  = (ImageView) findViewById(R.id.theme5);
        themeIcon6  = (ImageView) findViewById(R.id.theme6);
        themeIcon7  = (ImageView) findViewById(R.id.theme7);
        
        themeBg0  = (ImageView) findViewById(R.id.bg_theme0);
        themeBg1  = (ImageView) findViewById(R.id.bg_theme1);
        themeBg2  = (ImageView) findViewById(R.id.bg_theme2);
        themeBg3  = (ImageView) findViewById(R.id.bg_theme3);
        themeBg4  = (ImageView) findViewById(R.id.bg_theme4);
        themeBg5  = (ImageView) findViewById(R.id.bg_theme5);
        themeBg6  = (ImageView) findViewById(R.id.bg_theme6);
        themeBg7  = (ImageView) findViewById(R.id.bg_theme7);


        defaultStyleText = (TextView) findViewById(R.id.style_default);
        style1Image = (ImageView) findViewById(R.id.style_1);
        style2Image = (ImageView) findViewById(R.id.style_2);
        style3Image = (ImageView) findViewById(R.id.style_3);
        

        // The theme gallery's adapter receives this view and readerConfig. It starts in the
        // current night or day state and selects the saved theme position, and item taps come back
        // to onItemClick.
        themeAdapter = new ThemeAdapter(activity, readerConfig, this);
        if (readerConfig.isNightMode()) {
            themeAdapter.setNightMode(true);
        } else {
            themeAdapter.setNightMode(false);
        }
        themeGallery.setListAdapter(themeAdapter);
        themeGallery.setOnItemClickListener(this);
        themeGallery.setSelection(readerConfig.getThemePosition());

        nightModeText = (TextView) findViewById(R.id.bookcontent_menu_nightmode_tv);
        settingText = (TextView) findViewById(R.id.bc_menu_b1_setting_tv);
        catalogueText = (TextView)findViewById(R.id.bc_menu_b1_catalogue_tv);
        
        topBackView = findViewById(R.id.bookcontent_menu_top_back_view);
        
        topCoverView = findViewById(R.id.bookcontent_menu_top_cover_view);
        
        chapterSrcUrlView = (TextView) findViewById(R.id.tv_menutop_chaptersrc_url);
        
    }
    
    

    /**
     * Greys the jump-back button with the day or night "default" image and disables it;
     * enableJumpBack below restores the "left" image and the click. Chapter switches,
     * markStatusBarPending and both theme repaints (through updateJumpBackImage(false, false)) all
     * end here.
     */
    private void disableJumpBack() {
        jumpBackButton.setEnabled(false);
        if (readerConfig.isNightMode()){
            jumpBackButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_menu_jumb_back_night_default));
        } else {
            jumpBackButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_menu_jumb_back_default));
        }
    }

    private void enableJumpBack() {
        jumpBackButton.setEnabled(true);
        if (readerConfig.isNightMode()){
            jumpBackButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_menu_jump_back_night_left));
        } else {
            jumpBackButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_menu_jump_back_left));
        }
    }  
    
    
    /**
     * Each call starts a new Thread running ProgressSaveRunnable with the given value, so the UI
     * thread does not wait. Rapid jumps start one thread each, and nothing orders them against
     * each other. A statistics event is logged as well.
     */
    private void saveProgressAsync(final float progress) {
        new Thread(new ProgressSaveRunnable(this, progress)).start();
        PageStatistics.onEvent(activity, "");
    }    
    
    
    
   
    /**
     * Wires the night dialog's brightness bar, no-warn checkbox and OK text to listener objects
     * that hold this view. It must run after the dialog layout is inflated and before
     * showNightModeDialog sets the bar's progress, since that reads lightChangeSeekBar.
     */
    private void bindNightDialog(View nightModeDialogView) {
        lightChangeSeekBar = (SeekBar) nightModeDialogView.findViewById(R.id.light_change_seekbar);
        noWarnCheckBox = (CheckBox) nightModeDialogView.findViewById(R.id.light_change_nowarn_checkbox);
        lightOkText = (TextView) nightModeDialogView.findViewById(R.id.light_change_ok_tv);
        noWarnCheckBox.setOnClickListener(new LightCheckListener(this));
        lightOkText.setOnClickListener(new LightOkListener(this));
        lightChangeSeekBar.setOnSeekBarChangeListener(new LightSeekListener(this));
    }    

    
    private void applySeekBarProgress(SeekBar seekBar) {
        // Runs when a finger leaves a seek bar. For a jump bar it queues message 2 after 2000 ms
        // (hideProgress and showProgress remove it), jumps to and saves the released value, and
        // records the move. Example: the menu opens at 0.25, giving previousProgress=0.25 and
        // currentProgress=-1. Releasing at 0.6 jumps, sets currentProgress=0.6, keeps
        // previousProgress=0.25 and enables jump-back. A later release at 0.8 sets
        // previousProgress=0.6 and currentProgress=0.8.
        switch (seekBar.getId()) {
            case R.id.bookcontent_menu_jump_seekbar:
            case R.id.bookcontent_menu_jump_seekbar_night:{
                menuHandler.sendEmptyMessageDelayed(2, 2000);
                if (callback != null) {
                    float newProgress = ((DefineSeekBar) seekBar).getFloatProgress();
                    // The first release after the pop-up was hidden also greys jump-back when the
                    // value did not change. Later releases at an unchanged value leave the button
                    // as it is.
                    if (firstJump) {
                        if (currentProgress != newProgress) {
                            callback.jumpToProgress(newProgress);
                            saveProgressAsync(newProgress);
                            enableJumpBack();
                            // 记录新旧阅读进度
                            if (currentProgress < 0) {
                                // 当前阅读进度
                                currentProgress = newProgress;
                            } else {
                                // 当前阅读进度
                                previousProgress = currentProgress;
                                currentProgress = newProgress;
                            }
                        } else {
                            disableJumpBack();
                        }
                        firstJump = false;
                    } else {
                        if (newProgress != currentProgress) {
                            callback.jumpToProgress(newProgress);
                            saveProgressAsync(newProgress);
                            enableJumpBack();
                            // 记录新旧阅读进度
                            if (currentProgress < 0) {
                                // 当前阅读进度
                                currentProgress = newProgress;
                            } else {
                                // 当前阅读进度
                                previousProgress = currentProgress;
                                currentProgress = newProgress;
                            }
                        }
                    }
                }
                break;
            }
            // Brightness bars only log an event on release; the brightness itself is applied on
            // every change in onProgressChanged.
            case R.id.bookcontent_menu_jump_lightbar:
            case R.id.bookcontent_menu_jump_lightbar_night: {
                PageStatistics.onEvent(activity, "");
                break;
            }
        }
    }    
    
    /**
     * With showJumpBack false it disables the button, whatever jumpBack says. With true it only
     * swaps the image to "left" (jumpBack) or "right" and leaves the enabled state alone. Both
     * theme repaints call it with false, false.
     */
    private void updateJumpBackImage(boolean showJumpBack, boolean jumpBack) {
        if (readerConfig.isNightMode()) {
            if (showJumpBack) {
                if (jumpBack){
                    jumpBackButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_menu_jump_back_night_left));
                } else {
                    jumpBackButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_menu_jump_back_night_right));
                }
            } else {
                disableJumpBack();
            }
        } else {
            if (showJumpBack) {
                if (jumpBack) {
                    jumpBackButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_menu_jump_back_left));
                } else {
                    jumpBackButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_menu_jump_back_right));
                }         
            } else {
                disableJumpBack();
            }            
        }           
    }    

    // 更新阅读进度文本
    private void updateProgressHint(float progressWithEncry) {
        // Scales a 0..1 progress to a percentage with ReaderConstants.PERCENT_FORMAT. Example:
        // 1.0f becomes 100.0f, and if the format yields "100.0" it is cut to "100", giving "100%".
        // Book types 6 and 7 show only the percentage. Every other type gets the
        // bookcontentmenu_per_toast string, two spaces, then the percentage; types 1, 8 and 2 also
        // require a jump-bar max above zero. callback must be set.
        int pageMode = callback.getBookType();
        String progressString = ReaderConstants.PERCENT_FORMAT.format(progressWithEncry * 100.0F);
        
        // 如果进度满格，则显示100% 
        if (progressString.equals("100.0")) {
            progressString = "100";
        }        

        if (!(pageMode == 1 || pageMode == 8 
                || pageMode == 2)) {
            if (pageMode == 6
                    || pageMode == 7) {
                hint1Text.setText(progressString + "%");
            } else {
                hint1Text.setText(getResources().getString(R.string.bookcontentmenu_per_toast) 
                        + "  " + progressString+ "%");
            }
        } else {
            if (jumpSeekBar.getMax() > 0) {
                hint1Text.setText(getResources().getString(R.string.bookcontentmenu_per_toast) 
                        + "  " + progressString+ "%");
            }
        }        
    }    
    
    private String formatProgress(float progress) {
        // Returns the formatted percentage followed by "%", with "100.0" shortened to "100"; every
        // book-type branch builds this same string. updateProgressText puts it in hint2Text.
        String result = "";
        int pageMode = callback.getBookType();
        String progressString = ReaderConstants.PERCENT_FORMAT.format(progress * 100.0F);
        
        // 如果进度满格，则显示100% 
        if (progressString.equals("100.0")) {
            progressString = "100";
        }        
        
        if (pageMode == 1
                || pageMode == 8 || pageMode == 2) {
            result = progressString + "%";
        } else {
            if (pageMode == 6
                    || pageMode == 7) {
                result = progressString + "%";
            } else {
                result = progressString + "%";
            }
        }
        return result;
    }
    
    
    private void setMenuButtonsEnabled(boolean enabled) {
        // Enables or disables the night-mode, catalog and setting buttons together. A catalog tap
        // turns them off before the catalog opens, and the show path of animateMenu turns them
        // back on.
        findViewById(R.id.bookcontent_menu_nightmode).setEnabled(enabled);
        findViewById(R.id.bookcontent_menu_catalog).setEnabled(enabled);
        findViewById(R.id.bookcontent_menu_setting).setEnabled(enabled);
    }
    
    private void changeTextSize(int action) {
        // The step is read again from R.dimen.bookcontent_text_size_change on each call. Action 0
        // grows, 1 shrinks, and any other value does nothing. Only the button images change here,
        // and both buttons stay clickable. The checks read getTextSize() back after setTextSize.
        // Example with a step of 2 and MAX_TEXT_SIZE of 30: growing 26 to 28 tests 28 > 28, which
        // is false, so add stays normal; growing to 30 tests 30 > 28, so add is greyed.
        textSizeChange = activity.getResources().getDimensionPixelSize(R.dimen.bookcontent_text_size_change);
    
        // 增大字号
        if (action == 0) {
            readerConfig.setTextSize(readerConfig.getTextSize() + textSizeChange, 1);
            if (readerConfig.getTextSize() > DisplayHelper.MAX_TEXT_SIZE - textSizeChange) {
                if (readerConfig.isNightMode()) {
                    textSizeAddImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_word_change_big_press_night_no));
                } else {
                    textSizeAddImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_word_change_big_press_no));
                }
            }
            // After growing, the reduce button returns to its normal image whenever the size is
            // above MIN_TEXT_SIZE, which undoes a grey state left by shrinking.
            if (readerConfig.getTextSize() > DisplayHelper.MIN_TEXT_SIZE) {
                if (readerConfig.isNightMode()) {
                    textSizeReduceImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_word_change_small_press_night));
                } else {
                    textSizeReduceImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_word_change_small_press));
                }
            }
        
        // 减小字号
        } else if (action == 1) {
            readerConfig.setTextSize(readerConfig.getTextSize() - textSizeChange, -1);
            // Mirror of the growing branch: reduce is greyed within one step of MIN_TEXT_SIZE, and
            // add returns to normal while the size is below MAX_TEXT_SIZE.
            if (readerConfig.getTextSize() < DisplayHelper.MIN_TEXT_SIZE + textSizeChange) {
                if (readerConfig.isNightMode()) {
                    textSizeReduceImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_word_change_small_press_night_no));
                } else {
                    textSizeReduceImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_word_change_small_press_no));
                }
            }
            if (readerConfig.getTextSize() < DisplayHelper.MAX_TEXT_SIZE){
                if (readerConfig.isNightMode()){
                    textSizeAddImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_word_change_big_press_night));
                } else {
                    textSizeAddImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_word_change_big_press));
                }
            }
        }
    }
    
    private void startChapterSwitch(boolean nextChapter) {
        // Does nothing without a callback. A new PageTurnThread is created only when none exists
        // or the last one has finished; a tap while one is still running returns without starting
        // another switch.
        if (callback != null){
            // 如果上一个转页线程还未走完，则返回
            if (pageTurnThread != null) {
                if (!pageTurnThread.isRunning()) {
                    pageTurnThread = new PageTurnThread(nextChapter);
                } else {
                    return;
                }
            } else {
                pageTurnThread = new PageTurnThread(nextChapter);
            }
            // 开始转页线程
            pageTurnThread.start();
            // PageTurnThread later resets currentProgress to -1, and the jump-back click needs it
            // to be >= 0, so the button is greyed as soon as the switch starts.
            disableJumpBack();
        }
    }  
    
    // 阅读环境背景风格
    private void setReadStyleSelection(int style) {
        // Resets the default text and the three style images to their unselected look for the
        // current mode, then highlights only the matching style: 0 recolours the default text, and
        // 1..3 swap one image. Any other value leaves nothing highlighted. Colours are ARGB ints.
        if (readerConfig.isNightMode()) {
            defaultStyleText.setTextColor(0xff858585);           
            style1Image.setImageResource(R.drawable.menu_style_night_n1);
            style2Image.setImageResource(R.drawable.menu_style_night_n2);
            style3Image.setImageResource(R.drawable.menu_style_night_n3);
            switch (style) {
                case 0:
                    defaultStyleText.setTextColor(0xff156446);
                    break;
                case 1:
                    style1Image.setImageResource(R.drawable.menu_style_night_p1);
                    break;
                case 2:
                    style2Image.setImageResource(R.drawable.menu_style_night_p2);
                    break;
                case 3:
                    style3Image.setImageResource(R.drawable.menu_style_night_p3);
                    break;
                default:
                    break;
            }
        } else {
            defaultStyleText.setTextColor(0xffefefef);           
            style1Image.setImageResource(R.drawable.menu_style_day_n1);
            style2Image.setImageResource(R.drawable.menu_style_day_n2);
            style3Image.setImageResource(R.drawable.menu_style_day_n3);
            
            switch (style) {
                case 0:
                    defaultStyleText.setTextColor(0xff14bb7b);
                    break;
                case 1:
                    style1Image.setImageResource(R.drawable.menu_style_day_p1);
                    break;
                case 2:
                    style2Image.setImageResource(R.drawable.menu_style_day_p2);
                    break;
                case 3:
                    style3Image.setImageResource(R.drawable.menu_style_day_p3);
                    break;
                default:
                    break;
            }        
        }       
    }        
    
    private void setFullScreen(boolean fullscreen) {
        // Going fullscreen adds FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS and sets the content
        // view's top margin to 0. Leaving fullscreen clears both flags and pulls the content up by
        // the status bar height; a 72 px bar gives topMargin -72. The content view's layout params
        // must be RelativeLayout.LayoutParams, or the cast throws.
        if (fullscreen) {
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) callback.getContentView()
                    .getLayoutParams();
            lp.topMargin = 0;
            callback.getContentView().setLayoutParams(lp);
            
        } else {
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) callback.getContentView()
                    .getLayoutParams();
            lp.topMargin = -callback.getStatusBarHeight();
            callback.getContentView().setLayoutParams(lp);
            
        }        
    }
    
    // 关闭所有主题背景，再显示选中的
    private void selectThemeBackground(int theme) {
        // All eight boxes are hidden first, so at most one is visible afterwards. Values 0..7 show
        // that box, 8 shows the box for the index stored in BookUtil, and anything else leaves all
        // of them hidden.
        themeBg0.setVisibility(View.GONE);
        themeBg1.setVisibility(View.GONE);
        themeBg2.setVisibility(View.GONE);
        themeBg3.setVisibility(View.GONE);
        themeBg4.setVisibility(View.GONE);
        themeBg5.setVisibility(View.GONE);
        themeBg6.setVisibility(View.GONE);
        themeBg7.setVisibility(View.GONE);
        switch (theme) {
            case 0:{
                themeBg0.setVisibility(View.VISIBLE);
                break;
            }
            case 1:{
                themeBg1.setVisibility(View.VISIBLE);
                break;
            }
            case 2:{
                themeBg2.setVisibility(View.VISIBLE);
                break;
            }
            case 3:{
                themeBg3.setVisibility(View.VISIBLE);
                break;
            }
            case 4:{
                themeBg4.setVisibility(View.VISIBLE);
                break;
            }
            case 5:{
                themeBg5.setVisibility(View.VISIBLE);
                break;
            }
            case 6:{
                themeBg6.setVisibility(View.VISIBLE);
                break;
            }
            case 7:{
                themeBg7.setVisibility(View.VISIBLE);
                break;
            }
            case 8:{
                this.showThemeBackground(BookUtil.getInstance().getThemeIndex());
                break;
            }
        }
    }    
    
    private void setProgressControllerEnabled(boolean enabled) {
        // When disabled, the read_menu_progress_controller_no view is shown over the controls and
        // its tap is handled in onClick. The jump bars and both chapter buttons are enabled or
        // disabled along with it and get matching day or night images.
        if (enabled) {
            findViewById(R.id.read_menu_progress_controller_no).setVisibility(View.GONE);
            jumpSeekBar.setEnabled(true);
            jumpSeekBarNight.setEnabled(true);
            preChapterImage.setEnabled(true);
            nextChapterImage.setEnabled(true);
            if (readerConfig.isNightMode()) {
                preChapterImage.setImageResource(R.drawable.btn_menu_pre_charpter_night);
                nextChapterImage.setImageResource(R.drawable.btn_menu_next_charpter_night);
            } else {
                preChapterImage.setImageResource(R.drawable.btn_menu_pre_charpter);
                nextChapterImage.setImageResource(R.drawable.btn_menu_next_charpter);
            }
        } else {
            findViewById(R.id.read_menu_progress_controller_no).setVisibility(View.VISIBLE);
            jumpSeekBar.setEnabled(false);
            jumpSeekBarNight.setEnabled(false);            
            preChapterImage.setEnabled(false);
            nextChapterImage.setEnabled(false);
            if (readerConfig.isNightMode()) {
                preChapterImage.setImageResource(R.drawable.btn_menu_pre_charpter_night_no);
                nextChapterImage.setImageResource(R.drawable.btn_menu_next_charpter_night_no);
            } else {
                preChapterImage.setImageResource(R.drawable.btn_menu_pre_charpter_no);
                nextChapterImage.setImageResource(R.drawable.btn_menu_next_charpter_no);
            }
        }
    }

    
    // 显示指定主题的选中框
    private void showThemeBackground(int theme) {
        // Only turns one box on and never hides the others, so selectThemeBackground hides all
        // eight before calling it.
        switch (theme) {
            case 0:{
                themeBg0.setVisibility(View.VISIBLE);
                break;
            }
            case 1:{
                themeBg1.setVisibility(View.VISIBLE);
                break;
            }
            case 2:{
                themeBg2.setVisibility(View.VISIBLE);
                break;
            }
            case 3:{
                themeBg3.setVisibility(View.VISIBLE);
                break;
            }
            case 4:{
                themeBg4.setVisibility(View.VISIBLE);
                break;
            }
            case 5:{
                themeBg5.setVisibility(View.VISIBLE);
                break;
            }
            case 6:{
                themeBg6.setVisibility(View.VISIBLE);
                break;
            }
            case 7:{
                themeBg7.setVisibility(View.VISIBLE);
                break;
            }
        }
    }    
    

    
    @Deprecated
    private void setPreChapterEnabled(boolean enabled) {
        if (enabled) {
            if (readerConfig.isNightMode()) {
                preChapterImage.setEnabled(true);
            } else {
                preChapterImage.setEnabled(true);
            }
        } else {
            if (readerConfig.isNightMode()) {
                preChapterImage.setEnabled(false);
            } else {
                preChapterImage.setEnabled(false);
            }
        }
    }        
    

    private void showThemeToast(int theme) {
        // Indexes 0..7 each log a PageStatistics event and show nothing on screen; other indexes
        // do nothing.
        switch (theme) {
            case 0: {
                PageStatistics.onEvent(activity,"");
                break;
            }
            case 1: {
                PageStatistics.onEvent(activity,"");      
                break;
            }
            case 2: {
                PageStatistics.onEvent(activity,"");
                break;
            }
            case 3: {
                PageStatistics.onEvent(activity,"");
                break;
            }
            case 4: {
                PageStatistics.onEvent(activity,"");
                break;
            }
            case 5: {
                PageStatistics.onEvent(activity,"");
                break;
            }
            case 6: {
                PageStatistics.onEvent(activity,"");
                break;
            }
            case 7: {
                PageStatistics.onEvent(activity,"");
                break;
            }
        }        
    } 
    
    @Deprecated
    private void setNextChapterEnabled(boolean enabled) {
        if (enabled) {
            if (readerConfig.isNightMode()) {
                nextChapterImage.setEnabled(true);
            } else {
                nextChapterImage.setEnabled(true);
            }
        } else {
            if (readerConfig.isNightMode()) {
                nextChapterImage.setEnabled(false);
            } else {
                nextChapterImage.setEnabled(false);
            }
        }
    }

    /**
     * 显示指定的布局
     * 
     * @param layoutFlag
     *            布局id
     */
    private void showMenuLayout(int layoutFlag) {
        // Flag 0 shows the top menu and the main bottom menu and hides the settings panel, and 1
        // shows only the settings panel; any other value hides all three. The progress pop-up
        // (bottomProgressMenu) is left alone.
        topMenuLayout.setVisibility(layoutFlag == 0 ? View.VISIBLE : View.GONE);
        bottomMenu.setVisibility(layoutFlag == 0 ? View.VISIBLE : View.GONE);
        bottom2Layout.setVisibility(layoutFlag == 1 ? View.VISIBLE : View.GONE);
    }
    
    private void setJumpBackImage(boolean jumpBack) {
        // Same images as updateJumpBackImage with showJumpBack true; the button's enabled state is
        // never touched.
        if (readerConfig.isNightMode()) {
            if (jumpBack){
                jumpBackButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_menu_jump_back_night_left));
            } else {
                jumpBackButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_menu_jump_back_night_right));
            }
        } else {
            if (jumpBack) {
                jumpBackButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_menu_jump_back_left));
            } else {
                jumpBackButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_menu_jump_back_right));
            }
        }
    }  

    // 隐藏进度视图
    final void hideProgress() {
        // Besides hiding the pop-up, removes the queued message 2 and re-arms firstJump, so the
        // next jump-bar release counts as the first jump.
        bottomProgressMenu.setVisibility(View.GONE);
        menuHandler.removeMessages(2);
        firstJump = true;
    }

    // 显示进度视图
    private void showProgress() {
        // Called from onStartTrackingTouch for either jump bar.
        bottomProgressMenu.setVisibility(View.VISIBLE);
        // 不隐藏进度条
        menuHandler.removeMessages(2);
    }
    
    
    private void bindListeners() {
        // Routes every control to this view's onClick or seek-bar methods. It must run after
        // bindViews and with callback already set, because it calls callback.getBookType();
        // setReaderConfig runs the two in that order.
        themeGallery.setScrollListener(this);
        
        themeLayout0.setOnClickListener(this);
        themeLayout1.setOnClickListener(this);
        themeLayout2.setOnClickListener(this);
        themeLayout3.setOnClickListener(this);
        themeLayout4.setOnClickListener(this);
        themeLayout5.setOnClickListener(this);
        themeLayout6.setOnClickListener(this);
        themeLayout7.setOnClickListener(this);

        defaultStyleText.setOnClickListener(this);
        style1Image.setOnClickListener(this);
        style2Image.setOnClickListener(this);
        style3Image.setOnClickListener(this);
        lightSystemImage.setOnClickListener(this);
        
        topBackView.setOnClickListener(this);
        topCoverView.setOnClickListener(this);
        chapterSrcUrlView.setOnClickListener(this);
        
        findViewById(R.id.bookcontent_menu_gone).setOnClickListener(this);

        findViewById(R.id.bookcontent_menu_catalog).setOnClickListener(this);
        
        textSizeAddImage.setOnClickListener(this);
        textSizeReduceImage.setOnClickListener(this);

        findViewById(R.id.bookcontent_menu_setting).setOnClickListener(this);
        findViewById(R.id.bookcontent_menu_nightmode).setOnClickListener(this);

        preChapterImage.setOnClickListener(this);
        nextChapterImage.setOnClickListener(this);
        findViewById(R.id.read_menu_progress_controller_no).setOnClickListener(this);
        
        findViewById(R.id.bookcontent_menu_moresetting).setOnClickListener(this);
        findViewById(R.id.bookcontent_menu_moresetting1).setOnClickListener(this);
        
        
        this.jumpSeekBar.setOnSeekBarChangeListener(this);
        this.jumpSeekBarNight.setOnSeekBarChangeListener(this);
        lightBarDay.setOnSeekBarChangeListener(this);
        lightBarNight.setOnSeekBarChangeListener(this);
        
        
        nightModeText.setOnClickListener(this);
        settingText.setOnClickListener(this);
        catalogueText.setOnClickListener(this);

        // For book type 2 the cover button ends up visible and the chapter-source text is cleared;
        // for any other type the cover button is hidden.
        if(callback.getBookType() == 2){
            topCoverView.setVisibility(View.GONE);
            topCoverView.setVisibility(View.VISIBLE);
 
            chapterSrcUrlView.setText("");
            topCoverView.setOnClickListener(this);
         
        }else{
            topCoverView.setVisibility(View.GONE);
        }
    }    
    

    /**
     * 切换夜间模式
     */
    private void toggleNightMode() {

         // readerConfig.changeNightMode(true, false) updates the mode, and the checks below read
         // the state it leaves. The menu is dismissed with animation using the current menuMode.
         // If night mode is now on, the warning dialog appears unless BookUtil's no-warn flag is
         // set, and then the matching repaint runs.
         readerConfig.changeNightMode(true, false);
         updateStatusBarColor();

         callback.setCatalogMode(false);
         animateMenu(MENU_VIEW_DISMISS, true, menuMode);
         if (readerConfig.isNightMode()) {
             if (!(Boolean) BookUtil.getInstance().isNightDialogNoWarn()) {
                 showNightModeDialog();
             }
             applyNightTheme();
         } else {
             applyDayTheme();
         }
         
         PageStatistics.onEvent(activity, "");
    }    
    
    
    /**
     * 显示夜间模式提示框
     */
    public void showNightModeDialog() {        
        // 弹出自定义Dialog
        View nightModeDialogView = View.inflate(activity, R.layout.view_nightmode_dialog, null);
        
        // The portrait layout is always inflated first and is replaced by the landscape one when
        // readerConfig is not portrait. bindNightDialog has to run before the progress is set,
        // since it assigns lightChangeSeekBar, and the bar then starts at the night brightness
        // stored in BookUtil.
        if (!readerConfig.isPortrait()) 
        {
            nightModeDialogView = View.inflate(activity, R.layout.view_nightmode_horrizion_dialog, null);
        }
        

        nightDialog = new NightModeDialog(activity, nightModeDialogView);
        bindNightDialog(nightModeDialogView);
        nightDialog.findViewById(R.id.dialog_bottom_gone).setOnClickListener(
                new DialogDismissListener(this));
        
        int light = BookUtil.getInstance().getNightBrightness();
        lightChangeSeekBar.setProgress(light);

        nightDialog.show();
    }
    
    private void updateStatusBarColor() {
        // Acts only while statusBarPending is set. Theme 5 clears the time view's colour and gives
        // it a portrait or landscape drawable. Other themes drop the drawable and use
        // THEME_BG_COLORS indexed by the theme, so the theme must be a valid index into that
        // array.
        if (statusBarPending) {
            int currentTheme = ThemeUtil.getTheme(activity);
            if (currentTheme == 5) {
                activity.findViewById(R.id.time).setBackgroundColor(0x00000000);
                if (readerConfig.isPortrait()) {
                    activity.findViewById(R.id.time).setBackgroundResource(
                            R.drawable.ptheme1_background);
                } else {
                    activity.findViewById(R.id.time).setBackgroundResource(
                            R.drawable.ptheme1_background1);
                }
            } else {
                activity.findViewById(R.id.time).setBackgroundDrawable(null);
                activity.findViewById(R.id.time).setBackgroundColor(
                        ReaderConstants.THEME_BG_COLORS[currentTheme]);
            }
        }
    }
    
    private void disableTextSizeButtons() {
        // Greys both size buttons and clears their clickable flag; called when the callback
        // reports a nonzero lock state.
        if (readerConfig.isNightMode()) {
            textSizeAddImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_word_change_big_press_night_no));
            textSizeReduceImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_word_change_small_press_night_no));
        } else {
            textSizeAddImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_word_change_big_press_no));
            textSizeReduceImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_word_change_small_press_no));
        }
        textSizeAddImage.setClickable(false);
        textSizeReduceImage.setClickable(false);        
    }
    
    private void updateTextSizeButtons() {
        
        // A nonzero getLockState disables both buttons. Otherwise both become clickable and
        // normal, and then at most one is greyed: add within one step of MAX_TEXT_SIZE, or else
        // reduce within one step of MIN_TEXT_SIZE. Because of the else, a size near both limits
        // greys only add.
        textSizeChange = activity.getResources().getDimensionPixelSize(R.dimen.bookcontent_text_size_change);
        
        if (callback.getLockState() != 0) {
            disableTextSizeButtons();            
        } else {
            // 使能textAddImage
            textSizeAddImage.setClickable(true);
            textSizeReduceImage.setClickable(true);
            if (readerConfig.isNightMode()) {
                textSizeReduceImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_word_change_small_press_night));
                textSizeAddImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_word_change_big_press_night));
            } else {
                textSizeReduceImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_word_change_small_press));
                textSizeAddImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_word_change_big_press));
            }
            if (readerConfig.getTextSize() > DisplayHelper.MAX_TEXT_SIZE - textSizeChange){
                if (readerConfig.isNightMode()) {
                    textSizeAddImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_word_change_big_press_night_no));
                } else {
                    textSizeAddImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_word_change_big_press_no));
                }
            } else {
                if(readerConfig.getTextSize() < DisplayHelper.MIN_TEXT_SIZE + textSizeChange){
                    if (readerConfig.isNightMode()) {
                        textSizeReduceImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_word_change_small_press_night_no));
                    } else {
                        textSizeReduceImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_word_change_small_press_no));
                    }
                }
            }
        }
    }    
    
    private void updateStyleButtons() {
        // Follows the same lock rule as the size buttons: a nonzero getLockState greys the style
        // choices; otherwise they become clickable and the saved read style is highlighted.
        if (callback.getLockState() != 0) {
            disableStyleButtons();
        } else {
            defaultStyleText.setClickable(true);
            style1Image.setClickable(true);
            style2Image.setClickable(true);
            style3Image.setClickable(true);
            setReadStyleSelection(readerConfig.getReadStyle());
        }        
    }
    
    
    
    private void disableStyleButtons() {
        // Clears the clickable flag on every style choice and applies the disabled text colour and
        // images for the current mode.
        defaultStyleText.setClickable(false);
        style1Image.setClickable(false);
        style2Image.setClickable(false);
        style3Image.setClickable(false);
        if (readerConfig.isNightMode()) {
            defaultStyleText.setTextColor(0xff4d4d4d);
            style1Image.setImageResource(R.drawable.menu_style_night_no1);
            style2Image.setImageResource(R.drawable.menu_style_night_no2);
            style3Image.setImageResource(R.drawable.menu_style_night_no3);
        } else {
            defaultStyleText.setTextColor(0xff7a7a7a);
            style1Image.setImageResource(R.drawable.menu_style_no1);
            style2Image.setImageResource(R.drawable.menu_style_no2);
            style3Image.setImageResource(R.drawable.menu_style_no3);
        }    
    }

    
    public void updateProgressText(float progress, String title) {
        // A title equal to the literal string "null" is skipped, leaving the previous hint1 text
        // in place; hint2 always gets the formatted progress.
        if (!"null".equals(title)) {
            hint1Text.setText(title);
        }
        hint2Text.setText(formatProgress(progress));
    }

    
    public void setReadStyle(int readStyle) {
        // A tap on the style that is already selected changes nothing, so readerConfig is written
        // only on a real change.
        if (readStyle != readerConfig.getReadStyle()) {
            readerConfig.setReadStyle(readStyle);
            setReadStyleSelection(readStyle);
        }
    }    
    
    

    public void animateMenu(final int menuFlag, boolean immediately, int mode) {

        // The four slide animations are loaded on the first call and reused afterwards.
        // setDuration in the dismiss path therefore changes the shared slideTopOut for every later
        // use.
        if (slideBottomIn == null) {
            slideBottomIn = AnimationUtils.loadAnimation(activity,
                    R.anim.menu_push_bottom_in);
        }
        if (slideBottomOut == null) {
            slideBottomOut = AnimationUtils.loadAnimation(activity,
                    R.anim.menu_push_bottom_out);
        }
        if (slideTopIn == null) {
            slideTopIn = AnimationUtils.loadAnimation(activity,
                    R.anim.menu_push_top_in);
        }
        if (slideTopOut == null) {
            slideTopOut = AnimationUtils.loadAnimation(activity,
                    R.anim.menu_push_top_out);
        }

        switch (menuFlag) {
        
            // 显示菜单
            case BookContentMenuView.MENU_VIEW_TOP_BOTTOM:
                // Removes a queued hiddenMode message left by an earlier dismiss, so it is not
                // delivered after the menu reappears.
                menuHandler.removeMessages(hiddenMode);

                setMenuButtonsEnabled(true);
                this.showMenuLayout(mode);
                super.setVisibility(View.VISIBLE);
                
                // Animations run only when immediately is true; otherwise the chosen layout simply
                // appears.
                if (mode == BookContentMenuView.MENU_VIEW_TOP_BOTTOM && immediately) {
                  
                    BookUtil.getInstance().isShowStatusBar();
                    
                  
                    topMenuLayout.startAnimation(slideBottomIn);
                    bottomMenu.startAnimation(slideTopIn);
                } else if (mode == BookContentMenuView.MENU_VIEW_JUMP_LIGHT
                        && immediately) {
                    
                    // When BookUtil reports the status bar as shown, the window goes fullscreen
                    // before the settings panel animates in.
                    boolean hasBottomBar = BookUtil.getInstance().isShowStatusBar();
                    if (hasBottomBar) {
                        this.setFullScreen(true);
                    }
                    topMenuLayout.startAnimation(slideBottomOut);
                    bottom2Layout.startAnimation(slideTopOut);
                    bottom2Layout.startAnimation(slideTopIn);

                }

                if (callback != null) {
                    if (mode == BookContentMenuView.MENU_VIEW_JUMP_LIGHT) {
                        // A brightness of 8 or below is shown as 1 on both bars; a stored 5, for
                        // example, appears as 1. onProgressChanged treats anything under 8 as the
                        // minimum of 8.
                        int bright = callback.getBrightness();
                        if (bright <= 8) {
                            lightBarDay.setProgress(1);
                            lightBarNight.setProgress(1);
                        } else {
                            lightBarDay.setProgress(bright);
                            lightBarNight.setProgress(bright);
                        }
                    } else if (mode == BookContentMenuView.MENU_VIEW_TOP_BOTTOM) {

                        // Reopening the main menu resets jump tracking. The bars show the current
                        // read progress and previousProgress takes it, currentProgress becomes -1
                        // (no jump yet), and hideProgress re-arms firstJump. A negative read
                        // progress leaves the bars and previousProgress unchanged.
                        updateProgressControllerState();
                            
                        float progress = callback.getReadProgress();
                        if (progress > jumpSeekBar.getMax()) {
                           progress = jumpSeekBar.getMax();
                        }
                        if (progress >= 0) {
                           this.updateProgressHint(progress);
                           jumpSeekBar.setFloatProgress(progress);
                           jumpSeekBarNight.setFloatProgress(progress);
                           previousProgress = progress;
                        }
                        currentProgress = -1;
                        hideProgress();
                    }
                }
                break;

            case BookContentMenuView.MENU_VIEW_DISMISS:
                // 如果已经存在未完成的消失消息，则不发
                if (menuHandler.hasMessages(hiddenMode)) {
                    // A queued hide message means a dismiss is already under way, so this request
                    // is ignored and the out-animation is not restarted.
                    break;
                } else {
                    menuHandler.removeMessages(hiddenMode);
                    // 做消失动画
                    if (mode == BookContentMenuView.MENU_VIEW_TOP_BOTTOM && immediately) {
                        topMenuLayout.startAnimation(slideBottomOut);
                        bottomMenu.startAnimation(slideTopOut);
                        slideTopOut.setDuration(animDuration);
                    } else if (mode == BookContentMenuView.MENU_VIEW_JUMP_LIGHT
                            && immediately) {
                        bottom2Layout.startAnimation(slideTopOut);
                        slideTopOut.setDuration(animDuration);
                    }
                    
                    // The hide message is posted even when immediately is false and no animation
                    // ran. This method never hides the view itself; that is left to menuHandler's
                    // handling of hiddenMode.
                    menuHandler.sendEmptyMessageDelayed(hiddenMode, animDuration);
                }
                break;
        }
    }

    public void setCallback(ReaderMenuCallback callback) {
        // Must be called before setReaderConfig, whose bindListeners asks the callback for the
        // book type.
        this.callback = callback;
    }


    public void setReaderConfig(DisplayHelper config) {
        // Builds the whole menu: the config must be stored before inflateView, because bindViews
        // reads it, and bindListeners must follow the inflation.
        this.readerConfig = config;
        inflateView();
        bindListeners();
    }


    public void scheduleHintHide(String hintText) {
        // Queues message 1 on menuHandler after 2000 ms.
        menuHandler.sendEmptyMessageDelayed(1, 2000);
    }


    public void resetStatusBar(boolean needReset) {
        // Clears the pending status-bar state so updateStatusBarColor stops repainting. When
        // needReset is false the jump-back button is also enabled.
        statusBarPending = false;

        if (needReset == false) {
            enableJumpBack();
        }
    }


    public boolean isProgressShown() {
        // True while the jump-progress pop-up is visible, from a jump-bar touch until
        // hideProgress.
        return bottomProgressMenu.getVisibility() == View.VISIBLE;
    }


    public void disableJumpBar() {
        // Turns off drag and the enabled state on both jump bars and greys the chapter images.
        // Unlike setProgressControllerEnabled(false), it leaves the chapter buttons enabled.
        jumpSeekBar.setDragEnabled(false);
        jumpSeekBarNight.setDragEnabled(false);
        jumpSeekBar.setEnabled(false);
        jumpSeekBarNight.setEnabled(false);           
        
        if (readerConfig.isNightMode()){
            preChapterImage.setImageResource(R.drawable.btn_menu_pre_charpter_night_no);
            nextChapterImage.setImageResource(R.drawable.btn_menu_next_charpter_night_no);
        } else {
            preChapterImage.setImageResource(R.drawable.btn_menu_pre_charpter_no);
            nextChapterImage.setImageResource(R.drawable.btn_menu_next_charpter_no);
        }    
    }


    public void onThemeSelected(int index) {
        // Used by the eight theme boxes. It leaves catalog mode, moves the selection box, stores
        // the index in BookUtil and readerConfig, and repaints the status bar. If night mode was
        // on, readerConfig.changeNightMode(true, true) is called and the day look applied, so
        // picking a theme leaves the menu in its day appearance.
        callback.setCatalogMode(false);
        selectThemeBackground(index);
        
        // 记录下选择的主体皮肤位置
        BookUtil.getInstance().setThemeIndex(index);
        // 保存选择的主题
        readerConfig.setTheme(index);

        updateStatusBarColor();

        if (readerConfig.isNightMode()) {
           readerConfig.changeNightMode(true, true);
           applyDayTheme();
        }
        showThemeToast(index);          
    }


    public void setAnimating(boolean animating) {
        this.isAnimating = animating;
    }

    public void enableJumpBar() {
        // Counterpart of disableJumpBar: drag and enabled state come back, and the chapter images
        // return to the normal look for the mode.
        jumpSeekBar.setDragEnabled(true);
        jumpSeekBarNight.setDragEnabled(true);
        jumpSeekBar.setEnabled(true);
        jumpSeekBarNight.setEnabled(true);            
        
        if (readerConfig.isNightMode()){
            preChapterImage.setImageResource(R.drawable.btn_menu_pre_charpter_night);
            nextChapterImage.setImageResource(R.drawable.btn_menu_next_charpter_night);
        } else {
            preChapterImage.setImageResource(R.drawable.btn_menu_pre_charpter);
            nextChapterImage.setImageResource(R.drawable.btn_menu_next_charpter);
        }
    }
    
    public void onChapterChanged(int chapterIndex) {

        
    }       
    
    public void markStatusBarPending() {
        // Marks the status bar for repaint and greys jump-back; resetStatusBar(false) undoes both.
        statusBarPending = true;
        disableJumpBack();
    }

    public boolean isAnimating() {
        return isAnimating;
    }
        
    /**
     * Performs one chapter switch on its own thread; startChapterSwitch creates and starts each
     * instance once.
     */
    public class PageTurnThread extends Thread {

        /**
         * Starts true, so a thread counts as busy from construction until run() ends, and
         * startChapterSwitch relies on this to refuse a second switch. It is a plain field written
         * on this thread and read on the UI thread.
         */
        boolean running = true;
        boolean nextChapter = false;

        PageTurnThread(boolean nextChapter) {
            this.nextChapter = nextChapter;
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            // Calls the callback's chapter change off the UI thread, then syncProgressBars posts
            // the new progress to the bars. currentProgress goes back to -1 so jump-back stays
            // unavailable until the next drag, and running turns false only after all of this.
            super.run();
            running = true;
            if (nextChapter){
               callback.nextChapter();
            } else {
               callback.previousChapter();
            }
            syncProgressBars();
            currentProgress = -1;
            running = false;
        }
    }    
            

    @Override
    public void onScrollStarted() {
    }

    @Override
    public void onScrollEnded() {

    }    
    
    
    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id, and ids not listed are ignored. An icon and its text
        // label for the same action share one case.
        switch (v.getId()) {
            case R.id.bookcontent_menu_prechapter:{
                // 隐藏进度条
                hideProgress();
                // Hiding the pop-up before the switch also re-arms firstJump.
                this.startChapterSwitch(false);
                break;
            }
            case R.id.bookcontent_menu_nextchapter:{
                // 隐藏进度条
                hideProgress();
                this.startChapterSwitch(true);
                break;
            }
            case R.id.read_menu_progress_controller_no: {
                // Tapped over the disabled progress controls. Book types other than 2 always get
                // the no-next-chapter message. Type 2 gets that message only once
                // ChapterState.catalogLoaded is set, and otherwise the catalog-loading message.
                if (callback.getBookType() != 2) {
                    ToastUtil.show(activity, activity.getResources().getString(
                                R.string.unfind_next_chapter));
                } else {
                    if (ChapterState.catalogLoaded) {
                        // 无下一章可读
                        ToastUtil.show(activity, activity.getResources().getString(
                            R.string.unfind_next_chapter));
                    } else {
                        // 目录拉取中
                        ToastUtil.show(activity, activity.getResources().getString(
                                R.string.catalog_loading));
                    }
                }
                break;
            }  
            case R.id.btn_menu_jump_back_img:{
                PageStatistics.onEvent(activity, "");
                // Jump-back works only after a recorded jump (currentProgress >= 0) and while the
                // callback is not mid-jump. It swaps the two positions: with previous 0.25 and
                // current 0.6, both bars move to 0.25, which is saved, then current becomes 0.25
                // and previous 0.6. The button stays grey until the next drag.
                if (currentProgress >= 0 && !callback.isJumping()) {
                    if (callback != null){
                        jumpBackToggle = !jumpBackToggle;
                        jumpSeekBar.setFloatProgress(previousProgress);
                        jumpSeekBarNight.setFloatProgress(previousProgress);
                        saveProgressAsync(previousProgress);
                        final float tempProgress = currentProgress;
                        currentProgress = previousProgress;
                        previousProgress = tempProgress;
                        this.disableJumpBack();
                    }
                }
                break;
            }
            
            case R.id.bookcontent_menu_catalog:
            case R.id.bc_menu_b1_catalogue_tv:{
                // The menu buttons are disabled and catalog mode set before the menu is dismissed
                // without animation and the catalog is shown.
                setMenuButtonsEnabled(false);
                setAnimating(false);
                callback.setCatalogMode(true);
                animateMenu(MENU_VIEW_DISMISS, false, menuMode);
                callback.showCatalog();
                break;
            }
            case R.id.bookcontent_menu_setting:
            case R.id.bc_menu_b1_setting_tv:{
                // Opening settings first checks the size and style buttons against the lock state
                // and marks the current theme box. It then switches menuMode to the settings panel
                // and shows it, so later dismisses animate that panel.
                updateTextSizeButtons();
                updateStyleButtons();
              

                selectThemeBackground(ThemeUtil.getTheme(activity));
                menuMode = MENU_VIEW_JUMP_LIGHT;
                animateMenu(MENU_VIEW_TOP_BOTTOM, true, menuMode);
                
                PageStatistics.onEvent(activity, "");
                break;
            }
            case R.id.bookcontent_menu_nightmode: 
            case R.id.bookcontent_menu_nightmode_tv: {
                setAnimating(false);
                toggleNightMode();
                break;
            }
            case R.id.bookcontent_menu_gone:{
                // 菜单消失
                callback.setCatalogMode(false);
                animateMenu(BookContentMenuView.MENU_VIEW_DISMISS,true,menuMode);
                setAnimating(false);
                break;
            }
            case R.id.bookcontent_menu_textsize_reduce:{
                // Action 1 shrinks and 0 grows, as changeTextSize expects.
                changeTextSize(1);
                PageStatistics.onEvent(activity, "");
                break;
            }
            case R.id.bookcontent_menu_textsize_add:{
                changeTextSize(0);
                PageStatistics.onEvent(activity, "");
                break;
            }
            case R.id.bookcontent_menu_lightsystem:{
                // After the config toggles system light, the light controls for the current mode
                // are redrawn; they read BookUtil's system-light flag to choose their images.
                readerConfig.toggleSystemLight();
                if(readerConfig.isNightMode()){
                    this.showNightLightControls();
                }else{
                    this.showDayLightControls();
                }
                PageStatistics.onEvent(activity, "");
                break;
            }
            case R.id.style_1:{
                setReadStyle(1);
                PageStatistics.onEvent(activity,"");
                break;
            }
            case R.id.style_2:{
                setReadStyle(2);
                PageStatistics.onEvent(activity, "");
                break;
            }
            case R.id.style_3:{
                setReadStyle(3);
                PageStatistics.onEvent(activity, "");
                break;
            }
            case R.id.style_default: {
                setReadStyle(0);
                PageStatistics.onEvent(activity, "");
                break;
            }
            //更多设置
            case R.id.bookcontent_menu_moresetting1:
            case R.id.bookcontent_menu_moresetting:{
                // Dismisses the menu, then starts the more-settings screen for a result with
                // request code 1001, passing the current line space as previewLineSpace, and tells
                // the callback that it is open.
                setAnimating(false);
                callback.setCatalogMode(false);
                animateMenu(MENU_VIEW_DISMISS,true,menuMode);
                Intent intent = new Intent();
                intent.setClass(activity, BookContentMoreSetActivity.class);
                intent.putExtra("previewLineSpace", readerConfig.getLineSpace());
                activity.startActivityForResult(intent, 1001);
                
                callback.setMoreSettingOpened(true);
                PageStatistics.onEvent(activity, "");
                break;
            }
            case R.id.layout_theme0:{
                // The eight theme boxes map to indexes 0..7 in order.
                this.onThemeSelected(0);
                break;
            }
            case R.id.layout_theme1:{
                this.onThemeSelected(1);
                break;
            }
            case R.id.layout_theme2:{
                this.onThemeSelected(2);
                break;
            }
            case R.id.layout_theme3:{
                this.onThemeSelected(3);
                break;
            }
            case R.id.layout_theme4:{
                this.onThemeSelected(4);
                break;
            }
            case R.id.layout_theme5:{
                this.onThemeSelected(5);
                break;
            }
            case R.id.layout_theme6:{
                this.onThemeSelected(6);
                break;
            }
            case R.id.layout_theme7:{
                this.onThemeSelected(7);
                break;
            }
            case  R.id.bookcontent_menu_top_back_view:{
                // Back, chapter source and cover all need a callback. Only the chapter-source tap
                // also dismisses the menu before acting.
                if (callback != null){
                    callback.setCatalogMode(false);
                    callback.goBack();
                }
                break;
            }
            case R.id.tv_menutop_chaptersrc_url:{
                if (callback != null){
                    callback.setCatalogMode(false);
                    animateMenu(MENU_VIEW_DISMISS,true,menuMode);
                    callback.showChapterSource();
                    PageStatistics.onEvent(activity, "");
                }
                break;
            }
            case  R.id.bookcontent_menu_top_cover_view:{
                if (callback != null){
                    PageStatistics.onEvent(activity, "");
                    callback.setCatalogMode(false);
                    callback.showCover();
                }
                break;
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Gallery taps repeat what onThemeSelected does, except that the adapter is refreshed
        // instead of the selection boxes; the position is used directly as the theme index.
        if (parent.getId() == R.id.bookcontent_menu_gallery) {

            this.callback.setCatalogMode(false);

            BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
            adapter.notifyDataSetChanged();
            
            // 记录下选择的主体皮肤位置
            BookUtil.getInstance().setThemeIndex(position);
            // 保存选择的主题
            readerConfig.setTheme(position);

            updateStatusBarColor();

            if (readerConfig.isNightMode()) {
               readerConfig.changeNightMode(true, true);
               applyDayTheme();
            }
            showThemeToast(position);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs on every change, not only on release, and does not check fromUser, so each tick of
        // a jump bar during a drag reaches callback.jumpToProgress.
        switch (seekBar.getId()) {
            case R.id.bookcontent_menu_jump_seekbar:
            case R.id.bookcontent_menu_jump_seekbar_night: {
                DefineSeekBar defineSeekBar = (DefineSeekBar) seekBar;
                callback.jumpToProgress(defineSeekBar.getFloatProgress());
                break;
            }
            case R.id.bookcontent_menu_jump_lightbar:
            case R.id.bookcontent_menu_jump_lightbar_night: {
                // Brightness under 8 snaps the bar to 0 and applies 8; a drag to 5 gives bar 0 and
                // brightness 8. Otherwise the value is copied to both the day and night bars and
                // then applied.
                if (seekBar.getProgress() < 8) {
                    seekBar.setProgress(0);
                    readerConfig.setBrightness(8);
                    break;
                }
                lightBarDay.setProgress(seekBar.getProgress());
                lightBarNight.setProgress(seekBar.getProgress());
                readerConfig.setBrightness(seekBar.getProgress());
                break;
            }
        }        
    }

    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()){
            case R.id.bookcontent_menu_jump_seekbar:
            case R.id.bookcontent_menu_jump_seekbar_night:{
                this.showProgress();
                break;
            }
            case R.id.bookcontent_menu_jump_lightbar:
            case R.id.bookcontent_menu_jump_lightbar_night:{
                // Dragging a brightness bar while system light is on turns it off and redraws the
                // light controls for the current mode.
                if (BookUtil.getInstance().isSystemLight()) {
                    BookUtil.getInstance().setSystemLight(false);
                    if (readerConfig.isNightMode()) {
                        showNightLightControls();
                    } else {
                        showDayLightControls();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // All release handling lives in applySeekBarProgress.
        applySeekBarProgress(seekBar);
    }



    public void syncProgressBars() {
        // Called from PageTurnThread off the UI thread. The read progress is fetched on the
        // calling thread, but both bars are updated through post, which runs the runnables on the
        // UI thread.
        final float progress = callback.getReadProgress();
        jumpSeekBar.post(new JumpBarUpdateRunnable(this, progress));
        jumpSeekBarNight.post(new JumpBarNightUpdateRunnable(this, progress));
    }


    public void showDayLightControls() {
        // Shows the day brightness bar and hides the night one. BookUtil's system-light flag picks
        // between the normal and the system-light images.
        lightBarNight.setVisibility(View.GONE);
        lightBarDay.setVisibility(View.VISIBLE);

        if (!BookUtil.getInstance().isSystemLight()) {
            lightSystemImage.setImageResource(R.drawable.unsystem_light);
            lightSmallImage.setImageResource(R.drawable.light_less);
            lightBigImage.setImageResource(R.drawable.light_bigger);
        } else {
            lightSystemImage.setImageResource(R.drawable.system_light);
            lightSmallImage.setImageDrawable(getResources().getDrawable(R.drawable.light_less_system));
            lightBigImage.setImageDrawable(getResources().getDrawable(R.drawable.light_bigger_system));
        }
    }


    public void showNightLightControls() {
        // Night counterpart of showDayLightControls, with the same flag deciding the images.
        lightBarNight.setVisibility(View.VISIBLE);
        lightBarDay.setVisibility(View.GONE);

        if (!BookUtil.getInstance().isSystemLight()) {
            lightSystemImage.setImageResource(R.drawable.unsystem_light_night);
            lightSmallImage.setImageResource(R.drawable.light_less_night);
            lightBigImage.setImageResource(R.drawable.light_bigger_night);
        } else {
            lightSystemImage.setImageResource(R.drawable.system_light_night);
            lightSmallImage.setImageDrawable(getResources().getDrawable(R.drawable.light_less_night_system));
            lightBigImage.setImageDrawable(getResources().getDrawable(R.drawable.light_bigger_night_system));
        }
    }


    // 根据书籍类型启用或禁用进度控制
    public void updateProgressControllerState() {
        // Book type 3 enables the controls only when BookUtil.canControlProgress allows it for
        // this book id. Type 2 enables them only once the catalog is loaded, and all other types
        // always enable them.
        if (callback.getBookType() == 3){
           this.setProgressControllerEnabled(BookUtil.canControlProgress(activity, callback.getBookId()));
        } else if (callback.getBookType() == 2) {
           this.setProgressControllerEnabled(ChapterState.catalogLoaded);
        } else {
           this.setProgressControllerEnabled(true);
        }
    }


    public void restoreProgress() {
        // Does nothing without a callback; otherwise the jump bar is enabled.
        if (callback != null){
            if (!jumpSeekBar.isEnabled()){
               jumpSeekBar.setEnabled(true);
            }
            if (!(jumpSeekBar == null)) {
                if (!jumpSeekBar.isEnabled()) {
                    jumpSeekBar.setEnabled(true);
                    float progress = callback.getReadProgress();
                    if (progress > 1) {    
                        progress = 1f;
                    } 
                    if (progress >= 0) {
                        updateProgressHint(progress);
                        this.previousProgress = progress;
                        jumpSeekBar.setFloatProgress(progress);
                        jumpSeekBarNight.setFloatProgress(progress);
                    }
                    this.currentProgress = -1;
                }
            }
        }
    }    
  

    public void showCompactSettings() {
        // Narrow layout: the progress pop-up gets 28 dp side margins, line6 and the moresetting
        // entry are shown, and line7 and moresetting1 are hidden. Both entries open the same
        // screen in onClick.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomProgressMenu.getLayoutParams();
        
        params.leftMargin = SignUtil.dipToPx(activity, 28.0F);
        params.rightMargin = SignUtil.dipToPx(activity, 28.0F);
        bottomProgressMenu.setLayoutParams(params);
        
        ((ImageView) findViewById(R.id.line7)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.line6)).setVisibility(View.VISIBLE);
        
        ((TextView) findViewById(R.id.bookcontent_menu_moresetting1)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.bookcontent_menu_moresetting)).setVisibility(View.VISIBLE);
        findViewById(R.id.theme_layout_iv).setVisibility(View.VISIBLE);
    }
    
    public void showWideSettings() {
        // Wide layout, the reverse of showCompactSettings: 100 dp margins, with line7 and
        // moresetting1 visible.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomProgressMenu.getLayoutParams();
        params.leftMargin = SignUtil.dipToPx(activity, 100.0F);
        params.rightMargin = SignUtil.dipToPx(activity, 100.0F);        
        bottomProgressMenu.setLayoutParams(params);
        
        ((ImageView) findViewById(R.id.line7)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.line6)).setVisibility(View.GONE);
        
        ((TextView) findViewById(R.id.bookcontent_menu_moresetting1)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.bookcontent_menu_moresetting)).setVisibility(View.GONE);
        findViewById(R.id.theme_layout_iv).setVisibility(View.VISIBLE);

    }    

    // 切换到夜间模式的菜单外观
    /** Re-applies the night or day look, as after the catalog drawer closes. */
    public void applyThemeBackground() {
        if (readerConfig.isNightMode()) {
            applyNightTheme();
        } else {
            applyDayTheme();
        }
    }

    /** The menu shows no first-run help of its own; the reader's help image is the screen's. */
    public void hideHelpImage() {
    }

    public void applyNightTheme() {
        // Repaints the whole menu for night mode. It greys jump-back through
        // updateJumpBackImage(false, false), shows the night jump bar instead of the day one, and
        // re-evaluates the light, text size and style controls so they follow both the mode and
        // the lock state.
        bottomBottomMenu.setBackgroundColor(0xf23a3a3a);
        topMenuLayout.setBackgroundColor(0xf23a3a3a);
        bottom2Layout.setBackgroundColor(0xf23a3a3a);
        bottomProgressMenu.setBackgroundResource(R.drawable.menu_prograss_dismiss_night);
        updateJumpBackImage(false, false);
        hint1Text.setTextColor(0xff858585);
        hint2Text.setTextColor(0xff858585);
        ((ImageView) findViewById(R.id.view_left_line)).setBackgroundColor(0xff434343);
        preChapterImage.setImageResource(R.drawable.btn_menu_pre_charpter_night);
        nextChapterImage.setImageResource(R.drawable.btn_menu_next_charpter_night);
        jumpSeekBar.setVisibility(View.GONE);
        jumpSeekBarNight.setVisibility(View.VISIBLE);
        nightModeText.setBackgroundResource(R.drawable.icon_menu_bottom3_light_selector);
        settingText.setBackgroundResource(R.drawable.icon_menu_bottom_night_selector);
        catalogueText.setBackgroundResource(R.drawable.btn_menu_middle_light_selector);
        chapterSrcUrlView.setTextColor(getResources().getColorStateList(R.drawable.textcolor_reader_menu_night_selector));
        topBackView.setBackgroundResource(R.drawable.icon_bookcontent_night_back_selector);
        topCoverView.setBackgroundResource(R.drawable.icon_bookcontent_night_cover_selector);
        ((ImageView) findViewById(R.id.line2)).setBackgroundColor(0xff434343);
        ((ImageView) findViewById(R.id.line3)).setBackgroundColor(0xff434343);
        ((ImageView) findViewById(R.id.line4)).setBackgroundColor(0xff434343);
        ((ImageView) findViewById(R.id.line5)).setBackgroundColor(0xff434343);
        ((ImageView) findViewById(R.id.line6)).setBackgroundColor(0xff434343);
        ((ImageView) findViewById(R.id.line7)).setBackgroundColor(0xff434343);
        showNightLightControls();
        updateTextSizeButtons();
        updateStyleButtons();
        ((TextView) findViewById(R.id.bookcontent_menu_moresetting)).setTextColor(
                getResources().getColorStateList(R.drawable.textcolor_reader_menu_night_selector));
        ((TextView) findViewById(R.id.bookcontent_menu_moresetting1)).setTextColor(
                getResources().getColorStateList(R.drawable.textcolor_reader_menu_night_selector));
        // The gallery adapter is switched and redrawn so its items follow the mode.
        if (themeAdapter != null) {
            themeAdapter.setNightMode(true);
            themeAdapter.notifyDataSetChanged();
        }
        themeIcon0.setImageResource(R.drawable.icon_them_night0);
        themeIcon1.setImageResource(R.drawable.icon_them_night1);
        themeIcon2.setImageResource(R.drawable.icon_them_night2);
        themeIcon3.setImageResource(R.drawable.icon_them_night3);
        themeIcon4.setImageResource(R.drawable.icon_them_night4);
        themeIcon5.setImageResource(R.drawable.icon_them_night5);
        themeIcon6.setImageResource(R.drawable.icon_them_night6);
        themeIcon7.setImageResource(R.drawable.icon_them_night7);
        themeBg0.setImageResource(R.drawable.p_bg_menu_theme_box_night);
        themeBg1.setImageResource(R.drawable.p_bg_menu_theme_box_night);
        themeBg2.setImageResource(R.drawable.p_bg_menu_theme_box_night);
        themeBg3.setImageResource(R.drawable.p_bg_menu_theme_box_night);
        themeBg4.setImageResource(R.drawable.p_bg_menu_theme_box_night);
        themeBg5.setImageResource(R.drawable.p_bg_menu_theme_box_night);
        themeBg6.setImageResource(R.drawable.p_bg_menu_theme_box_night);
        themeBg7.setImageResource(R.drawable.p_bg_menu_theme_box_night);
    }

    // 切换到日间模式的菜单外观
    public void applyDayTheme() {
        // Day counterpart of applyNightTheme with the same steps in the same order;
        // applyThemeBackground and toggleNightMode choose between the two.
        bottomBottomMenu.setBackgroundColor(0xf7353535);
        topMenuLayout.setBackgroundColor(0xf7353535);
        bottom2Layout.setBackgroundColor(0xf7353535);
        bottomProgressMenu.setBackgroundResource(R.drawable.menu_prograss_dismiss_day);
        updateJumpBackImage(false, false);
        hint1Text.setTextColor(0xffd4d4d4);
        hint2Text.setTextColor(0xffd4d4d4);
        ((ImageView) findViewById(R.id.view_left_line)).setBackgroundColor(0xff585858);
        preChapterImage.setImageResource(R.drawable.btn_menu_pre_charpter);
        nextChapterImage.setImageResource(R.drawable.btn_menu_next_charpter);
        jumpSeekBar.setVisibility(View.VISIBLE);
        jumpSeekBarNight.setVisibility(View.GONE);
        nightModeText.setBackgroundResource(R.drawable.icon_menu_bottom3_night_selector);
        settingText.setBackgroundResource(R.drawable.icon_menu_bottom_selector);
        catalogueText.setBackgroundResource(R.drawable.btn_menu_middle_selector);
        chapterSrcUrlView.setTextColor(getResources().getColorStateList(R.drawable.textcolor_reader_menu_selector));
        topBackView.setBackgroundResource(R.drawable.icon_bookcontent_back_selector);
        topCoverView.setBackgroundResource(R.drawable.icon_bookcontent_cover_selector);
        ((ImageView) findViewById(R.id.line2)).setBackgroundColor(0xff585858);
        ((ImageView) findViewById(R.id.line3)).setBackgroundColor(0xff585858);
        ((ImageView) findViewById(R.id.line4)).setBackgroundColor(0xff585858);
        ((ImageView) findViewById(R.id.line5)).setBackgroundColor(0xff585858);
        ((ImageView) findViewById(R.id.line6)).setBackgroundColor(0xff585858);
        ((ImageView) findViewById(R.id.line7)).setBackgroundColor(0xff585858);
        showDayLightControls();
        updateTextSizeButtons();
        updateStyleButtons();
        ((TextView) findViewById(R.id.bookcontent_menu_moresetting)).setTextColor(
                getResources().getColorStateList(R.drawable.textcolor_reader_menu_selector));
        ((TextView) findViewById(R.id.bookcontent_menu_moresetting1)).setTextColor(
                getResources().getColorStateList(R.drawable.textcolor_reader_menu_selector));
        if (themeAdapter != null) {
            themeAdapter.setNightMode(false);
            themeAdapter.notifyDataSetChanged();
        }
        themeIcon0.setImageResource(R.drawable.icon_them0);
        themeIcon1.setImageResource(R.drawable.icon_them1);
        themeIcon2.setImageResource(R.drawable.icon_them2);
        themeIcon3.setImageResource(R.drawable.icon_them3);
        themeIcon4.setImageResource(R.drawable.icon_them4);
        themeIcon5.setImageResource(R.drawable.icon_them5);
        themeIcon6.setImageResource(R.drawable.icon_them6);
        themeIcon7.setImageResource(R.drawable.icon_them7);
        themeBg0.setImageResource(R.drawable.p_bg_menu_theme_box);
        themeBg1.setImageResource(R.drawable.p_bg_menu_theme_box);
        themeBg2.setImageResource(R.drawable.p_bg_menu_theme_box);
        themeBg3.setImageResource(R.drawable.p_bg_menu_theme_box);
        themeBg4.setImageResource(R.drawable.p_bg_menu_theme_box);
        themeBg5.setImageResource(R.drawable.p_bg_menu_theme_box);
        themeBg6.setImageResource(R.drawable.p_bg_menu_theme_box);
        themeBg7.setImageResource(R.drawable.p_bg_menu_theme_box);
    }

    // 与阅读页交互的回调接口
    public interface ReaderMenuCallback {
        /**
         * 跳转到指定的阅读进度
         */
        public void jumpToProgress(float progressWithEncry);

        public void setProgress(float progress);

        /**
         * 获取书籍类型
         * 
         * @return
         */
        public int getBookType();

        /**
         * Receives true only when the catalog opens from the menu; every other menu action passes
         * false.
         */
        public void setCatalogMode(boolean isChange);
        
        public void setMoreSettingOpened(boolean b);


        /**
         * 获取当前的阅读进度
         * 
         * @return
         */
        public float getReadProgress();


        /**
         * 切换到上一章
         */
        public void previousChapter();


        /**
         * 切换到下一章
         */
        public void nextChapter();


        /**
         * 切换到目录界面
         */
        public void showCatalog();
        
        public void showCover();
        
        public void refreshMenu(); 
        
        public void goBack();
        
        public void showChapterSource();
        
        /**
         * 获取亮度值
         * 
         * @return
         */
        public int getBrightness();


        public boolean isFullScreen();
        
        /**
         * Its layout params must be RelativeLayout.LayoutParams, because setFullScreen casts them
         * and changes the top margin.
         */
        public View getContentView();

        /**
         * Used, negated, as the content view's top margin when leaving fullscreen.
         */
        public int getStatusBarHeight();        
        
        /**
         * Any nonzero value disables the text size and style buttons.
         */
        public int getLockState();
        
        /**
         * While this returns true, a tap on jump-back does nothing.
         */
        public boolean isJumping();
        
        /**
         * Passed to BookUtil.canControlProgress for book type 3.
         */
        public String getBookId();

        public void refreshContent();

        public boolean isContentReady();
        
        public boolean isChapterReady();
        
        public void reloadContent();
        
        
    }   
    
}
