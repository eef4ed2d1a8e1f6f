/*
 * Builds a bottom sheet of sleep-timer choices, turns a tapped option into a numeric code,
 * recolors the options and a toolbar icon to mark the choice, and hands the code to an
 * AudioCountDownListener. The constructor inflates the layout and wires clicks at once, while
 * show() builds an AlertDialog2 around that same root view on its first call and reuses it
 * afterwards. onClick runs the rest in a fixed order: set the caller's text for two options,
 * recolor through updateSelection, notify the listener, then dismiss. The last applied code is
 * kept in selectedDelay, so repeated updateSelection calls with the same code do nothing.
 */
package com.norveza.y4.audio.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.skin.utils.SkinUtils;
import com.norveza.y4.R;

/**
 * Encapsulates the sleep timer bottom dialog shared by the audio and voice
 * listen screens. Handles view lookups and click reporting while
 * exposing a small API for showing/hiding and updating highlight state.
 */
public class SleepTimerDialog implements View.OnClickListener {

    /**
     * Preset codes are minutes times 60, so the 15-minute option reports 900 and the 60-minute
     * option 3600.
     */
    public static final int DELAY_15_MINUTES = 15 * 60;
    public static final int DELAY_30_MINUTES = 30 * 60;
    public static final int DELAY_45_MINUTES = 45 * 60;
    public static final int DELAY_60_MINUTES = 60 * 60;
    /**
     * The two special codes are negative, so they never collide with the positive presets or with
     * the 0 that selectedDelay starts at and that delayForViewId returns for an unknown view.
     */
    public static final int CHAPTER_END_STOP = -2;
    public static final int NOW_STOP = -1;

    /** Receives the chosen timer value. */
    private AudioCountDownListener listener;
    /** Android context supplying the appropriate resources. */
    private Context mContext;
    /** Root view inflated for the dialog. */
    private View rootView;
    /** Application-level dialog instance used to render the sheet. */
    private AlertDialog2 dialog;
    /** Icon drawn on the bottom toolbar to reflect the active timer. */
    private ImageView timerIcon;
    /** Text summary shown under the icon with current timer state. */
    private TextView timerText;

    /** Close-now option. */
    private TextView nowStopView;
    /** 15 minute preset option. */
    private TextView fifteenStopView;
    /** 30 minute preset option. */
    private TextView thirtyStopView;
    /** 45 minute preset option. */
    private TextView fortyStopView;
    /** 60 minute preset option. */
    private TextView sixtyStopView;
    /** Close-at-chapter-end option. */
    private TextView currentStopView;

    /** Divider between the close-now option and presets. */
    private View line1View;
    /** Divider seen only in audio mode. */
    private View line3View;

    /** Last applied delay, tracked to avoid redundant skin updates. */
    private int selectedDelay = 0;
    /** Indicates whether this dialog is rendered for the voice player. */
    private boolean voiceMode;
    /**
     * Cached from the context once at construction; onClick uses it to look up the status strings.
     */
    private Resources resources;

    /**
     * Everything the dialog uses is inflated and bound here through init(), so show(),
     * updateSelection() and clicks all work on views that already exist; timerIcon and timerText
     * come from the caller's screen, not from the inflated layout.
     */
    public SleepTimerDialog(Context context, ImageView timerIcon, TextView timerText,
            boolean voiceMode, AudioCountDownListener listener) {
        this.mContext = context;
        this.resources = mContext.getResources();
        this.timerIcon = timerIcon;
        this.timerText = timerText;
        this.listener = listener;
        this.voiceMode = voiceMode;
        init();
    }

    private void init() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_timelimit_bottom, null);

        nowStopView = rootView.findViewById(R.id.nowstop);
        line1View = rootView.findViewById(R.id.line1);
        line3View = rootView.findViewById(R.id.line3);
        fifteenStopView = rootView.findViewById(R.id.fifteenstop);
        thirtyStopView = rootView.findViewById(R.id.thirtystop);
        fortyStopView = rootView.findViewById(R.id.fortystop);
        sixtyStopView = rootView.findViewById(R.id.sixtystop);
        currentStopView = rootView.findViewById(R.id.currentstop);

        // In voice mode the chapter-end option and its divider are removed, so CHAPTER_END_STOP
        // can then come only from an outside updateSelection call.
        line3View.setVisibility(voiceMode ? View.GONE : View.VISIBLE);
        currentStopView.setVisibility(voiceMode ? View.GONE : View.VISIBLE);

        bindClickListeners();
    }

    private void bindClickListeners() {
        nowStopView.setOnClickListener(this);
        fifteenStopView.setOnClickListener(this);
        thirtyStopView.setOnClickListener(this);
        fortyStopView.setOnClickListener(this);
        sixtyStopView.setOnClickListener(this);
        currentStopView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the close-now and chapter-end options write a status text here; the timed presets
        // leave timerText as it is.
        if (id == R.id.nowstop) {
            timerText.setText(resources.getString(
                    voiceMode ? R.string.voice_close_time : R.string.audio_close_time));
        } else if (id == R.id.currentstop) {
            timerText.setText(resources.getString(R.string.close_end_chapter));
        }
        // Recoloring comes before notifying, so selectedDelay already holds the new code. The
        // listener is called even when the code equals the previous one, because only
        // updateSelection skips duplicates. Tapping the 45-minute view passes 2700 to both calls.
        updateSelection(delayForViewId(id));
        listener.onCountDown(delayForViewId(id));
        // The sheet closes after every choice, so each new selection needs another show() call.
        dismiss();
    }

    /**
     * Displays the sleep timer dialog.
     *
     * @param showNowStop true when the close-now option should appear
     */
    public void show(boolean showNowStop) {
        // Visibility of the close-now row and its divider is reapplied on every call, before the
        // dialog is built or reshown, so one instance can switch between showing and hiding that
        // option.
        nowStopView.setVisibility(showNowStop ? View.VISIBLE : View.GONE);
        line1View.setVisibility(showNowStop ? View.VISIBLE : View.GONE);
        // The dialog wraps rootView and is built only once; the builder chain ends in show(), so
        // the first call also displays it, and later calls just reshow it.
        if (null == dialog) {
            dialog = new AlertDialog2.AlertDialogBuilder(mContext)
                    .setTitle(mContext.getString(R.string.timelimit))
                    .setContentView(rootView)
                    .setShowNegativeButton(false)
                    .setCanceledOnTouchOutside(true)
                    .setFillWidth(true)
                    .setGravity(Gravity.BOTTOM)
                    .setWindowAnimations(R.style.dialog_window_anim)
                    .show();
        } else if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Dismisses the sleep timer dialog if it is currently showing.
     */
    public void dismiss() {
        // Does nothing before the first show() or when the sheet is already hidden.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Updates the UI to reflect the selected timer. Safe to call even if the
     * new value matches the previous one - redundant updates are ignored.
     *
     * @param timer timer option code defined by SleepTimerDialog constants
     */
    public void updateSelection(int timer) {
        // Returns early when the code matches the last one applied. Because selectedDelay starts
        // at 0 and no option maps to 0, the first real code passes. A code matching no branch is
        // still stored but changes no colors.
        if (mContext == null || timer == selectedDelay) return;

        selectedDelay = timer;
        // Each branch gives the chosen option t3_6_color and the other five t3_1_color, then sets
        // the toolbar icon, tinted read_c3 in voice mode and cc2_color_selector otherwise.
        if (timer == DELAY_15_MINUTES) {
            SkinUtils.setTextColor(mContext, fifteenStopView, R.color.t3_6_color);
            SkinUtils.setTextColor(mContext, thirtyStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, fortyStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, sixtyStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, currentStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, nowStopView, R.color.t3_1_color);
            SkinUtils.setTintedImage(mContext, timerIcon, R.drawable.y4_ico_time_on,
                    voiceMode ? R.color.read_c3 : R.color.cc2_color_selector);
        } else if (timer == DELAY_30_MINUTES) {
            SkinUtils.setTextColor(mContext, fifteenStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, thirtyStopView, R.color.t3_6_color);
            SkinUtils.setTextColor(mContext, fortyStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, sixtyStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, currentStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, nowStopView, R.color.t3_1_color);
            SkinUtils.setTintedImage(mContext, timerIcon, R.drawable.y4_ico_time_on,
                    voiceMode ? R.color.read_c3 : R.color.cc2_color_selector);
        } else if (timer == DELAY_45_MINUTES) {
            SkinUtils.setTextColor(mContext, fifteenStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, thirtyStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, fortyStopView, R.color.t3_6_color);
            SkinUtils.setTextColor(mContext, sixtyStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, currentStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, nowStopView, R.color.t3_1_color);
            SkinUtils.setTintedImage(mContext, timerIcon, R.drawable.y4_ico_time_on,
                    voiceMode ? R.color.read_c3 : R.color.cc2_color_selector);
        } else if (timer == DELAY_60_MINUTES) {
            SkinUtils.setTextColor(mContext, fifteenStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, thirtyStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, fortyStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, sixtyStopView, R.color.t3_6_color);
            SkinUtils.setTextColor(mContext, currentStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, nowStopView, R.color.t3_1_color);
            SkinUtils.setTintedImage(mContext, timerIcon, R.drawable.y4_ico_time_on,
                    voiceMode ? R.color.read_c3 : R.color.cc2_color_selector);
        } else if (timer == CHAPTER_END_STOP) {
            SkinUtils.setTextColor(mContext, fifteenStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, thirtyStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, fortyStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, sixtyStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, currentStopView, R.color.t3_6_color);
            SkinUtils.setTextColor(mContext, nowStopView, R.color.t3_1_color);
            SkinUtils.setTintedImage(mContext, timerIcon, R.drawable.y4_ico_time_on,
                    voiceMode ? R.color.read_c3 : R.color.cc2_color_selector);
        } else if (timer == NOW_STOP) {
            SkinUtils.setTextColor(mContext, fifteenStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, thirtyStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, fortyStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, sixtyStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, currentStopView, R.color.t3_1_color);
            SkinUtils.setTextColor(mContext, nowStopView, R.color.t3_6_color);
            SkinUtils.setTintedImage(mContext, timerIcon, R.drawable.y4_ico_time_off,
                    voiceMode ? R.color.read_c3 : R.color.cc2_color_selector);
        }
    }

    /**
     * Maps a clicked option's view id to its timer code, for example the 15-minute view to 900 and
     * the close-now view to -1; any other id returns 0, which matches none of the constants.
     */
    private int delayForViewId(int viewId) {
        int delayTime = 0;
        if (viewId == R.id.fifteenstop) {
            delayTime = DELAY_15_MINUTES;
        } else if (viewId == R.id.thirtystop) {
            delayTime = DELAY_30_MINUTES;
        } else if (viewId == R.id.fortystop) {
            delayTime = DELAY_45_MINUTES;
        } else if (viewId == R.id.sixtystop) {
            delayTime = DELAY_60_MINUTES;
        } else if (viewId == R.id.currentstop) {
            delayTime = CHAPTER_END_STOP;
        } else if (viewId == R.id.nowstop) {
            delayTime = NOW_STOP;
        }
        return delayTime;
    }
}
