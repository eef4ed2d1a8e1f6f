/*
 * Inflated from a layout; onFinishInflate wires the speed text and the three buttons, so they
 * exist only after inflation. The panel keeps no speed of its own: slower and faster ask the
 * presenter to change the speed and show the value it returns, and refreshAutoScrollState shows
 * the current one. bindPresenter must come before any click, refresh or onMenuHidden, since each
 * uses the presenter without a null check. Stop ends auto turning on the presenter, then tells the
 * finish listener when one is set.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.controller.main.R;
import com.norveza.y4.model.service.ReaderPresenter;

/**
 * 自动翻页面板: the speed of auto page turning or auto scroll, slower and faster, and a button
 * that ends it.
 */
public class NorvezaSettingAutoScrollView extends LinearLayout implements View.OnClickListener {

    public interface OnAutoScrollFinishListener {
        void onAutoScrollFinished();
    }

    private ReaderPresenter mReaderPresenter;
    private OnAutoScrollFinishListener finishListener;
    private TextView speedText;

    public NorvezaSettingAutoScrollView(Context context) {
        super(context);
    }

    public NorvezaSettingAutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        speedText = (TextView) findViewById(R.id.y4_view_menu_autoscroll_speed);
        findViewById(R.id.y4_view_menu_autoscroll_slower).setOnClickListener(this);
        findViewById(R.id.y4_view_menu_autoscroll_faster).setOnClickListener(this);
        findViewById(R.id.y4_view_menu_autoscroll_stop).setOnClickListener(this);
    }

    public void bindPresenter(ReaderPresenter presenter) {
        mReaderPresenter = presenter;
    }

    public void setOnAutoScrollFinishListener(OnAutoScrollFinishListener listener) {
        finishListener = listener;
    }

    /**
     * Used when the panel is opened again, so the text matches a speed changed elsewhere.
     */
    public void refreshAutoScrollState() {
        setAutoScrollSpeed(mReaderPresenter.getCurSpeed());
    }

    public void setAutoScrollSpeed(int speed) {
        speedText.setText(String.valueOf(speed));
    }

    /**
     * isShown is true only while this view and all its ancestors are visible and it is attached to
     * a window.
     */
    public boolean isMenuShown() {
        return isShown();
    }

    /** The menu closed while auto reading was paused for it: it goes on. */
    public void onMenuHidden() {
        // Auto reading restarts only when the presenter reports it paused; a menu closed while it
        // is running or fully stopped changes nothing.
        if (mReaderPresenter.isAutoStop()) {
            mReaderPresenter.startAutoTurningPage(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.y4_view_menu_autoscroll_slower) {
            setAutoScrollSpeed(mReaderPresenter.reduceSpeed());
        } else if (id == R.id.y4_view_menu_autoscroll_faster) {
            setAutoScrollSpeed(mReaderPresenter.gainSpeed());
        } else if (id == R.id.y4_view_menu_autoscroll_stop) {
            // The presenter is stopped before the listener hears of it, so the listener already
            // sees auto reading ended.
            mReaderPresenter.stopAutoTurningPage();
            if (finishListener != null) {
                finishListener.onAutoScrollFinished();
            }
        }
    }
}
