/*
 * A single Dialog that shows a message with an optional spinner. Each show variant goes through
 * showWith, which stores the message and the spinner flag and updates the views if they exist. It
 * also cancels any pending auto dismiss, then shows the dialog unless the owning activity is
 * finishing. With auto dismiss on, a result closes itself after a fixed delay. Many of the setters
 * are aliases for setCancelable and setCanceledOnTouchOutside.
 */
package com.norveza.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norveza.controller.main.R;

/**
 * A small dialog with a spinner and a message, for a task in progress or its result. Each show
 * call updates the message of the one dialog, showing it when hidden.
 */
public class LoadingDialog extends Dialog {

    /** Delay before a result closes itself when auto dismiss is on. */
    private static final long RESULT_DISMISS_DELAY_MS = 2000;

    /** Told when the user cancels the dialog. */
    public static class LoadingDialogCancelListener {

        protected void onCancel(DialogInterface dialog) {
        }
    }

    private TextView mMessageView;

    private View mProgressView;

    /**
     * The message and spinner state are kept here so that values set before onCreate appear once
     * the views exist.
     */
    private CharSequence mMessage;

    private boolean mProgressVisible = true;

    private boolean mAutoDismiss;

    /**
     * A single instance, so that removeCallbacks can cancel exactly the task that was posted.
     */
    private final Runnable mDismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public LoadingDialog(Context context) {
        super(context);
        // Before anything asks for the window's decor (showWith does, before show), or it keeps an empty title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        mMessageView = (TextView) findViewById(R.id.loading_dialog_message);
        mProgressView = findViewById(R.id.loading_dialog_progress);
        // Applies the message and spinner state that were set before the layout existed.
        updateViews();
    }

    private void updateViews() {
        // The views are null until onCreate, so earlier calls only store their state.
        if (mMessageView != null) {
            mMessageView.setText(mMessage);
            mMessageView.setVisibility(mMessage == null || mMessage.length() == 0 ? View.GONE : View.VISIBLE);
            mProgressView.setVisibility(mProgressVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void showWith(CharSequence message, boolean progress) {
        mMessage = message;
        mProgressVisible = progress;
        updateViews();
        View decor = getWindow().getDecorView();
        // Cancels a pending result close, so that a newer message is not closed by an older timer.
        decor.removeCallbacks(mDismissTask);
        Context context = getContext();
        // When the activity is finishing, the state is still updated but show is skipped.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (!isShowing()) {
            show();
        }
    }

    public void show(String message) {
        showWith(message, true);
    }

    public void showLoading() {
        // Keeps the current message and turns the spinner on.
        showWith(mMessage, true);
    }

    public void showLoading(String message) {
        showWith(message, true);
    }

    public void showLoading(boolean cancelable, String message) {
        setCancelable(cancelable);
        showWith(message, true);
    }

    public void showLoadingWithCancel(boolean cancelable, String message) {
        showLoading(cancelable, message);
    }

    public void showMessage(String message) {
        // Keeps the spinner as it was.
        showWith(message, mProgressVisible);
    }

    public void showMessage(boolean showProgress, String message) {
        showWith(message, showProgress);
    }

    public void setMessage(String message) {
        showMessage(message);
    }

    /** Changes the message without showing the dialog. */
    public void setContent(String message) {
        mMessage = message;
        updateViews();
    }

    /** Shows a result without the spinner; with auto dismiss on it closes after a moment. */
    public void showResult(boolean cancelable, String message) {
        setCancelable(cancelable);
        showWith(message, false);
        if (mAutoDismiss) {
            // Posted after showWith has cleared older tasks. Example: a showLoading call within
            // 2000 ms of showResult cancels this close.
            getWindow().getDecorView().postDelayed(mDismissTask, RESULT_DISMISS_DELAY_MS);
        }
    }

    public void setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
    }

    public void setProgressVisible(boolean visible) {
        mProgressVisible = visible;
        updateViews();
    }

    public void setCancelListener(final LoadingDialogCancelListener listener) {
        // A null listener clears the cancel listener.
        setOnCancelListener(listener == null ? null : new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel(dialog);
            }
        });
    }

    public void setCanDismiss(boolean canDismiss) {
        setCancelable(canDismiss);
    }

    public void setCancelEnabled(boolean enabled) {
        setCancelable(enabled);
    }

    /** Told when the dialog goes away. */
    public void setProgressListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    public void setCancelableByBack(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setLoadingCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
    }

    public void setCancelableOnTouch(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    @Override
    public void dismiss() {
        // Cancels a pending close even when hidden, and the isShowing check makes repeated dismiss
        // calls do nothing.
        getWindow().getDecorView().removeCallbacks(mDismissTask);
        if (isShowing()) {
            super.dismiss();
        }
    }

    public void dismissDialog() {
        dismiss();
    }

    public void dismissLoading() {
        dismiss();
    }

    public void close() {
        dismiss();
    }
}
