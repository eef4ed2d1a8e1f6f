/*
 * Builds a settings panel in code for the writer's reading page: a row of A-/A+ buttons around a
 * size label, an auto-brightness check box and a 0–100 brightness bar. The font size starts from
 * the stored custom size when one is set, else from the ReadSettingsUtils default. Each size step
 * is saved, applied to the web view as text zoom and shown in the row. Brightness changes are
 * saved first and then applied by applyBrightness, which reads them back from WriterPrefs, so the
 * window always gets the stored values.
 */
package com.norveza.writer.read;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norveza.browser.view.SqWebView;
import com.norveza.controller.main.R;

/**
 * 作者阅读页的设置面板：字号加减、自动亮度和亮度调节，设置存入 {@link WriterPrefs}。
 */
public class WriterSettingView extends LinearLayout implements View.OnClickListener {

    private final Activity mActivity;
    private final SqWebView mWebView;
    private final Button mSmaller;
    private final Button mBigger;
    private final TextView mSizeLabel;
    private final SeekBar mBrightness;
    /**
     * Current font size, the only in-memory copy; onClick keeps it equal to the stored custom
     * size.
     */
    private int mFontSize;

    public WriterSettingView(Activity activity, SqWebView webView) {
        super(activity);
        mActivity = activity;
        mWebView = webView;
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        mFontSize = WriterPrefs.isCustomFontSize(activity) ? WriterPrefs.getCustomFontSize(activity)
                : ReadSettingsUtils.getDefaultFontSize();

        LinearLayout fontRow = new LinearLayout(activity);
        mSmaller = new Button(activity);
        mSmaller.setText("A-");
        mSmaller.setOnClickListener(this);
        mSizeLabel = new TextView(activity);
        mSizeLabel.setTextColor(0xFF333333);
        mBigger = new Button(activity);
        mBigger.setText("A+");
        mBigger.setOnClickListener(this);
        fontRow.addView(mSmaller);
        // Width 0 with weight 1 lets the label take all the space left between the two buttons.
        fontRow.addView(mSizeLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        fontRow.addView(mBigger);
        addView(fontRow);

        CheckBox auto = new CheckBox(activity);
        auto.setText(R.string.writer_setting_auto_brightness);
        auto.setTextColor(0xFF333333);
        auto.setChecked(WriterPrefs.isAutoBrightness(activity));
        auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WriterPrefs.saveAutoBrightness(mActivity, isChecked);
                applyBrightness();
            }
        });
        addView(auto);

        mBrightness = new SeekBar(activity);
        mBrightness.setMax(100);
        mBrightness.setProgress(WriterPrefs.getBrightnessValue(activity));
        mBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags save and apply; progress changes made by code are ignored.
                if (fromUser) {
                    WriterPrefs.saveBrightnessValue(mActivity, progress);
                    applyBrightness();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(mBrightness);
        // Runs once all views exist, because applyBrightness needs mBrightness. It brings the
        // label, the button states and the window brightness in line with the loaded prefs.
        refreshFontRow();
        applyBrightness();
    }

    @Override
    public void onClick(View v) {
        // Any view other than mBigger counts as the A- button.
        int size = v == mBigger ? ReadSettingsUtils.getNextFontSize(mFontSize)
                : ReadSettingsUtils.getPrevFontSize(mFontSize);
        // When the next or previous size equals the current one, nothing is saved, zoomed or
        // redrawn.
        if (size != mFontSize) {
            mFontSize = size;
            WriterPrefs.saveCustomFontSize(mActivity, size);
            ReadSettingsUtils.setWebTextZoom(mWebView, size);
            refreshFontRow();
        }
    }

    private void refreshFontRow() {
        mSizeLabel.setText(ReadSettingsUtils.getFontSizeLabel(mFontSize));
        // A button is disabled at its end of the range, so taps can't go below the minimum or
        // above the maximum size.
        mSmaller.setEnabled(!ReadSettingsUtils.isMinFontSize(mFontSize));
        mBigger.setEnabled(!ReadSettingsUtils.isMaxFontSize(mFontSize));
    }

    private void applyBrightness() {
        // Auto mode only disables the bar; the stored manual value is still passed to
        // setScreenBrightness in both modes.
        boolean auto = WriterPrefs.isAutoBrightness(mActivity);
        mBrightness.setEnabled(!auto);
        ReadSettingsUtils.setScreenBrightness(mActivity, auto, WriterPrefs.getBrightnessValue(mActivity));
    }
}
