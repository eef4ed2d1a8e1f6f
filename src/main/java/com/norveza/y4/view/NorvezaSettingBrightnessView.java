/*
 * Inflated from a layout; onFinishInflate finds the seek bar and system box, sets the range to
 * 0-100 and listens to both. Every value is stored and applied through BrightnessSetView: a drag
 * saves a manual level, unchecks the system box and applies it, and toggling the box saves its
 * state with the bar's current level. Every seek bar event is passed on to the outer listener
 * after the panel's own handling. refreshBrightness loads both controls from the stored values and
 * applies them.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.norveza.activity.personal.brightness.BrightnessSetView;
import com.norveza.controller.main.R;
import com.norveza.y4.model.service.ReaderPresenter;

/**
 * 亮度面板: a seek bar for the screen brightness and a "follow the system" switch, saved for the
 * current day or night skin and applied to the reader's window at once.
 */
public class NorvezaSettingBrightnessView extends LinearLayout implements SeekBar.OnSeekBarChangeListener,
        CompoundButton.OnCheckedChangeListener {

    private ReaderPresenter mReaderPresenter;
    private SeekBar seekBar;
    private CheckBox systemBox;
    private SeekBar.OnSeekBarChangeListener outerListener;

    public NorvezaSettingBrightnessView(Context context) {
        super(context);
    }

    public NorvezaSettingBrightnessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seekBar = (SeekBar) findViewById(R.id.y4_view_menu_setting_brightness_seekbar);
        systemBox = (CheckBox) findViewById(R.id.y4_view_menu_setting_brightness_system);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
        systemBox.setOnCheckedChangeListener(this);
    }

    public void bindPresenter(ReaderPresenter presenter) {
        mReaderPresenter = presenter;
    }

    /** The menu hears the seek bar's touches too (for its statistics). */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        outerListener = listener;
    }

    public void refreshBrightness() {
        Context context = getContext();
        // The listener is detached while the box is set, so loading the stored state does not run
        // onCheckedChanged and save it straight back.
        systemBox.setOnCheckedChangeListener(null);
        systemBox.setChecked(BrightnessSetView.isAutoBrightness(context));
        systemBox.setOnCheckedChangeListener(this);
        // This programmatic change reaches onProgressChanged with fromUser false, so nothing is
        // saved; only the outer listener hears it.
        seekBar.setProgress(BrightnessSetView.getBrightness(context));
        BrightnessSetView.applyBrightness(context);
    }

    /** After a turn of the screen the panel is measured again. */
    public void refreshLayout() {
        requestLayout();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only drags are saved; values set by refreshBrightness are not written back.
        if (fromUser) {
            // Saved as a manual level: dragging to 60 stores 60 with follow-system off.
            BrightnessSetView.saveBrightness(getContext(), false, progress);
            // Detached again so that unchecking the box does not run onCheckedChanged and save a
            // second time.
            systemBox.setOnCheckedChangeListener(null);
            systemBox.setChecked(false);
            systemBox.setOnCheckedChangeListener(this);
            BrightnessSetView.applyBrightness(getContext());
        }
        if (outerListener != null) {
            outerListener.onProgressChanged(bar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        if (outerListener != null) {
            outerListener.onStartTrackingTouch(bar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (outerListener != null) {
            outerListener.onStopTrackingTouch(bar);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The box's state is saved with the bar's position, so unchecking keeps the level the bar
        // shows, e.g. 60, instead of losing it.
        BrightnessSetView.saveBrightness(getContext(), checked, seekBar.getProgress());
        BrightnessSetView.applyBrightness(getContext());
    }
}
