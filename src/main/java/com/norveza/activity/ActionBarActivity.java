package com.norveza.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import com.norveza.activity.viewport.EmptyView;
import com.norveza.account.OnLoginResultListener;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.app.BaseActivity;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.PermissionListHelper;
import com.norveza.app.BaseState;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;

/**
 * A screen with an action bar: its content is a page (an {@link ActionBarState}) that puts the bar
 * above the screen's own views and the loading, empty and network error views over them. By default
 * the page shows what the screen passes to setContentView, with an optional footer below it; a screen
 * may hand its own page to {@link #setContentState} before onCreate.
 */
public class ActionBarActivity extends BaseActivity {

    private static final int REQUEST_PERMISSIONS = 100;

    private ActionBarState mContentState;
    private boolean mAutoSetContentView = true;
    private boolean mContentCreated;
    private boolean mShowWindowColor = true;
    private boolean mSlideable = true;
    private boolean mDestroyed;
    private boolean mNeedLogin;
    private boolean mTitleSet;

    /** The screen's views and its footer, inside the default page. */
    private LinearLayout mContentColumn;
    private FrameLayout mContentFrame;
    private FrameLayout mFooterContainer;

    private boolean mWatchKeyboard;
    private boolean mKeyboardShown;
    private int mKeyboardHeight;
    private int mVirtualKeyHeight;
    /** Pages that asked for the keyboard: they get this screen's keyboard and root layout reports. */
    private final List<BaseState> mKeyboardStates = new ArrayList<BaseState>();

    /** The default page: the screen's own views, with the screen's menu and retry handling. */
    private class ContentState extends ActionBarState {
        @Override
        protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return mContentColumn;
        }

        @Override
        protected void onRetryClicked(View v) {
            ActionBarActivity.this.onRetryClicked(v);
        }

        @Override
        public void onBackPressed() {
            onActionBarBackPressed();
        }

        @Override
        public void onKeyboardPopup(boolean isPopup) {
            ActionBarActivity.this.onKeyboardPopup(isPopup);
        }
    }

    private final ViewTreeObserver.OnGlobalLayoutListener mKeyboardWatcher = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View root = getWindow().getDecorView();
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            // A window shorter than the screen (the comment dialog above the keyboard) is measured
            // from the screen's foot, as such a screen measures the keyboard itself.
            int foot = Math.max(root.getHeight(), getResources().getDisplayMetrics().heightPixels);
            int covered = Math.max(0, foot - visible.bottom);
            // A keyboard covers more than a quarter of the screen; less is the virtual key bar.
            boolean shown = covered > foot / 4;
            if (shown) {
                mKeyboardHeight = covered;
            } else if (covered != mVirtualKeyHeight) {
                mVirtualKeyHeight = covered;
                onVirtualKeyPopup(covered > 0);
            }
            if (shown != mKeyboardShown) {
                mKeyboardShown = shown;
                onKeyboardPopup(shown);
                for (BaseState state : mKeyboardStates) {
                    state.onKeyboardPopup(shown);
                }
                if (mKeyboardChangeCallback != null) {
                    mKeyboardChangeCallback.onKeyboardPopup(shown);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContentState().setActivity(this);
        mContentState.onCreate(savedInstanceState, null);
        if (!mShowWindowColor) {
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        if (mNeedLogin && !AccountUtils.isLogin()) {
            AccountManager.getInstance().startLogin(this, new LoginParams.Builder().build(), new OnLoginResultListener() {
                @Override
                public void onResult(int status) {
                    // A screen that needs a user closes when the login fails or is cancelled.
                    if (status != 0) {
                        finish();
                    }
                }
            }, -1);
        }
        if (enableCheckPermission()) {
            List<String> denied = PermissionListHelper.getPermissions(this);
            if (!denied.isEmpty()) {
                requestPermissions(denied.toArray(new String[denied.size()]), REQUEST_PERMISSIONS);
            }
        }
        handleOnCreate();
    }

    /** Whether onCreate asks for the runtime permissions that are still denied. */
    public boolean enableCheckPermission() {
        return true;
    }

    /** Hook for the screen's start-up configuration with its saved state; the splash runs it late. */
    protected void initConfigVersion(Bundle savedInstanceState) {
    }

    /** The screen shows a user's data: without a logged-in user, onCreate opens the login first. */
    public void setHasNeedLogin(boolean needLogin) {
        mNeedLogin = needLogin;
    }

    /** Runs at the end of onCreate; screens that set no content view of their own show the page here. */
    protected void handleOnCreate() {
    }

    private ActionBarState getContentState() {
        if (mContentState == null) {
            mContentState = new ContentState();
        }
        return mContentState;
    }

    public void setContentState(ActionBarState state) {
        mContentState = state;
    }

    /** With false, setContentView only keeps the views and realSetContentView shows the page. */
    public void setAutoSetContentView(boolean auto) {
        mAutoSetContentView = auto;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, getContentFrame(), false));
    }

    @Override
    public void setContentView(View view) {
        FrameLayout frame = getContentFrame();
        frame.removeAllViews();
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mAutoSetContentView) {
            realSetContentView();
        }
    }

    private FrameLayout getContentFrame() {
        if (mContentColumn == null) {
            mContentColumn = new LinearLayout(this);
            mContentColumn.setOrientation(LinearLayout.VERTICAL);
            mContentFrame = new FrameLayout(this);
            mFooterContainer = new FrameLayout(this);
            mContentColumn.addView(mContentFrame, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            mContentColumn.addView(mFooterContainer, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return mContentFrame;
    }

    /** Builds the page (its bar, the content and the views over it) and shows it, once. */
    public void realSetContentView() {
        if (mContentCreated) {
            return;
        }
        mContentCreated = true;
        getContentFrame();
        ActionBarState state = getContentState();
        state.setActivity(this);
        View root = state.createView(null, null);
        super.setContentView(root);
        root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                onRootViewLayout(true, left, top, right, bottom);
                for (BaseState state : mKeyboardStates) {
                    state.onRootViewLayout(true, left, top, right, bottom);
                }
                if (mKeyboardChangeCallback != null) {
                    mKeyboardChangeCallback.onRootViewLayout(true, left, top, right, bottom);
                }
            }
        });
        final ActionBar bar = state.getBdActionBar();
        if (bar != null) {
            bar.setTitle(String.valueOf(getTitle()));
            bar.setOnMenuItemClickListener(new ActionMenuItem.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(ActionMenuItem item) {
                    onOptionsMenuItemSelected(item);
                }
            });
            onCreateOptionsMenuItems(bar);
        }
    }

    /** Shows the page, then lays the view over its content, getCustomViewTopMargin() below its top. */
    public void addCustomView(View view) {
        realSetContentView();
        getContentState().addCustomView(view);
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = getCustomViewTopMargin();
        }
    }

    /** The top margin of the views that addCustomView lays over the content. */
    public int getCustomViewTopMargin() {
        return 0;
    }

    /** Told of the screen's root layout, keyboard, back key and key-ups (a footer input is). */
    public interface KeyboardChangeCallback {
        void onRootViewLayout(boolean isVisible, int l, int t, int r, int b);

        void onKeyboardPopup(boolean show);

        void onBackPressed();

        /** True when the key-up was handled. */
        boolean onKeyUp(int keyCode, KeyEvent event);
    }

    private KeyboardChangeCallback mKeyboardChangeCallback;

    public void setKeyboardChangeCallback(KeyboardChangeCallback callback) {
        mKeyboardChangeCallback = callback;
    }

    @Override
    public void onBackPressed() {
        if (mKeyboardChangeCallback != null) {
            mKeyboardChangeCallback.onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mKeyboardChangeCallback != null && mKeyboardChangeCallback.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** Hides the keyboard, then goes back. */
    public void onBackPressedWithKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            CommonUtils.hideSoftInput(this, focus);
        }
        onBackPressed();
    }

    // Action bar

    public void setActionBarMode(ActionBarInterface.ActionBarMode mode) {
        getContentState().setActionBarMode(mode);
    }

    public ActionBar getBdActionBar() {
        return getContentState().getBdActionBar();
    }

    public void setActionBarTitle(String title) {
        ActionBar bar = getBdActionBar();
        if (bar != null) {
            bar.setTitle(title);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleSet = true;
        super.setTitle(title);
    }

    /** The bar shows a title that the screen set, not the label that onPostCreate hands on over a bar title set in onCreate. */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mTitleSet) {
            setActionBarTitle(title == null ? null : title.toString());
        }
    }

    public void showActionBar(boolean show) {
        ActionBar bar = getBdActionBar();
        if (bar != null) {
            bar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void showActionBarShadow(boolean show) {
        getContentState().showActionBarShadow(show);
    }

    /** The screen adds its menu items to the bar. */
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
    }

    public void onOptionsMenuItemSelected(ActionMenuItem item) {
    }

    /** The bar's back button. */
    public void onActionBarBackPressed() {
        onBackPressed();
    }

    // Views over the content

    public void showLoadingView() {
        getContentState().showLoadingView();
    }

    public void showLoadingView(String msg) {
        getContentState().showLoadingView(msg);
    }

    public void showTransparentLoadingView(String msg) {
        getContentState().showTransparentLoadingView(msg);
    }

    public void dismissLoadingView() {
        getContentState().dismissLoadingView();
    }

    public boolean isLoadingViewShown() {
        return getContentState().isLoadingViewShown();
    }

    public void showNetErrorView() {
        getContentState().showNetErrorView();
    }

    public void showNetErrorView(String text) {
        getContentState().showNetErrorView(text);
    }

    public void dismissNetErrorView() {
        getContentState().dismissNetErrorView();
    }

    public boolean isNetErrorViewShown() {
        return getContentState().isNetErrorViewShown();
    }

    public void showEmptyView() {
        getContentState().showEmptyView();
    }

    public void dismissEmptyView() {
        getContentState().dismissEmptyView();
    }

    /** The icon, text and button that the empty view shows. */
    public void setEmptyViewParams(EmptyView.Params params) {
        getContentState().setEmptyViewParams(params);
    }

    public void showProgressDialog() {
        getContentState().showProgressDialog(null);
    }

    public void showProgressDialog(String msg) {
        getContentState().showProgressDialog(msg);
    }

    public void dismissProgressDialog() {
        getContentState().dismissProgressDialog();
    }

    /** The network error view's retry button. */
    protected void onRetryClicked(View view) {
    }

    /** A screen's hook for the return from an outside page, with that page's parameters. */
    protected void onBackFromExternal(String requestParams) {
    }

    /** The page's root, which the views over the content are laid in. */
    public ViewGroup getRootContainer() {
        return getContentState().getRootContainer();
    }

    /** Puts the view in the footer below the content. */
    public void addFooterView(View view) {
        if (!(getContentState() instanceof ContentState)) {
            // A page handed in with setContentState doesn't show the content column.
            getContentState().addFooterView(view);
            return;
        }
        getContentFrame();
        mFooterContainer.addView(view);
    }

    // Window

    public void setStatusBarTintEnabled(boolean enabled) {
        getContentState().setStatusBarTintEnabled(enabled);
    }

    /** Full screen content hides the status bar. */
    public void setContentViewFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** With false the window draws no background of its own (set before onCreate). */
    public void setShowWindowColor(boolean show) {
        mShowWindowColor = show;
    }

    public void setWindowBackgroundColor() {
        setWindowBackgroundColor(getResources().getColor(R.color.skin_window_background, null));
    }

    public void setWindowBackgroundColor(int color) {
        getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * Whether the screen may be closed by sliding it away. This base has no slide-back gesture, so
     * the wish is only recorded.
     */
    public void setSlideable(boolean slideable) {
        mSlideable = slideable;
    }

    // Keyboard

    /** Watches the soft keyboard, which is then reported to onKeyboardPopup. */
    public void setWatchKeyboardStatusFlag(boolean watch) {
        if (watch == mWatchKeyboard) {
            return;
        }
        mWatchKeyboard = watch;
        ViewTreeObserver observer = getWindow().getDecorView().getViewTreeObserver();
        if (watch) {
            observer.addOnGlobalLayoutListener(mKeyboardWatcher);
        } else {
            observer.removeOnGlobalLayoutListener(mKeyboardWatcher);
        }
    }

    /** As above, for a page of this screen, which then gets the reports too. */
    public void setWatchKeyboardStatusFlag(BaseState state, boolean watch) {
        mKeyboardStates.remove(state);
        if (watch) {
            mKeyboardStates.add(state);
            setWatchKeyboardStatusFlag(true);
        }
    }

    public boolean isKeyboardShown() {
        return mKeyboardShown;
    }

    /** The last height the soft keyboard took. */
    public int getKeyboardHeight() {
        return mKeyboardHeight;
    }

    public void onKeyboardPopup(boolean isPopup) {
    }

    /** The height of the on-screen navigation keys. */
    public int getVirtualKeyHeight() {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(real);
        getWindowManager().getDefaultDisplay().getMetrics(usable);
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }

    public void onVirtualKeyPopup(boolean isPopup) {
    }

    public void onRootViewLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    // Lifecycle passed on to the page

    public boolean hasDestroy() {
        return mDestroyed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        onStatisticsResume();
        onResumeByBluewareAgent(this);
        getContentState().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onStatisticsPause();
        onPauseByBluewareAgent(this);
        getContentState().onPause();
    }

    /** Starts the page-view record of this screen. */
    protected void onStatisticsResume() {
        StatisticsAgent.onResume(this);
    }

    /** Ends the page-view record of this screen. */
    protected void onStatisticsPause() {
        StatisticsAgent.onPause(this);
    }

    /** Hooks for a performance-monitoring agent; this build has none. */
    protected void onResumeByBluewareAgent(Activity activity) {
    }

    protected void onPauseByBluewareAgent(Activity activity) {
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        if (mWatchKeyboard) {
            setWatchKeyboardStatusFlag(false);
        }
        getContentState().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getContentState().onStateResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return getContentState().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
