/*
 * Wraps an AlertDialog2 that is built lazily from a builder subclass, and routes that builder's
 * keyboard and button events into overridable hooks. Most setters store their value on the
 * builder, which applies it when createDialog calls create on the first getDialog or showDialog.
 * The title bar, bottom panel and loading setters also patch the live views through findInDialog
 * once the dialog exists. createDialog asks the subclass for content once, attaches click, layout
 * and touch listeners to it, then adds show, key and dismiss listeners to the dialog. On show the
 * title bar is applied first, then onShow and then onDialogShow run; on dismiss, onHide runs
 * before onDialogDismiss.
 */
package com.norveza.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norveza.controller.main.R;

/**
 * A dialog whose content a subclass makes in createContentView (or onCreateView), shown in an
 * {@link AlertDialog2} with a title bar and a bottom panel. The hooks tell the subclass when the
 * dialog shows and hides, when the keyboard rises, and when a button or the content is touched.
 */
public class BaseDialog {

    /**
     * Used to inflate the content, build the container and loading view, and read the touch slop.
     */
    private final Context mContext;

    private final AlertDialog2.AlertDialogBuilder mBuilder;

    /**
     * Null until createDialog runs, and built at most once. While it is null, findInDialog returns
     * null, so the view-patching setters only store their values.
     */
    private AlertDialog2 mDialog;

    /**
     * Kept so that setOnClickListener can reach content that already exists; null when the
     * subclass returns no content.
     */
    private View mContentView;

    /**
     * Made on the first showLoadingView and reused afterwards.
     */
    private LoadingView mLoadingView;

    /**
     * The title bar state is held here because the bar's views can be found only after the dialog
     * is built; applyTitleBar copies these fields into them.
     */
    private CharSequence mTitleText;

    private boolean mTitleBackVisible;

    private CharSequence mRightText;

    private View.OnClickListener mRightTextClickListener;

    /**
     * Remembered so that content created later still gets the listener; null clears it.
     */
    private View.OnClickListener mOnClickListener;

    /**
     * Stored so that createDialog can hand the view to the builder even when it was set before the
     * dialog existed.
     */
    private View mBottomView;

    private boolean mBottomShown;

    public BaseDialog(Context context) {
        mContext = context;
        // Keyboard changes reach both keyboard hooks, onKeyboardPopup first. BUTTON_POSITIVE goes
        // to onPositiveClick, and any other value, neutral included, goes to onNegativeClick.
        mBuilder = new AlertDialog2.AlertDialogBuilder(context) {
            @Override
            protected void onKeyboardChanged(AlertDialog2 dialog, boolean shown) {
                onKeyboardPopup(dialog, shown);
                onKeyboardVisibilityChanged(dialog, shown);
            }

            @Override
            protected void onButtonClick(int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onPositiveClick();
                } else {
                    onNegativeClick();
                }
            }
        };
    }

    public Context getContext() {
        return mContext;
    }

    /** The dialog, built on first use. */
    public AlertDialog2 getDialog() {
        if (mDialog == null) {
            createDialog();
        }
        return mDialog;
    }

    /**
     * Passes through to onCreateView by default, so a subclass may override either method. The
     * container is a new FrameLayout that this class uses nowhere else.
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return onCreateView(inflater, container);
    }

    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // A null result leaves the dialog without content, and createDialog then attaches no
        // content listeners.
        return null;
    }

    private void createDialog() {
        FrameLayout container = new FrameLayout(mContext);
        mContentView = createContentView(LayoutInflater.from(mContext), container);
        if (mContentView != null) {
            // Applies a listener set before the dialog was built; a null listener is allowed.
            mContentView.setOnClickListener(mOnClickListener);
            mContentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    onLayoutChanged(v, l, t, r, b);
                }
            });
            // The touch listener returns false, so the click listener set above still receives
            // taps.
            mContentView.setOnTouchListener(new ContentTouchListener());
        }
        // The content and bottom settings go to the builder right before create, so setBottomView
        // and setBottomPanelShown calls made earlier take effect.
        mBuilder.setContentView(mContentView);
        mBuilder.setBottomView(mBottomView);
        mBuilder.setBottomPanelShown(mBottomShown);
        mDialog = mBuilder.create();
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The title views can be found only once the dialog is built, so title, back and
                // right-text state set earlier is copied in here, before the subclass hooks run.
                applyTitleBar();
                BaseDialog.this.onShow();
                onDialogShow();
            }
        });
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The default hook returns false, which leaves the key to the dialog's normal
                // handling.
                return onKeyEvent(keyCode, event);
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onHide();
                onDialogDismiss();
            }
        });
    }

    /**
     * Builds the dialog on the first call; calling again while it shows does nothing, so it is
     * never shown twice.
     */
    public void showDialog() {
        if (mDialog == null) {
            createDialog();
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void show() {
        showDialog();
    }

    public void dismiss() {
        // Does nothing if the dialog was never built or is already hidden.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    protected void onDialogShow() {
    }

    protected void onDialogDismiss() {
    }

    /** A key pressed while the dialog shows; true when handled. */
    protected boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    protected void onPositiveClick() {
    }

    protected void onNegativeClick() {
    }

    protected void onLayoutChanged(View changedView, int l, int t, int r, int b) {
    }

    protected void onKeyboardPopup(AlertDialog2 dialog, boolean isPopup) {
    }

    protected void onKeyboardVisibilityChanged(AlertDialog2 dialog, boolean isShown) {
    }

    /** A vertical move on the content, past the touch slop, from the last touch point. */
    protected void onContentTouch(View content, int lastTouchX, int lastTouchY, int currentTouchY, int touchSlop) {
    }

    /**
     * Tracks one reference point per gesture. DOWN records it, and each MOVE whose vertical
     * distance from it exceeds the slop reports the move and moves the reference to the current
     * point. Example: slop 8 and down at y=100; a move to 105 reports nothing, a move to 110
     * reports (100, 110) and the reference becomes 110. Horizontal travel alone never reports.
     */
    private class ContentTouchListener implements View.OnTouchListener {

        private int mLastX;

        private int mLastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mLastX = x;
                mLastY = y;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The slop is read from the context's ViewConfiguration on each move, already
                // scaled for the screen density.
                int slop = ViewConfiguration.get(mContext).getScaledTouchSlop();
                if (Math.abs(y - mLastY) > slop) {
                    onContentTouch(v, mLastX, mLastY, y, slop);
                    mLastX = x;
                    mLastY = y;
                }
            }
            // Returning false leaves the event to the view, so clicks and the view's own touch
            // handling still work.
            return false;
        }
    }

    /**
     * Sets both on the builder: back-key cancelling and cancelling by a touch outside.
     */
    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
    }

    public void setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mBuilder.setCanceledOnTouchOutside(cancel);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // Set on both the builder and any dialog already built, so the listener applies whether it
        // is set before or after creation.
        mBuilder.setOnCancelListener(listener);
        if (mDialog != null) {
            mDialog.setOnCancelListener(listener);
        }
    }

    public void setAdjustForKeyboard(boolean adjust) {
        mBuilder.setAdjustForKeyboard(adjust);
    }

    public void setDimBehind(boolean dim) {
        mBuilder.setDimBehind(dim);
    }

    /** The plain dialog has no show animation of its own. */
    public void setNeedAnimate(boolean animate) {
    }

    /** Gravity of the window; -1 keeps the default. */
    public void setGravity(int gravity) {
        // -1 is the sentinel for keeping the builder's gravity; any other value is passed through
        // unchecked.
        if (gravity != -1) {
            mBuilder.setGravity(gravity);
        }
    }

    /** A portrait screen shows the dialog as a full-width sheet at the bottom. */
    public void setVerticalLayout(boolean vertical) {
        // true gives BOTTOM gravity with MATCH_PARENT width; false gives CENTER gravity and passes
        // width 0 to the builder.
        mBuilder.setGravity(vertical ? Gravity.BOTTOM : Gravity.CENTER);
        mBuilder.setDialogWidth(vertical ? ViewGroup.LayoutParams.MATCH_PARENT : 0);
    }

    public void setDialogWidth(int width) {
        mBuilder.setDialogWidth(width);
    }

    public void setContentWidth(int width) {
        // Sets the same builder width as setDialogWidth.
        mBuilder.setDialogWidth(width);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
        if (mContentView != null) {
            mContentView.setOnClickListener(listener);
        }
    }

    public void setShowTitle(boolean show) {
        mBuilder.setShowTitle(show);
    }

    public void setShowCloseButton(boolean show) {
        // applyTitleBar is called after the builder update, which re-copies the title bar state
        // when its views can be found.
        mBuilder.setShowCloseButton(show);
        applyTitleBar();
    }

    public void setCloseVisible(boolean visible) {
        setShowCloseButton(visible);
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        mBuilder.setOnCloseClickListener(listener);
    }

    public void setTitleText(String title) {
        mTitleText = title;
        mBuilder.setTitle(title);
        applyTitleBar();
    }

    public void setDialogTitle(String title) {
        setTitleText(title);
    }

    /** The plain title bar has a single mode. */
    public void setTitleMode(int mode) {
    }

    public void setTitleBackVisible(boolean visible) {
        mTitleBackVisible = visible;
        applyTitleBar();
    }

    public void setRightText(String text) {
        mRightText = text;
        applyTitleBar();
    }

    public void setOnRightTextClickListener(View.OnClickListener listener) {
        mRightTextClickListener = listener;
        applyTitleBar();
    }

    public void setStyle(int style) {
        mBuilder.setStyle(style);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(text, listener);
    }

    public void setBottomView(View view) {
        // Stored first so that a later createDialog still has the view. When the dialog exists,
        // the bottom frame is emptied and the view is added to it.
        mBottomView = view;
        mBuilder.setBottomView(view);
        FrameLayout bottom = findInDialog(R.id.alert_dialog2_bottom);
        if (bottom != null) {
            bottom.removeAllViews();
            if (view != null) {
                // The view is detached from any previous parent first, because Android allows a
                // view only one parent and addView throws otherwise.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                bottom.addView(view);
            }
        }
    }

    public void setBottomPanelShown(boolean shown) {
        mBottomShown = shown;
        mBuilder.setBottomPanelShown(shown);
        View bottom = findInDialog(R.id.alert_dialog2_bottom);
        if (bottom != null) {
            // Visible only when the panel is shown and a bottom view exists; shown with no view
            // stays GONE.
            bottom.setVisibility(shown && mBottomView != null ? View.VISIBLE : View.GONE);
        }
    }

    public void setPanelVisible(boolean visible) {
        setBottomPanelShown(visible);
    }

    /**
     * Does nothing until the dialog and its content frame exist. Otherwise it covers the content
     * frame at full size with the single reused loading view.
     */
    public void showLoadingView() {
        FrameLayout content = findInDialog(R.id.alert_dialog2_content);
        if (content == null) {
            return;
        }
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(mContext);
        }
        // The parent check keeps repeated calls from adding the view a second time.
        if (mLoadingView.getParent() == null) {
            content.addView(mLoadingView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mLoadingView.show();
    }

    public void dismissLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.dismiss();
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findInDialog(int id) {
        // Null while the dialog is unbuilt or has no content view, and every caller then returns
        // early or skips the view.
        View root = mDialog == null ? null : mDialog.getContentView();
        return root == null ? null : (T) root.findViewById(id);
    }

    /**
     * Returns early while the title view cannot be found. A null title text keeps the current
     * text, and a null right text hides the right view.
     */
    private void applyTitleBar() {
        TextView title = findInDialog(R.id.alert_dialog2_title);
        if (title == null) {
            return;
        }
        if (mTitleText != null) {
            title.setText(mTitleText);
        }
        View back = findInDialog(R.id.alert_dialog2_back);
        back.setVisibility(mTitleBackVisible ? View.VISIBLE : View.GONE);
        TextView right = findInDialog(R.id.alert_dialog2_right);
        right.setText(mRightText);
        right.setVisibility(mRightText == null ? View.GONE : View.VISIBLE);
        right.setOnClickListener(mRightTextClickListener);
    }
}
