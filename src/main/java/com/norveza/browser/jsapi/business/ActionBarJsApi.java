/*
 * Exposes page-callable operations that read or restyle the browser page's action bar, set up its
 * share and collection menus, and close out a pull-to-refresh. Most methods parse a JSON string on
 * the calling thread and post the visible change to the main thread through runOnUIThread. Any
 * value returned to the page therefore reflects only input checks and parsing, not whether the
 * change was applied. All methods share the single BrowserState reference, which release() clears,
 * and most posted tasks check it again because they can run after release.
 */
package com.norveza.browser.jsapi.business;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.norveza.android.AndroidConfig;
import com.norveza.android.app.ActionBar;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.BrowserState;
import com.norveza.browser.ShareData;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.main.R;
import com.norveza.skin.resource.SkinDrawables;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:  ActionBar 接口
 * 适用页面:
 * web接口定义的一些ActionBar，如：
 * 0. 获取ActionBar size
 * 1. ActionBar 设置背景颜色
 * 2. 设置ActionBar 标题透明度
 * 3. 设置分享控制
 * 4. 设置ActionBar右侧功能：收藏
 * 5. 结束页面下拉刷新，返回结果
 */
public class ActionBarJsApi extends JsApiBase {
    protected static final String TAG = CommonUtils.makeTag("JsBrowserStateBusiness");
    private static final boolean DEBUG = AndroidConfig.DEBUG;
    /**
     * Delay in milliseconds between showing a pull-refresh result and calling the listener's
     * onRefreshComplete.
     */
    private final int DELAY_DURATION = 1000;
    /**
     * Page state behind every call; it is null after release(), and from then on the methods do
     * nothing (getActionBarSize returns "{}").
     */
    private BrowserState mBrowserState;

    public ActionBarJsApi(BrowserState browserState) {
        this.mBrowserState = browserState;
    }

    /**
     * 获得Actionbar的尺寸
     *
     */
    public String getActionBarSize() {
        // Stays an empty JSON object when the state or action bar is gone or the JSON write fails.
        String ret = "{}";
        if (mBrowserState != null) {
            ActionBar mActionBar = mBrowserState.getBdActionBar();
            if (mActionBar != null) {
                JSONObject json = new JSONObject();
                // Sizes are converted from pixels to density-independent units: a bar 144 px tall
                // at density 3.0 reports height 48.0.
                float density = NorvezaApplication.getContext().getResources().getDisplayMetrics().density;
                try {
                    json.put("height", mActionBar.getHeight() / density);
                    json.put("width", mActionBar.getWidth() / density);
                    ret = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * 调用app修改state页面标题的背景
     */
    public void changeTitleBackground(String obj) {
        if (mBrowserState != null) {
            // The raw string is forwarded without parsing; BrowserState decides what it means.
            mBrowserState.onCallAppChangeTitleBackground(obj);
        }
    }

    /**
     * 根据alpha设置ActionBar的Text alpha值（十六进制）
     * {"alpha":"ff"}
     */
    public void refreshActionBarAlpha(final String param) {
        if (mBrowserState != null) {
            final ActionBar mActionBar = mBrowserState.getBdActionBar();
            if (mActionBar != null) {
                // Empty input is rejected before any JSON parsing, and the error is logged only in
                // debug builds.
                if (TextUtils.isEmpty(param)) {
                    if (DEBUG) {
                        LogUtils.error(TAG, "refreshActionBarAlpha(), param error, param = " + param);
                    }
                    return;
                }
                try {
                    JSONObject json = new JSONObject(param);
                    final String alpha = json.optString("alpha");
                    // The posted task uses the action bar found here rather than fetching it
                    // again, so it still runs after release().
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!TextUtils.isEmpty(alpha)) {
                                    // The alpha is one hex byte scaled to the range 0..1: "ff"
                                    // gives 255/255 = 1.0 and "80" gives 128/255 ≈ 0.50. A non-hex
                                    // string throws NumberFormatException, which is caught below,
                                    // and the alpha stays unchanged.
                                    float trans = Integer.valueOf(alpha, 16) / 255.0f;
                                    mActionBar.setTitleAlpha(trans);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置 ActionBar样式
     * {"backgroundColor":"ffffff"}  重新设置ActionBar的背景颜色和标题颜色，隐藏 ActionBar的阴影。
     *
     */
    public void controlActionBarStyle(String obj) {
        // Logged in every build, not only in debug builds.
        LogUtils.debug(TAG, "obj = " + obj);
        if (mBrowserState != null) {
            final ActionBar mActionBar = mBrowserState.getBdActionBar();
            if (mActionBar != null) {
                if (!TextUtils.isEmpty(obj)) {
                    try {
                        JSONObject json = new JSONObject(obj);
                        String backgroundColor = json.optString("backgroundColor");
                        // A missing or empty backgroundColor does nothing and shows no message;
                        // only an empty argument shows the failure toast.
                        if (!TextUtils.isEmpty(backgroundColor)) {
                            runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because release() may have run between posting
                                    // and execution.
                                    if (mBrowserState != null) {
                                        // The shadow and title colour change before the
                                        // background, so if the colour string fails to parse,
                                        // these first two changes stay applied.
                                        mBrowserState.showActionBarShadow(false);
                                          applyTitleColor(mActionBar);
                                        try {
                                            // The input is hex without a leading '#', for example
                                            // "ffffff"; Color.parseColor needs the prefix and
                                            // throws IllegalArgumentException for malformed
                                            // values.
                                            mActionBar.setBackgroundColor(Color.parseColor("#" + backgroundColor));
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.show(NorvezaApplication.getContext().getString(R.string.webview_data_fail));
                }
            }
        }
    }

    private void applyTitleColor(ActionBar bar) {
        // The title colour comes from the current skin's c5_1 colour, not from the page input.
        bar.setTitleColor(SkinDrawables.getColor(R.color.c5_1));
    }
    /**
     * 设置右侧的分享动作
     * { "show": true, //是否开启分享功能
     *   "shareContent": "content", //分享内容
     *   "shareTitle": "title", //分享标题
     *   "shareUrl": "", //分享页面的url
     *   "imgUrl": "" //分享的图片链接
     *  }
     *
     * @return 1 表示已处理，0 表示参数错误
     */
    public int controllShare(String data) {
        // 0 covers both an empty argument and malformed JSON.
        int ret = 0;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                final ShareData shareData = new ShareData();
                // optBoolean yields false when "show" is absent, so an absent key turns the share
                // menu off.
                shareData.showMenu = json.optBoolean("show");
                String url = JsonUtils.getString(json, "shareUrl");
                shareData.shareUrl = url;
                String imageUrl = JsonUtils.getString(json, "imgUrl");
                shareData.shareImgUrl = imageUrl;
                String title = JsonUtils.getString(json, "shareTitle");
                shareData.shareTitle = title;
                String content = JsonUtils.getString(json, "shareContent");
                shareData.shareContent = content;
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBrowserState != null) {
                            mBrowserState.controlShareMenu(shareData);
                        }
                    }
                });
                // 1 means only that the JSON parsed and the update was posted; the menu changes
                // later on the main thread.
                ret = 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (DEBUG) {
                LogUtils.error(TAG, "refreshActionBarAlpha(), param error, param = " + data);
            }
        }
        return ret;
    }

    /**
     * 设置ActionBar右侧按钮：收藏或不收藏
     */
    public int controllCollection(final String collectionData) {
        int ret = 0;
        LogUtils.info(TAG, "controllCollection() " + collectionData);
        if (!TextUtils.isEmpty(collectionData)) {
            // The string is passed on without parsing, so any non-empty text is accepted.
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mBrowserState != null) {
                        mBrowserState.controlCollectionMenu(collectionData);
                    }
                }
            });
            // Accepted input returns 200, not the 1 that controllShare uses; empty input returns
            // 0.
            ret = 200;
        }
        return ret;
    }

    /**
     * 设置ActionBar 颜色
     * {"backgroundColor":"ffffff"}
     */
    public void setActionBarColor(String param) {
        if (!TextUtils.isEmpty(param)) {
            try {
                JSONObject json = new JSONObject(param);
                final String backgroundColor = json.optString("backgroundColor");
                if (!TextUtils.isEmpty(backgroundColor)) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBrowserState != null) {
                                // Unlike controlActionBarStyle, the action bar is looked up inside
                                // the posted task, so the bar present when the task runs is the
                                // one coloured.
                                ActionBar mActionBar = mBrowserState.getBdActionBar();
                                if (mActionBar != null) {
                                    // Only the bottom line is hidden (0f); the shadow and title
                                    // colour stay as they are.
                                    mBrowserState.hideActionBarBottomLine(0f);
                                    try {
                                        mActionBar.setBackgroundColor(Color.parseColor("#" + backgroundColor));
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (DEBUG) {
                LogUtils.error(TAG, "setActionBarColor(), params error, param = " + param);
            }
        }
    }

    /**
     * Reports the page's refresh outcome to the pull-refresh view and then tells the listener the
     * refresh is over. Everything, parsing included, runs on the main thread. The listener is
     * called exactly once on every path: after DELAY_DURATION when a result is shown, or at once
     * for bad JSON, released state or empty input.
     */
    public void finishPullRefresh(final String json, final RefreshCompleteListener listener) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mBrowserState != null && !TextUtils.isEmpty(json)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(json);
                        String status = jsonObject.optString("status"); //"1"为成功，其余为失败
                        // Only the exact string "1" counts as success; "0", "2" or a missing
                        // status all take the failure branch.
                        if (!TextUtils.isEmpty(status) && TextUtils.equals("1", status)) {
                            // 设置成功后延迟 1000ms 通知刷新完成
                            mBrowserState.setPullRefreshResult(true, null);
                            // Completion is held back so the result just set stays on screen for
                            // DELAY_DURATION before the refresh closes.
                            runOnUIThreadDelayed( new Runnable() {
                                @Override
                                public void run() {
                                    listener.onRefreshComplete();
                                }
                            },DELAY_DURATION);
                        } else {//状态为失败，需要检查网络状态，更新view的显示样式
                            Context context = NorvezaApplication.getContext();
                            // When the status failed and there is no connection, the no-network
                            // view is shown instead of the general failure result.
                            boolean isNetConnected = NetworkUtils.isNetworkConnected(context);
                            if (!isNetConnected) {
                                mBrowserState.setPullRefreshNoNetWork(null);
                            } else {
                                mBrowserState.setPullRefreshResult(false, null);
                            }
                            runOnUIThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onRefreshComplete();
                                }
                            }, DELAY_DURATION);

                        }
                    } catch (JSONException e) {
                        LogUtils.error(TAG, e);
                        // Malformed JSON skips the result display and completes at once.
                        listener.onRefreshComplete();
                    }
                } else {
                    // 页面已释放或参数为空
                    ToastUtils.show(NorvezaApplication.getContext().getString(R.string.webview_data_fail));
                    listener.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Supplied by the caller of finishPullRefresh and called on the main thread once per call.
     */
    public interface RefreshCompleteListener {
        public void onRefreshComplete();
    }

    public interface LoadStateListener {
        public void onLoadStateChanged();
    }
    /**
     * 分享菜单回调
     */
    public interface ShareCallback {
        void onShareMenuShown();

        void onShareMenuHidden();
    }
    @Override
    public void release() {
        // Dropping the state makes queued tasks that check it skip their work;
        // refreshActionBarAlpha's task holds its own action bar reference and still runs.
        this.mBrowserState = null;
    }
}
