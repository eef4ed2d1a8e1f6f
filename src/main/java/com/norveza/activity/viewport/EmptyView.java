/*
 * Builds a vertical, centred column of icon, text and button in code, with the button hidden at
 * first. Screens fill it either through the single setters or all at once through a Params built
 * beforehand and passed to setParams. show and dismiss switch the whole view between VISIBLE and
 * GONE.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The "nothing here" view: an icon, a line of text and an optional button.
 */
public class EmptyView extends LinearLayout {

    private final ImageView mIconView;
    private final TextView mTextView;
    private final Button mButton;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mIconView = new ImageView(context);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mButton = new Button(context);
        // The button stays hidden until setButtonText, setButtonVisible, or setParams with
        // showButton set, shows it.
        mButton.setVisibility(GONE);
        addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setParams(Params params) {
        // A null Params changes nothing.
        if (params == null) {
            return;
        }
        // A resource id of 0 means unset, so the view keeps its current icon, text or button text.
        if (params.iconResId != 0) {
            setIconImage(params.iconResId);
        }
        if (params.textResId != 0) {
            mTextView.setText(params.textResId);
        }
        if (params.buttonTextResId != 0) {
            mButton.setText(params.buttonTextResId);
        }
        // The listener and visibility are always applied: Params without a listener clears an
        // earlier one, and showButton false hides the button.
        mButton.setOnClickListener(params.buttonClickListener);
        setButtonVisible(params.showButton);
    }

    public void setIconImage(int resId) {
        mIconView.setImageResource(resId);
    }

    public void setEmptyText(String text) {
        mTextView.setText(text);
    }

    public void setButtonText(String text) {
        mButton.setText(text);
        // Setting a button text also shows the button.
        setButtonVisible(true);
    }

    public void setButtonVisible(boolean visible) {
        mButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    /** What an EmptyView shows, given before the view exists. */
    public static class Params {
        /**
         * Package-private so setParams can read them; each setter returns this so calls can be
         * chained.
         */
        int iconResId;
        int textResId;
        int buttonTextResId;
        boolean showButton;
        View.OnClickListener buttonClickListener;

        public Params setIconRes(int resId) {
            iconResId = resId;
            return this;
        }

        /**
         * Same as setIconRes.
         */
        public Params setImageResId(int resId) {
            return setIconRes(resId);
        }

        public Params setTextRes(int resId) {
            textResId = resId;
            return this;
        }

        /**
         * Same as setTextRes.
         */
        public Params setTextResId(int resId) {
            return setTextRes(resId);
        }

        public Params setButtonTextResId(int resId) {
            buttonTextResId = resId;
            return this;
        }

        public Params setShowButton(boolean show) {
            showButton = show;
            return this;
        }

        public Params setButtonClickListener(View.OnClickListener listener) {
            buttonClickListener = listener;
            return this;
        }
    }
}
