/*
 * Base page state that fits its action bars below the status bar and lays loading, network-error
 * and empty views over the page. createView builds the root view and then calls initActionBar,
 * which configures the main and context bars and then the status-bar tint. Each overlay view is
 * created on first use, added with addCustomView, and kept for reuse. Most show and dismiss calls
 * post their work to the UI thread through CommonUtils.runOnUiThread. A delayed loading task on
 * the main handler is cancelled by dismissLoadingView and onDestroy.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.aliwx.android.scroll.ScrollHelper;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.android.AndroidConfig;
import com.norveza.android.app.ActionBar;
import com.norveza.app.BaseState;
import com.norveza.android.app.SystemBarTintManager;
import com.norveza.android.ui.NetworkErrorView;
import com.norveza.android.ui.dialog.LoadingView;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.events.StateResumeEvent;

public abstract class ActionBarState extends BaseState{
    private static final String TAG = "ActionBarState";
    
    /**
     * Controls whether onResume and onPause write their log lines.
     */
    private static final boolean DEBUG = AndroidConfig.DEBUG;
    
    /**
     * Stays null until a loading call first needs it, which is why dismissLoadingView and
     * isLoadingViewShown check for null.
     */
    private LoadingView mLoadingView;

    private NetworkErrorView mNetworkErrorView;
    
    private EmptyView mEmptyView;
    /**
     * Holds params given before the empty view exists; createEmptyViewIfNeed applies them once and
     * clears this field, so later params go straight to the view.
     */
    private EmptyView.Params mEmptyViewParams;
    
    /**
     * Created on the first showProgressDialog call and reused afterwards; later calls only change
     * its message.
     */
    private LoadingDialog mToastDialog;
    
    private int mRootViewBackgroundColor = Integer.MAX_VALUE;

    @Override
    protected View createView(ViewGroup viewGroup, Bundle bundle) {
        // The super call builds the root view first, so the bar that initActionBar looks up exists
        // before it is configured.
        View rootView = super.createView(viewGroup, bundle);
        initActionBar();
        return rootView;
    }
    
    /**
     * The alpha argument is not read; the bar recomputes its own alpha through refreshAlpha.
     * onResume passes 255.
     */
    protected void onSetActionBarAlpha(int alpha){
        final ActionBar bdActionBar = getBdActionBar();
        if(bdActionBar != null){
            bdActionBar.refreshAlpha();
        }
    }
    
    /**
     * Bar defaults are set before configActionBar and before the page adds its menu items in
     * onCreateOptionsMenuItems. The context bar gets the same layout only when it is an ActionBar;
     * any other view is left as it is. The status-bar color is applied last.
     */
    public void initActionBar() {
        ActionBar bar = getBdActionBar();
        if (bar != null) {
            bar.setLeftTitle(null);
            bar.setBackImageViewVisible(true);
            showActionBarShadow(false);
            
            configActionBar(bar);
            onCreateOptionsMenuItems(bar);
        }
        
        View contextActionBar = getContextActionBar();
        if (contextActionBar instanceof ActionBar) {
            final ActionBar csActionBar = (ActionBar) contextActionBar;
            configActionBar(csActionBar);
        }
        
        onSetStatusBarColor();

    }
    
    /** The page adds its menu items to its bar. */
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
    }

    @Override
    public ActionBar getDefaultContextActionBar() {
        // Applies the same status-bar padding and margin as the main bar, so the context bar sits
        // at the same top offset.
        ActionBar contextActionBar = super.getDefaultContextActionBar();
        configActionBar(contextActionBar);
        
        return contextActionBar;
    }
    
    /**
     * Tint is enabled only when ActivityUtils reports support, and its color comes from the shared
     * static ActivityUtils.statusBarTintColor.
     */
    public void onSetStatusBarColor() {
        setStatusBarTintEnabled(ActivityUtils.isSupportedSystemBarTint());
        setStatusBarTintColor(ActivityUtils.statusBarTintColor);
    }
    
    @Override
    public SystemBarTintManager getSystemBarTintManager() {
        // A null result when tint is unsupported makes onProcessTintView take its hide-and-remove
        // branch.
        if (!ActivityUtils.isSupportedSystemBarTint()) {
            return null;
        }
        
        return super.getSystemBarTintManager();
    }
    
    
    /**
     * This state doesn't handle key event.
     * 
     * @return <b>false</b>.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    protected void onSetActionBarPadding() {
        super.onSetActionBarPadding();
    }

    /**
     * This state doesn't handle key event.
     * 
     * @return <b>false</b>.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
    
    @Override
    public void onProcessTintView(View tintView) {
        super.onProcessTintView(tintView);
        if (tintView != null) {
            // The tint view's height is forced to the system top padding. If the view has no
            // layout params, new ones with MATCH_PARENT width are made. For example, a top padding
            // of 72 px gives a tint view 72 px tall.
            if (ActivityUtils.isSupportedSystemBarTint() && getSystemBarTintManager() != null) {
                tintView.setVisibility(View.VISIBLE);
                
                int topPadding = ActivityUtils.getSystemTintTopPadding();
                ViewGroup.LayoutParams layoutParams = tintView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topPadding);
                }
                layoutParams.height = topPadding;
                tintView.setLayoutParams(layoutParams);
            } else {
                // Without tint, the view is hidden and detached from its parent, so it takes no
                // layout space.
                tintView.setVisibility(View.GONE);
                ViewParent parent = tintView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(tintView);
                }
            }
        }
    }

    /**
     * Overridden with an empty body, so calling finish on this state has no effect at this level.
     */
    @Override
    public void finish(){}

    /**
     * Called by the network error view's retry button through the listener set in
     * createErrorViewIfNeed; empty by default.
     */
    protected void onRetryClicked(View v){}

    /** The bar's back button goes to the host screen's handling. */
    @Override
    public void onActionBarBackPressed() {
        // An ActionBarActivity host gets its own bar-back handling, and any other activity gets
        // the platform back press. With no activity, nothing happens.
        Activity activity = getActivity();
        if (activity instanceof ActionBarActivity) {
            ((ActionBarActivity) activity).onActionBarBackPressed();
        } else if (activity != null) {
            activity.onBackPressed();
        }
    }

    /** A tap on one of the bar's menu items. */
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
    }
    
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending delayed show so that the task can't create or show a loading view
        // after the state is destroyed.
        removeShowLoadingViewTask();
    }

    /**
     * Show the loading view.
     */
    @UiThread
    public void showLoadingView(){
        showLoadingView(null);
    }

    @UiThread
    public void showLoadingView(String msg){
        showLoadingView(msg, false, false);
    }

    /**
     * A single LoadingShowTask is reused. A repeat call cancels any pending post before
     * overwriting msg, so only the latest message is shown. Without immediately, the view appears
     * after 100 ms on the main handler, and a dismissLoadingView within that time cancels it. With
     * immediately, the task runs on the calling thread, hence the UI-thread rule.
     */
    @UiThread
    public void showLoadingView(final String msg, boolean withBackground, boolean immediately){
        if(mLoadingShowTask == null){
            mLoadingShowTask = new LoadingShowTask();
        }else removeShowLoadingViewTask();
        
        mLoadingShowTask.msg = msg;
        mLoadingShowTask.withBackground = withBackground;

        if(!immediately){
            NorvezaApplication.getMainHandler().postDelayed(mLoadingShowTask, 100);
        }else{
            mLoadingShowTask.run();
        }
    }
    
    /**
     * Creates the view if needed, so the message and text color can be set before the view is ever
     * shown.
     */
    protected void setLoadingMsg(final String msg, final int textColor) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createLoadingViewIfNeed();
                mLoadingView.setLoadingMsg(msg, textColor);
            }
        });
    }

    /**
     * Show a dialog to show that there is a task is running.
     * @param msg
     */
    public void showProgressDialog(final String msg) {
        // Reuses one dialog, so repeated calls update its message and don't stack new dialogs.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mToastDialog == null){
                    mToastDialog = new LoadingDialog(getActivity());
                }
                mToastDialog.setMessage(msg);
            }
        });
    }

    public void dismissProgressDialog() {
        // Only dismisses the dialog; the object is kept for the next showProgressDialog.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToastDialog != null) {
                    mToastDialog.dismiss();
                }
            }
        });
    }
    
    private void removeShowLoadingViewTask(){
        if(mLoadingShowTask != null){
            NorvezaApplication.getMainHandler().removeCallbacks(mLoadingShowTask);
        }
    }

    /**
     * Dismiss the loading view
     */
    public void dismissLoadingView(){
        // Cancelling first matters: otherwise a delayed show still in the queue could fire after
        // this and show the view again.
        removeShowLoadingViewTask();
        
        CommonUtils.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (mLoadingView != null) {
                    mLoadingView.dismiss();
                }
            }
        });
    }

    /**
     * Show the transparent Loading view.

     * @param msg Show this msg when show Loading view.
     */
    public void showTransparentLoadingView(final String msg) {
        // Unlike showLoadingView, this shows at once with no delay and also starts the view's
        // animation.
        CommonUtils.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                createLoadingViewIfNeed();
                mLoadingView.setLoadingMsg(msg);
                mLoadingView.startAnimation();
                mLoadingView.show();
            }
        });
        
    }

    protected void setLoadingViewBg(final int color) {
        CommonUtils.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                createLoadingViewIfNeed();
                mLoadingView.setBackgroundColor(color);
            }
        });
    }
    
    /**
     * Before the empty view exists, the params are stored and applied when it is created; after
     * that they go to the view directly. Once the state is destroyed, they are ignored.
     */
    public void setEmptyViewParams(EmptyView.Params params) {
        if (!isDestroyed()) {
            if (mEmptyView != null) {
                mEmptyView.setParams(params);
            } else {
                mEmptyViewParams = params;
            }
        }
    }
    
    private void createEmptyViewIfNeed() {
        // The destroyed check keeps a show posted late from adding a view to a destroyed state.
        if (!isDestroyed() && mEmptyView == null) {
            mEmptyView = new EmptyView(getContext());
            mEmptyView.setParams(mEmptyViewParams);
            mEmptyViewParams = null;
            
            addCustomView(mEmptyView);
        }
    }

    public void showEmptyView() {
        if (!isDestroyed()) {
            CommonUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    createEmptyViewIfNeed();
                    mEmptyView.show();
                }
            });
        }
    }
    
    public void dismissEmptyView() {
        if (!isDestroyed()) {
            CommonUtils.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    if (mEmptyView != null) {
                        mEmptyView.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Returns null while the state has no activity, so callers must handle null.
     */
    public String getString(int resourceId){
        Activity activity = getActivity();
        return activity != null ?  activity.getString(resourceId) : null;
    }

    public Resources getResources(){
        Activity activity = getActivity();
        // Likewise null without an activity, which configActionBar relies on not happening when it
        // reads the bar height dimension.
        return activity != null ?  activity.getResources() : null;
    }

    public boolean isLoadingViewShown(){
        // False both when the view was never created and when it exists but is hidden.
        return mLoadingView != null && mLoadingView.isShown();
    }
    
    public void showNetErrorView(){
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createErrorViewIfNeed();
                mNetworkErrorView.show();
            }
        });
    }
    
    public void showNetErrorView(final String text) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createErrorViewIfNeed();
                // Null or empty text keeps the view's current text, whereas the two-argument
                // version sets both texts as given.
                if(!TextUtils.isEmpty(text)) {
                    mNetworkErrorView.setErrorText(text);
                }
                mNetworkErrorView.show();
            }
        });
    }

    /**
     *@param text textview内容
     *@param retryText button文字内容 
     */
    public void showNetErrorView(final String text, final String retryText){
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createErrorViewIfNeed();
                mNetworkErrorView.setErrorText(text);
                mNetworkErrorView.setRetryText(retryText);
                mNetworkErrorView.show();
            }
        });
    }
    
    protected void setNetErrorViewBg(final int color){
        CommonUtils.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                createErrorViewIfNeed();
                mNetworkErrorView.setBackgroundColor(color);
            }
        });
    }
    
    protected void setNetErrorViewTextColor(final int color){
        CommonUtils.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                createErrorViewIfNeed();
                mNetworkErrorView.setTextColor(color);
            }
        });
    }
    
    public void dismissNetErrorView(){
        CommonUtils.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (mNetworkErrorView != null) {
                    mNetworkErrorView.dismiss();
                }
            }
        });
    }
    
    public boolean isNetErrorViewShown(){
        return mNetworkErrorView != null && mNetworkErrorView.isShown();
    }
    
    /**
     * The retry click is routed to onRetryClicked. Making the view clickable lets it consume taps,
     * so they don't reach the page views underneath.
     */
    public void createErrorViewIfNeed(){
        if(mNetworkErrorView == null){
            mNetworkErrorView = new NetworkErrorView(getContext());
            mNetworkErrorView.setRetryClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    onRetryClicked(v);
                }
            });
            
            addCustomView(mNetworkErrorView);
            mNetworkErrorView.setClickable(true);
        }
    }
    
    private void createLoadingViewIfNeed(){
        if(mLoadingView == null){
            mLoadingView = new LoadingView(getContext());
            addCustomView(mLoadingView);
        }
    }

    public void onResume() {
        super.onResume();
        onSetActionBarAlpha(255);
        
        // Broadcasts that this state resumed, using its hashCode as the id so that listeners can
        // tell state instances apart.
        StateResumeEvent event = new StateResumeEvent();
        event.setStateId(hashCode());
        EventBus.post(event);
        if (DEBUG) {
            Log.d(TAG, "onResume(), state resume, state class name = " + getClass().getName());
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();

        if (DEBUG) {
            Log.d(TAG, "onPause(), state pause, state class name = " + getClass().getName());
        }
    }
    
    private LoadingShowTask mLoadingShowTask;
    /**
     * Reads msg when it runs, not when it is posted, so a later showLoadingView before the delay
     * ends changes what is shown. It creates the view on first use, then sets the message and
     * shows it.
     */
    private class LoadingShowTask implements Runnable {

        public String msg;
        
        public boolean withBackground;

        @Override
        public void run() {
            createLoadingViewIfNeed();
            mLoadingView.setLoadingMsg(msg);
            mLoadingView.show();
        }
    }
    
    @Override
    public void onActionBarDoubleClick() {
        super.onActionBarDoubleClick();
        // A double tap on the bar scrolls the root container to the top and records a statistics
        // event.
        ScrollHelper.scrollToTop(getRootContainer());
        StatisticsAgent.onEvent("MainActivity", "stt_by_title");
    }
    
    /**
     * 配置actionbar
     * 
     * @param bar
     */
    private void configActionBar(ActionBar bar) {
        // Pads the bar by the status-bar height and sets its height to that plus
        // action_bar_height. The top margin is the tint padding minus the status-bar height; for
        // example, 0 and 24 px give -24, pulling the bar up by its own padding. Height and margin
        // change only with margin layout params.
        int statusBarHeight = ActionBar.getStatusBarHeight(getContext());
        int topPadding = ActivityUtils.getSystemTintTopPadding();
        
        //为状态栏留出顶部空间
        bar.setPadding(0, statusBarHeight, 0, 0);
        bar.setBottomLineVisibility(View.GONE);
        
        int topMargin = topPadding - statusBarHeight;
        ViewGroup.LayoutParams layoutParams = bar.getLayoutParams();
        if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).height = statusBarHeight + (int)getResources().getDimension(R.dimen.action_bar_height);
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = topMargin;
            
            bar.setLayoutParams(layoutParams);
        }
    }
}
