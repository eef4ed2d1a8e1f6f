package com.norveza.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.app.SystemBarTintManager;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.dialog.LoadingDialog;

/**
 * A page of the app that lives inside a host activity (a screen's content, a tab, a pager's
 * page): the host hands it the activity with {@link #setActivity}, asks it for its view with
 * {@link #createView} and passes its lifecycle on (onCreate, onResume, onPause, onDestroy, keys,
 * results). The page builds its own action bar on top of its content unless its mode is NONE,
 * and lays custom views (loading, empty, error) over the content.
 */
public abstract class BaseState {

    private Activity mActivity;
    private FrameLayout mRootContainer;
    private View mContentView;
    private ActionBar mActionBar;
    private SystemBarTintManager mTintManager;
    private ActionBarInterface.ActionBarMode mActionBarMode = ActionBarInterface.ActionBarMode.TOP;
    private LoadingDialog mProgressDialog;
    private TaskManager mTaskManager;
    private int mKeyboardHeight;
    private boolean mCreated;
    private boolean mResumed;
    private boolean mDestroyed;
    private boolean mSelected;
    /** A child page whose view is this page's content and which follows this page. */
    private BaseState mAttachedState;
    private boolean mSkipInflatingCustomLayout;

    // ---- host

    public void setActivity(Activity activity) {
        mActivity = activity;
        if (mAttachedState != null) {
            mAttachedState.setActivity(activity);
        }
    }

    /** The child's view becomes this page's content; it gets this page's host and lifecycle. */
    public void attachBaseState(BaseState state) {
        mAttachedState = state;
        state.setActivity(mActivity);
    }

    /** With an attached child, true makes the child's root this page's root, with no frame of its own. */
    public void setSkipInflatingCustomLayout(boolean skip) {
        mSkipInflatingCustomLayout = skip;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public Resources getResources() {
        return mActivity.getResources();
    }

    public String getString(int resId) {
        return mActivity.getString(resId);
    }

    public String getString(int resId, Object... args) {
        return mActivity.getString(resId, args);
    }

    /** The host's transition for its next start or finish. */
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        if (mActivity != null) {
            mActivity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /** Closes the host. */
    public void finish() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    // ---- view

    /**
     * Builds the page's root: its action bar (unless the mode is NONE) above the content that
     * onCreateView gives, in a frame that custom views are laid over.
     */
    protected View createView(ViewGroup container, Bundle savedInstanceState) {
        if (mSkipInflatingCustomLayout && mAttachedState != null) {
            View view = mAttachedState.createView(container, savedInstanceState);
            mRootContainer = mAttachedState.mRootContainer;
            return view;
        }
        Context context = getContext();
        mRootContainer = new FrameLayout(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // A hovering bar is laid over the top of the content, the others above it.
        boolean hover = mActionBarMode == ActionBarInterface.ActionBarMode.HOVER;
        if (mActionBarMode != ActionBarInterface.ActionBarMode.NONE) {
            mActionBar = getDefaultContextActionBar();
            if (!hover) {
                column.addView(mActionBar, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        mContentView = onCreateView(LayoutInflater.from(context), column, savedInstanceState);
        if (mContentView != null) {
            column.addView(mContentView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        mRootContainer.addView(column, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (hover) {
            mRootContainer.addView(mActionBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        onSetActionBarPadding();
        return mRootContainer;
    }

    /** createView for a host outside this package. */
    public View createHostView(ViewGroup container, Bundle savedInstanceState) {
        return createView(container, savedInstanceState);
    }

    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mAttachedState != null) {
            return mAttachedState.createView(container, savedInstanceState);
        }
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    /** The page's content; none by default. */
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Takes the view as the page's content. */
    public void setContentView(View view) {
        mContentView = view;
    }

    public View findViewById(int id) {
        View root = mRootContainer != null ? mRootContainer : mContentView;
        return root != null ? root.findViewById(id) : null;
    }

    public boolean isFinishing() {
        return mActivity == null || mActivity.isFinishing();
    }

    public boolean hasCreateContentView() {
        return mContentView != null;
    }

    public ViewGroup getRootContainer() {
        return mRootContainer;
    }

    /** Puts the view at the bottom of the page, over the content. */
    public void addFooterView(View footerView) {
        if (mRootContainer != null && footerView.getParent() == null) {
            mRootContainer.addView(footerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        }
    }

    /** Lays the view over the content, filling the page. */
    public void addCustomView(View view) {
        if (mRootContainer != null && view.getParent() == null) {
            mRootContainer.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setRootViewContentDescription(String description) {
        if (mRootContainer != null) {
            mRootContainer.setContentDescription(description);
        }
    }

    /** Called once the root exists; the bar stands in the column above the content. */
    protected void onSetActionBarPadding() {
    }

    // ---- action bar and status bar

    public void setActionBarMode(ActionBarInterface.ActionBarMode mode) {
        mActionBarMode = mode;
    }

    /** A new bar for this page; its back button closes the page's host. */
    public ActionBar getDefaultContextActionBar() {
        ActionBar bar = new ActionBar(getContext());
        bar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionBarBackPressed();
            }
        });
        return bar;
    }

    public ActionBar getBdActionBar() {
        return mActionBar;
    }

    public View getContextActionBar() {
        return mActionBar;
    }

    public void setActionBarTitle(String title) {
        if (mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }

    public void showActionBarShadow(boolean show) {
        if (mActionBar != null) {
            mActionBar.setBottomLineVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void onActionBarDoubleClick() {
    }

    public SystemBarTintManager getSystemBarTintManager() {
        if (mTintManager == null && mActivity != null) {
            mTintManager = new SystemBarTintManager(mActivity);
        }
        return mTintManager;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        SystemBarTintManager manager = getSystemBarTintManager();
        if (manager != null) {
            manager.setStatusBarTintEnabled(enabled);
        }
    }

    public void setStatusBarTintColor(int color) {
        SystemBarTintManager manager = getSystemBarTintManager();
        if (manager != null) {
            manager.setTintColor(color, false);
            onProcessTintView(mRootContainer);
        }
    }

    /** Lets a page adjust its views to the tinted status bar. */
    public void onProcessTintView(View tintView) {
    }

    // ---- lifecycle

    public void onCreate(Bundle savedInstanceState, Bundle persistentState) {
        mCreated = true;
        if (mAttachedState != null) {
            mAttachedState.onCreate(savedInstanceState, persistentState);
        }
    }

    public void onResume() {
        mResumed = true;
        if (mAttachedState != null) {
            mAttachedState.onResume();
        }
    }

    public void onPause() {
        mResumed = false;
        if (mAttachedState != null) {
            mAttachedState.onPause();
        }
    }

    public void onDestroy() {
        mResumed = false;
        mDestroyed = true;
        dismissProgressDialog();
        if (mAttachedState != null) {
            mAttachedState.onDestroy();
        }
    }

    public boolean isCreated() {
        return mCreated;
    }

    public boolean isResumed() {
        return mResumed;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public void onSelected() {
        mSelected = true;
    }

    public void onUnSelected() {
        mSelected = false;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void onBackPressed() {
        finish();
    }

    /** The bar's back button. */
    public void onActionBarBackPressed() {
        onBackPressed();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /** A result of an activity that the page started. */
    public void onStateResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onRetryClicked(View retryView) {
    }

    // ---- keyboard

    /** The soft keyboard's height, measured from the visible part of the root. */
    /** Asks the host screen to watch the soft keyboard and hand its reports on to this page (see ActionBarActivity). */
    public void setWatchKeyboardStatusFlag(boolean watch) {
        if (getActivity() instanceof com.norveza.activity.ActionBarActivity) {
            ((com.norveza.activity.ActionBarActivity) getActivity()).setWatchKeyboardStatusFlag(this, watch);
        }
    }

    public int getKeyboardHeight() {
        if (mRootContainer != null) {
            Rect visible = new Rect();
            mRootContainer.getWindowVisibleDisplayFrame(visible);
            int covered = mRootContainer.getRootView().getHeight() - visible.bottom;
            mKeyboardHeight = Math.max(0, covered);
        }
        return mKeyboardHeight;
    }

    public void onKeyboardPopup(boolean isPopup) {
    }

    public void onRootViewLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    // ---- work and dialogs

    /** The page's task runner, made on first use. */
    public TaskManager getTaskManager() {
        if (mTaskManager == null) {
            mTaskManager = new TaskManager(getClass().getSimpleName());
        }
        return mTaskManager;
    }

    public void showProgressDialog(String message) {
        if (mActivity == null || mDestroyed) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(mActivity);
        }
        mProgressDialog.showLoading(message);
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
