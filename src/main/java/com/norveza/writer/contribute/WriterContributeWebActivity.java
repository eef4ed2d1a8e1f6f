/*
 * Runs an activity's web page in the browser and lets the page's script control a native
 * contribute entry and a reward dialog. The script calls controlContribute to show or remove a
 * footer view, handing over the activity id and the name of a script callback, which are kept in
 * fields. Tapping the footer opens the book list through ContributeListHelper, and a successful
 * submission is sent back to the page by calling that callback with the chosen book's sq_bid,
 * book_name and size as JSON. showRewardDialog builds an AuthorUpgradeDialog from script data, and
 * both bridge methods post their UI work to the main thread.
 */
package com.norveza.writer.contribute;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.norveza.android.app.ActivityNavigator;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserState;
import com.norveza.browser.util.JsUrlBuilder;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.main.R;
import com.norveza.writer.AuthorUpgradeDialog;
import com.norveza.writer.contribute.ContributeBookListBean.ContributeBookItem;
import com.norveza.writer.upgrade.AuthorUpgradeInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投稿活动详情页面
 */
public class WriterContributeWebActivity extends BrowserActivity {

    
    /**
     * Created on the first show request and reused for every later show and hide request.
     */
    private View contributeFooterView;
    /**
     * Last non-empty activity id and script callback name from controlContribute; read when the
     * footer is tapped.
     */
    private String activityId;
    private String jsCallback;

    /**
     * Value of hasEntityReward that selects the two-button dialog.
     */
    private static final String FLAG_YES = "1";

    /**
     * 投稿活动页面
     * 
     * @param context
     * @param pageTitle
     * @param targetUrl
     */
    public static void launchWithTitle(Activity context, String pageTitle, String targetUrl) {
        // Opens the page with isShowScroll false and empty status and title mode.
        launch(context, pageTitle, targetUrl, false, "", "");
    }

    /**
     * 投稿活动页面
     * 
     * @param context
     * @param pageTitle
     * @param targetUrl
     * @param isShowScroll
     * @param status
     * @param titleMode
     */
    public static void launch(Activity context, String pageTitle, String targetUrl, boolean isShowScroll, String status,
            String titleMode) {
        final Intent intent = new Intent(context, WriterContributeWebActivity.class);
        intent.putExtra("pageTitle", pageTitle);
        intent.putExtra("targetUrl", targetUrl);
        intent.putExtra("isShowScroll", isShowScroll);
        intent.putExtra("status", status);
        intent.putExtra("titleMode", titleMode);

        ActivityNavigator.startActivity(context, intent);
    }

    @Override
    public SqWebJsApiBase createDefaultJsObject() {
        // Replaces the browser's default script object, so the page gets the two bridge methods
        // defined below.
        return new BookContributeWebJavaScript(getBrowserState());
    }

    /**
     * 显示或移除投稿入口
     * 
     * @param show
     * @param activityId
     * @param jsCallback
     */
    private void showContributeFooter(boolean show, String activityId, String jsCallback) {
        // Both values are required even to hide the footer; a request missing either is ignored
        // and the earlier values stay.
        if (TextUtils.isEmpty(activityId) || TextUtils.isEmpty(jsCallback)) {
            return;
        }

        this.activityId = activityId;
        this.jsCallback = jsCallback;

        if (show) {
            if (contributeFooterView == null) {
                contributeFooterView = LayoutInflater.from(this).inflate(R.layout.view_writer_contribute, null);
                contributeFooterView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onContributeClick();
                    }

                });
            }
            // Added on every show request; the same view instance is reused each time.
            addFooterView(contributeFooterView);
        } else {
            if (contributeFooterView != null) {
                // Hiding detaches the view but keeps it, so a later show reuses it.
                removeCustomViewOnButtom(contributeFooterView);
            }
        }

    }

    /**
     * 移除投稿透出view
     * 
     * @param customView
     */
    public void removeCustomViewOnButtom(View customView) {
        // Does nothing for a null view or one that is not attached to a parent.
        if (customView != null && customView.getParent() != null) {
            ViewGroup parent = (ViewGroup) customView.getParent();
            parent.removeView(customView);
        }
    }

    private void onContributeClick() {
        // 详情页面点击我要投稿，获取书籍列表
        final ContributeListHelper contributeHelper = new ContributeListHelper(this);
        // Uses the activity id stored by the last accepted controlContribute call.
        contributeHelper.showContributeList(this.activityId, new ContributeCallback() {

            @Override
            public void onSubmitResult(boolean isSuccess, ContributeBookItem selectedBook) {
                // A failed submission or no chosen book sends nothing back to the page.
                if (!isSuccess || selectedBook == null) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject();
                    object.put("sq_bid", selectedBook.getSqBid());
                    object.put("book_name", selectedBook.getBookName());
                    object.put("size", selectedBook.getSize());
                    // Builds a script call to the callback the page named, passing the book's JSON
                    // text as its argument.
                    final String javascriptUrl = JsUrlBuilder.buildJsUrl(jsCallback, object.toString());
                    loadJavascriptUrl(javascriptUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        StatisticsAgent.onEvent("WriterContributeWebActivity", "wanna_contri_click");
    }

    /**
     * 投稿活动页面webview 与javascript 交互使用
     * 
     */
    private class BookContributeWebJavaScript extends SqWebJsApiBase {
        /**
         * 构造函数
         * 
         * @param state
         */
        public BookContributeWebJavaScript(BrowserState state) {
            super(state);
        }

        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public int showRewardDialog(String data) {
            // Returns 1 when the data parsed and the dialog was posted, 0 for empty data (which
            // also shows a toast) or invalid JSON.
            int code = 0;
            LogUtils.i("SqWebJsApiBase", "showRewardDialog() " + data);
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String activityId = JsonUtils.getString(jsonObject, "activityId");
                    final String title = JsonUtils.getString(jsonObject, "title");
                    final String content = JsonUtils.getString(jsonObject, "content");
                    String hasEntityReward = JsonUtils.getString(jsonObject, "hasEntityReward");
                    String positive = JsonUtils.getString(jsonObject, "positive");
                    String negative = JsonUtils.getString(jsonObject, "negative");
                    // Final copies so the Runnable below can capture them.
                    final String _activityId = activityId;
                    final String _hasEntityReward = hasEntityReward;
                    final String _positive = positive;
                    final String _negative = negative;
                    // WebView bridge methods are not called on the main thread, so the dialog is
                    // built and shown through runOnUiThread.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            AuthorUpgradeInfo authorUpgrade = new AuthorUpgradeInfo();
                            authorUpgrade.setTitle(title);
                            authorUpgrade.setCotent(content);
                            authorUpgrade.setActivityId(_activityId);
                            authorUpgrade.setButtonContent(_negative);
                            // hasEntityReward "1" adds the positive button and message type 1;
                            // anything else, including a missing value, gives type 2 with only the
                            // negative button text.
                            if (TextUtils.equals(FLAG_YES, _hasEntityReward)) {
                                authorUpgrade.setButton2Content(_positive);
                                authorUpgrade.setMsgType(1);
                            } else {
                                authorUpgrade.setMsgType(2);
                            }

                            AuthorUpgradeDialog dialog = new AuthorUpgradeDialog(getActivity());
                            dialog.showUpgradeDialog(getActivity(), authorUpgrade);
                        }
                    });
                    code = 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showToast(NorvezaApplication.getContext().getString(R.string.webview_data_fail));
            }
            return code;
        }

        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public int controlContribute(String data) {
            // Same return rule: 1 once the request is posted to the main thread, 0 for empty or
            // invalid data.
            int code = 0;
            LogUtils.i("SqWebJsApiBase", "controlContribute() " + data);
            if (!TextUtils.isEmpty(data)) {
                try {
                    final JSONObject jsonObject = new JSONObject(data);
                    // optBoolean gives false for a missing "show", so a request without it asks to
                    // hide the footer.
                    final boolean show = jsonObject.optBoolean("show");
                    String resultId = JsonUtils.getString(jsonObject, "activityId");
                    // "result" carries the name of the script callback called after a successful
                    // submission.
                    String resultContent = jsonObject.optString("result");
                    final String activityId = resultId;
                    final String result = resultContent;

                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showContributeFooter(show, activityId, result);
                        }
                    });
                    code = 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showToast(NorvezaApplication.getContext().getString(R.string.webview_data_fail));
            }
            return code;
        }
		
    }

}
