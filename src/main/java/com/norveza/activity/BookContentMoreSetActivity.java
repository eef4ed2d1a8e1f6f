/*
 * Reading settings screen with three toggles (volume-key page turns, side-tap page turns, full
 * screen), four screen-on duration buttons and three page-turn mode buttons. Each change is
 * written straight to BookUtil's stored settings and followed by a statistics event. onCreate
 * binds the views, restores every control from BookUtil, and only then attaches the click
 * listeners. A choice is shown by giving one button white text and the btn_sel background while
 * its siblings get the default colour and background.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.common.utils.BookUtil;
import com.norveza.controllerpad.R;
import com.norveza.statistics.PageStatistics;

import java.util.HashMap;

public class BookContentMoreSetActivity extends ActivityBase implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    ToggleButton volumeTurnPageToggle = null;
    ToggleButton clickSideTurnPageToggle = null;
    ToggleButton fullScreenToggle = null;
    private TextView twoMinuteText;
    private TextView fiveMinuteText;
    private TextView tenMinuteText;
    private TextView foreverText;
    private TextView realModeText;
    private TextView moveLeftRightText;
    private TextView scrollUpDownText;
    private CommonTitle titleBar;
    private boolean fullScreenDisabled;
    private boolean volumeTurnPage;
    private boolean clickSideTurnPage;

    /**
     * 36,000,000 ms, that is ten hours, stored for the forever option; it still fits in an int.
     */
    private static final int FOREVER_MILLIS = 3600000 * 10;
    /**
     * Stored as the screen-on value by the ten-minute button instead of a millisecond count;
     * restoreTimeButtons maps it back to mode 2.
     */
    private static final int TEN_MINUTES = -2;

    /**
     * Modes 0 to 3 highlight the two-minute, five-minute, ten-minute and forever buttons
     * respectively and dim the other three. Any other mode touches no button, so the previous
     * highlight stays.
     */
    private void updateTimeButtons(int screenTimeMode) {
        switch (screenTimeMode) {
            case 0: {
                twoMinuteText.setTextColor(getResources().getColor(
                        R.color.common_white));
                fiveMinuteText
                        .setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
                tenMinuteText
                        .setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
                foreverText
                        .setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
                twoMinuteText.setBackgroundResource(R.drawable.btn_sel);
                fiveMinuteText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
                tenMinuteText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
                foreverText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);

                break;
            }
            case 1: {
                twoMinuteText
                        .setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
                fiveMinuteText.setTextColor(getResources().getColor(
                        R.color.common_white));
                tenMinuteText.setTextColor(getResources()
                        .getColor(R.color.menu_set_light_time_text));
                foreverText
                        .setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
                twoMinuteText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
                fiveMinuteText.setBackgroundResource(R.drawable.btn_sel);
                tenMinuteText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
                foreverText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
                break;
            }
            case 2: {
                twoMinuteText
                        .setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
                fiveMinuteText
                        .setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
                tenMinuteText.setTextColor(getResources()
                        .getColor(R.color.common_white));
                foreverText
                        .setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
                twoMinuteText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
                fiveMinuteText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
                tenMinuteText.setBackgroundResource(R.drawable.btn_sel);
                foreverText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
                break;
            }
            case 3: {
                twoMinuteText
                        .setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
                fiveMinuteText
                        .setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
                tenMinuteText
                        .setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
                foreverText.setTextColor(getResources().getColor(
                        R.color.common_white));
                twoMinuteText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
                fiveMinuteText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
                tenMinuteText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
                foreverText.setBackgroundResource(R.drawable.btn_sel);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Resets all three buttons first, then highlights one: 0 is move left/right, 1 is the real
     * mode, 2 is scroll up/down. Any other value leaves none highlighted. These numbers match what
     * onClick stores with setTurnPageMode.
     */
    private void updateTurnModeButtons(int turnMode) {
        realModeText.setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
        moveLeftRightText.setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
        scrollUpDownText.setTextColor(getResources().getColor(R.color.menu_set_light_time_text));

        realModeText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
        moveLeftRightText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
        scrollUpDownText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);

        switch (turnMode) {
            case 0:
                moveLeftRightText.setTextColor(getResources().getColor(R.color.common_white));
                moveLeftRightText.setBackgroundResource(R.drawable.btn_sel);

                break;
            case 1:
                realModeText.setTextColor(getResources().getColor(R.color.common_white));
                realModeText.setBackgroundResource(R.drawable.btn_sel);

                break;
            case 2:
                scrollUpDownText.setTextColor(getResources().getColor(R.color.common_white));
                scrollUpDownText.setBackgroundResource(R.drawable.btn_sel);

                break;
            default:
                break;
        }
    }

    /**
     * 初始化toggle
     */
    private void initToggles() {
        // The title bar's left button closes the screen through onClick.
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(this);
        // A preset highlight only; restoreTimeButtons runs right after in onCreate and replaces it
        // with the stored choice.
        fiveMinuteText.setTextColor(getResources().getColor(R.color.common_white));
        fiveMinuteText.setBackgroundResource(R.drawable.btn_sel);
        // 点击侧面翻页
        this.clickSideTurnPage = BookUtil.getInstance().isClickSideTurnPage();
        // Each toggle gets its stored state before its listener is attached, so restoring does not
        // fire onCheckedChanged and write the value back.
        this.clickSideTurnPageToggle.setChecked(clickSideTurnPage);
        clickSideTurnPageToggle.setOnCheckedChangeListener(this);

        // 音量键翻页
        this.volumeTurnPage = BookUtil.getInstance().isVolumeTurnPage(); // VolumeTurnPageOn
        volumeTurnPageToggle.setChecked(volumeTurnPage);
        volumeTurnPageToggle.setOnCheckedChangeListener(this);

        // 全屏模式
        this.fullScreenDisabled = BookUtil.getInstance().isNoticeBarOn();
        // Inverted: the toggle is checked, meaning full screen, when the notice bar is off.
        // onCheckedChanged stores the negation of the checked state to match.
        fullScreenToggle.setChecked(!fullScreenDisabled);
        fullScreenToggle.setOnCheckedChangeListener(this);

    }

    /**
     * The value is in milliseconds except for the TEN_MINUTES marker.
     */
    private void saveScreenTime(int screenTime) {
        BookUtil.getInstance().setScreenOnTime(screenTime);
    }

    /**
     * Must run before initToggles and the restore methods, which all dereference these fields.
     */
    private void bindViews() {
        volumeTurnPageToggle = (ToggleButton) findViewById(R.id.volume_turnpage_on_or_off);
        clickSideTurnPageToggle = (ToggleButton) findViewById(R.id.click_side_turnpage_on_or_off);
        fullScreenToggle = (ToggleButton) findViewById(R.id.full_screen_on_or_off);

        twoMinuteText = (TextView) findViewById(R.id.bookcontentmoreset_two_minute_tv);
        fiveMinuteText = (TextView) findViewById(R.id.bookcontentmoreset_five_minute_tv);
        tenMinuteText = (TextView) findViewById(R.id.bookcontentmoreset_ten_minute_tv);
        foreverText = (TextView) findViewById(R.id.bookcontentmoreset_foreverLight_tv);

        realModeText = (TextView) findViewById(R.id.turn_mode_real);
        moveLeftRightText = (TextView) findViewById(R.id.turn_mode_move_leftright);
        scrollUpDownText = (TextView) findViewById(R.id.turn_mode_scroll_updown);

    }

    private void bindClickListeners() {
        twoMinuteText.setOnClickListener(this);
        fiveMinuteText.setOnClickListener(this);
        tenMinuteText.setOnClickListener(this);
        foreverText.setOnClickListener(this);

        realModeText.setOnClickListener(this);
        moveLeftRightText.setOnClickListener(this);
        scrollUpDownText.setOnClickListener(this);
    }

    /**
     * 初始化屏幕常亮按钮
     */
    private void restoreTimeButtons() {
        // Mode 1 (the five-minute button) is the default for any stored value not matched below.
        // Example: 300000 gives mode 0, TEN_MINUTES (-2) gives mode 2, FOREVER_MILLIS gives mode
        // 3. 600000, which the five-minute button saves, has no case and falls to the default 1.
        int screenTimeMode = 1;
        int screenTime = BookUtil.getInstance().getScreenOnTime();
        switch (screenTime) {
            case TEN_MINUTES:
                screenTimeMode = 2;
                break;

            case 300000:
                screenTimeMode = 0;
                break;

            case FOREVER_MILLIS:
                screenTimeMode = 3;
                break;
        }
        updateTimeButtons(screenTimeMode);

    }

    /**
     * 重新显示保存的翻页模式
     */
    private void restoreTurnMode() {
        // Passes the stored mode straight through; a value outside 0 to 2 leaves every turn-mode
        // button unhighlighted.
        int turnMode = BookUtil.getInstance().getTurnPageMode();
        updateTurnModeButtons(turnMode);
    }

    /**
     * Empty; this activity does its setup directly in onCreate rather than through these
     * callbacks.
     */
    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestEnd() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case reads its own toggle field, which is the same button as buttonView, so the
        // checked state is already the new one.
        switch (buttonView.getId()) {
            case R.id.volume_turnpage_on_or_off:
                BookUtil.getInstance().setVolumeTurnPage(volumeTurnPageToggle.isChecked());
                PageStatistics.onEvent(this, "");
                break;
            case R.id.click_side_turnpage_on_or_off:
                BookUtil.getInstance().setClickSideTurnPage(clickSideTurnPageToggle.isChecked());
                PageStatistics.onEvent(this, "");
                break;
            case R.id.full_screen_on_or_off:
                // Stores the inverse of the toggle: full screen checked means the notice bar is
                // off.
                BookUtil.getInstance().setNoticeBarOn(!fullScreenToggle.isChecked());
                if (fullScreenToggle.isChecked()) {
                    PageStatistics.onEvent(this, "");
                } else {
                    PageStatistics.onEvent(this, "");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            // Each turn-mode button stores its mode number and then redraws the highlight with the
            // same number, so the stored value and the screen stay in step.
            case R.id.turn_mode_real:
                BookUtil.getInstance().setTurnPageMode(1);
                updateTurnModeButtons(1);
                PageStatistics.onEvent(this, "");
                break;
            case R.id.turn_mode_move_leftright:
                BookUtil.getInstance().setTurnPageMode(0);
                updateTurnModeButtons(0);
                PageStatistics.onEvent(this, "");
                break;
            case R.id.turn_mode_scroll_updown:
                BookUtil.getInstance().setTurnPageMode(2);
                updateTurnModeButtons(2);
                PageStatistics.onEvent(this, "");
                break;
            // Highlights mode 0 and stores 300000 ms, the value restoreTimeButtons maps back to
            // mode 0 on the next visit.
            case R.id.bookcontentmoreset_two_minute_tv:
                updateTimeButtons(0);
                saveScreenTime(300000);
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("screenTime", "5");
                PageStatistics.onEvent(this, "");
                if (hashMap != null && hashMap.size() > 0) {
                    hashMap.clear();
                }
                break;
            case R.id.bookcontentmoreset_five_minute_tv:
                updateTimeButtons(1);
                // Stores 600000 ms; restoreTimeButtons has no case for it and falls to its default
                // mode 1, which is this same button.
                saveScreenTime(600000);
                hashMap = new HashMap<String, String>();
                hashMap.put("screenTime", "10");

                PageStatistics.onEvent(this, "");
                if (hashMap != null && hashMap.size() > 0) {
                    hashMap.clear();
                }
                break;

            case R.id.bookcontentmoreset_ten_minute_tv:
                updateTimeButtons(2);
                // Stores the TEN_MINUTES marker rather than milliseconds.
                saveScreenTime(TEN_MINUTES);
                hashMap = new HashMap<String, String>();
                hashMap.put("screenTime", "10");
                PageStatistics.onEvent(this, "");
                if (hashMap != null && hashMap.size() > 0) {
                    hashMap.clear();
                }
                break;
            case R.id.bookcontentmoreset_foreverLight_tv:
                updateTimeButtons(3);
                // Stores FOREVER_MILLIS, which restoreTimeButtons matches as mode 3.
                saveScreenTime(FOREVER_MILLIS);
                hashMap = new HashMap<String, String>();
                hashMap.put("screenTime", "-1");
                PageStatistics.onEvent(this, "");
                if (hashMap != null && hashMap.size() > 0) {
                    hashMap.clear();
                }
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bookcontentmoreset);

        // bindViews must come first: initToggles, both restore steps and bindClickListeners all
        // use the fields it fills.
        bindViews();

        // 初始化toggle
        initToggles();

        // 重置设置时间
        restoreTimeButtons();

        // 重置翻页模式
        restoreTurnMode();

        bindClickListeners();

    }
}
