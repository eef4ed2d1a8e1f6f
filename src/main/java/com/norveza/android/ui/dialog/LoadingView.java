/*
 * A vertical, centred layout inflated from loading_view with a message and a progress view on a
 * white background. It is shown by making it visible and raising it above its siblings, and hidden
 * by setting it to GONE.
 */
package com.norveza.android.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.controller.main.R;

/**
 * A spinner with a message that covers a page while it loads.
 */
public class LoadingView extends LinearLayout {

    private static final int DEFAULT_BACKGROUND = Color.WHITE;

    private TextView mMessageView;

    private View mProgressView;

    /**
     * The layout's original text colour, captured so that setDefaultStyle can restore it after a
     * coloured message.
     */
    private int mDefaultTextColor;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.loading_view, this, true);
        mMessageView = (TextView) findViewById(R.id.loading_view_message);
        mProgressView = findViewById(R.id.loading_view_progress);
        mDefaultTextColor = mMessageView.getCurrentTextColor();
        setBackgroundColor(DEFAULT_BACKGROUND);
        // a loading cover takes the touches meant for the page under it
        setClickable(true);
    }

    public void setLoadingMsg(String msg) {
        mMessageView.setText(msg);
        // A null or empty message hides the message line.
        mMessageView.setVisibility(msg == null || msg.length() == 0 ? GONE : VISIBLE);
    }

    public void setLoadingMsg(String msg, int textColor) {
        setLoadingMsg(msg);
        mMessageView.setTextColor(textColor);
    }

    public void setMessage(String msg) {
        setLoadingMsg(msg);
    }

    public void setDefaultStyle() {
        setBackgroundColor(DEFAULT_BACKGROUND);
        mMessageView.setTextColor(mDefaultTextColor);
    }

    public void startAnimation() {
        // Only makes the progress view visible; dismiss hides the whole view but leaves this
        // progress view's visibility unchanged.
        mProgressView.setVisibility(VISIBLE);
    }

    public void show() {
        setVisibility(VISIBLE);
        // bringToFront raises the view above its siblings in the parent, so it covers children
        // added earlier, as in BaseDialog.showLoadingView.
        bringToFront();
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
