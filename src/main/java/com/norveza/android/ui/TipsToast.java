/*
 * Builds a small popup with a title over a message, shows it across the top of an activity's
 * window, and closes it after a fixed delay or on a tap. The Builder collects the texts and an
 * optional click listener. Its show() constructs a TipsToast, whose constructor builds the whole
 * view tree and the PopupWindow, and then calls the private show(). A tap dismisses the popup
 * first and only then runs the listener, so the listener finds the popup already gone.
 */
package com.norveza.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A tip that shows at the top of an activity for a few seconds, with a title and a message; a tap
 * runs its click listener and closes it.
 */
public class TipsToast {

    /**
     * Time from showing to the automatic dismissal; 3000 ms is three seconds.
     */
    private static final long SHOW_MILLIS = 3000;

    private final PopupWindow mWindow;
    /**
     * Held as an Activity because show() needs isFinishing() and the decor view of its window.
     */
    private final Activity mActivity;

    private TipsToast(Builder builder) {
        // The cast throws ClassCastException when the builder got a context that is not an
        // Activity, so that mistake fails inside Builder.show() before anything appears.
        mActivity = (Activity) builder.mContext;
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#E6333333"));
        // Converts 12 density-independent pixels to pixels: density 2.0 gives 24 px, and the cast
        // truncates, so 1.33125 × 12 = 15.975 becomes 15.
        int pad = (int) (12 * mActivity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(mActivity);
        title.setTextColor(Color.WHITE);
        title.setText(builder.mTitle);
        root.addView(title);
        TextView message = new TextView(mActivity);
        message.setTextColor(Color.parseColor("#FFDDDDDD"));
        message.setText(builder.mMessage);
        root.addView(message);
        // Full window width, and only as tall as the two text lines plus padding.
        mWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final View.OnClickListener listener = builder.mListener;
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindow.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    private void show() {
        // A tip requested while the activity is finishing is dropped without showing, and no
        // dismiss timer is posted.
        if (mActivity.isFinishing()) {
            return;
        }
        // Gravity.TOP with zero offsets pins the popup to the top edge of the activity's window.
        mWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        // The handler is bound to the main looper, so the dismissal runs on the UI thread even
        // when show() was called elsewhere.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A tap may already have closed the tip before the delay ends; this check makes
                // the timer a no-op then.
                if (mWindow.isShowing()) {
                    mWindow.dismiss();
                }
            }
        }, SHOW_MILLIS);
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View.OnClickListener mListener;

        /** The context must be an activity, over whose window the tip shows. */
        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Each call builds and shows a new popup, so two calls put two tips at the same place.
         */
        public void show() {
            new TipsToast(this).show();
        }
    }
}
