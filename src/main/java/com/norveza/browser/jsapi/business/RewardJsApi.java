/*
 * Lets web pages open reward, reward-list and ticket-voting dialogs over the host activity and
 * receive the outcomes through JavaScript callbacks. Each entry method returns a JSON status
 * string at once and posts dialog creation to the main thread. The dialog's listener later calls
 * the page's callback by loading a javascript: URL into the browser view. The activity and view
 * fields are shared by all tasks and listeners and cleared by release(); tasks copy them to locals
 * and skip work when they are null. The reward list dialog and comment input are created once and
 * reused.
 */
package com.norveza.browser.jsapi.business;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.norveza.android.net.NetResponse;
import com.norveza.android.utils.ViewUtils;
import com.norveza.base.common.utils.JsonUtil;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.util.JsUrlBuilder;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.monthlyticket.RecommendTicketDialog;
import com.norveza.monthlyticket.vote.VoteMonthTicketDialog;
import com.norveza.reward.RewardCommentInput;
import com.norveza.reward.RewardListDialog;
import com.norveza.reward.RewardListWebActivity;
import com.norveza.reward.model.GiftResult;
import com.norveza.reward.RewardCommentResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardJsApi extends JsApiBase {
    /**
     * Host activity for every dialog; null after release().
     */
    private Activity mActivity;
    private SqBrowserView mBrowserView;

    /**
     * Created with the first activity seen and reused afterwards.
     */
    private RewardCommentInput rewardHelper;
    private RewardListDialog rewardListDialog;

    public RewardJsApi(Activity activity, SqBrowserView browser) {
        this.mActivity = activity;
        this.mBrowserView = browser;
    }

    /**
     * 展示打赏列表弹框
     * {"bookId":"book_id"}
     */
    public  String showRewardList(String param, final String callback) {
        // Codes: 305 when the page is already released, 303 for malformed JSON, and 200 once the
        // dialog is posted.
        String ret;
        if (null == mActivity) {
            ret = buildResponse(305, null, "page is finished");
        }else{
            try {
                final JSONObject json = new JSONObject(param);
                final String bookId = json.optString("bookId");
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Copied to a local so a release() after the null check cannot clear it
                        // while in use.
                        Activity activity = mActivity;
                        if (activity != null) {
                            RewardListDialog mRewardListDialog = getRewardListDialog(activity, bookId);
                            mRewardListDialog.setRewardListener(new RewardListDialog.RewardResultListener() {
                                @Override
                                public void onRewardResult(NetResponse<GiftResult> result) {
                                    SqBrowserView view = mBrowserView;
                                    // The callback fires only for a 200 response that has a result
                                    // and a non-empty callback name; other outcomes send the page
                                    // nothing.
                                    boolean needJsCallBack = view != null && result != null && result.getResultCode() == 200
                                            && result.getResult() != null && !TextUtils.isEmpty(callback);
                                    if (needJsCallBack) {
                                        // The JSON goes in as an object literal, not as a quoted
                                        // string as buildJsCall makes it, for example
                                        // javascript:cb({"message":"ok","status":200}).
                                        String js = "javascript:"+callback +  "(" + buildRewardListJson(result) + ")";
                                        view.loadUrl(js, false);
                                    }
                                }
                            });
                            mRewardListDialog.show();
                        }
                    }
                });
                ret = successResult(null);
            } catch (JSONException e) {
                LogUtils.error(TAG, e);
                ret = buildResponse(303, null, "params error");
            }
        }
        return ret;
    }
    /**
     * The dialog keeps the activity it was first created with; later calls only change the book
     * id.
     */
    private RewardListDialog getRewardListDialog(Activity activity, String bookId) {
        if (rewardListDialog == null) {
            rewardListDialog = new RewardListDialog(activity, bookId);
        }
        rewardListDialog.setBookId(bookId);
        return rewardListDialog;
    }

    /**
     * Returns an empty string when result is null or JSON building fails, which gives a call of
     * the form javascript:cb().
     */
    private String buildRewardListJson(NetResponse<GiftResult> result) {
        String content = "";
        try {
            if (result != null) {
                JSONObject object = new JSONObject();
                object.put("message", result.getMsg());
                object.put("status", result.getResultCode());
                return object.toString();
            }
        } catch (JSONException e) {
        }
        return content;
    }


    /**
     * 打开打赏弹框
     * {"type":1,"bookId":"12200506", "targetId":"784"}
     */
    public String openRewardPage(String param, final String callback) {
        String ret;
        try {
            final JSONObject object = new JSONObject(param);
            String type = object.optString("type");
            final String bookId = object.optString("bookId");
            final String targetId = object.optString("targetId");
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = mActivity;
                    if (null != activity) {
                        // Statistics are recorded only when the host is the reward list page.
                        if (activity instanceof RewardListWebActivity) {
                            StatisticsAgent.onEvent("RewardListActivity", "w_r_l_r_c");
                        }
                        if (rewardHelper == null) {
                            rewardHelper = new RewardCommentInput(activity);
                        }
                        // The input is shown before its listener is attached, and each call
                        // replaces the listener, so only the latest callback name is used.
                        rewardHelper.showInput(targetId, bookId);
                        rewardHelper.setCallback(new RewardCommentInput.CommentSentListener() {
                            @Override
                            public void onCommentSent(final RewardCommentResult newRewardList) {
                                if (newRewardList != null && activity instanceof RewardListWebActivity) {
                                    StatisticsAgent.onEvent("RewardListActivity", "w_r_l_r_s");
                                }
                                SqBrowserView view = mBrowserView;
                                // No callback is made when the result is null, the view was
                                // released, or no callback name was given.
                                boolean needJsCall = view != null && newRewardList != null && !TextUtils.isEmpty(callback);
                                if (needJsCall) {
                                    // As with the reward list, the object is passed unquoted, for
                                    // example javascript:cb({"mid":..,"level":..,"comment":..}).
                                    String js = "javascript:"+callback +  "(" + buildRewardJson(newRewardList) + ")";
                                    view.loadUrl(js, false);
                                }
                            }
                        });
                    }
                }
            });
            ret = successResult(null);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
            // Malformed JSON returns 303 and opens nothing.
            ret = buildResponse(303, null, "data error");
        }
        return ret;
    }

    /**
     * 月票投票弹框
     * {"bookId":"book_id"}
     */
    public String voteMonthTicket(String data, final String callback) {
        Log.d(TAG, "voteMonthTicket() called with: data = [" + data + "], callback = [" + callback + "]");
        String ret;
        // Empty input, or a click blocked by ViewUtils.isClickAllowed, returns 304 and opens
        // nothing.
        if (TextUtils.isEmpty(data) || !ViewUtils.isClickAllowed()) {
            ret = notModifiedResult();
        } else {
            String bookId = null;
            try {
                final JSONObject json = new JSONObject(data);
                bookId = JsonUtil.getString(json, "bookId");
                // Parsing happens before posting, so a missing bookId or bad JSON is reported to
                // the page as 304.
                if (TextUtils.isEmpty(bookId)) {
                    return notModifiedResult();
                }
            } catch (Exception e) {
                LogUtils.error(TAG, e);
                return notModifiedResult();
            }
            final String finalBookId = bookId;
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    boolean hasCallBack = !TextUtils.isEmpty(callback);
                    final SqBrowserView browserView = mBrowserView;
                    final Activity activity = mActivity;
                    if (activity == null) {
                        return;
                    }
                    // A new dialog is built on each call, unlike the cached reward list dialog.
                    VoteMonthTicketDialog dialog = new VoteMonthTicketDialog(activity, finalBookId);
                    final boolean callbackEnabled = hasCallBack;
                    dialog.setCallback(new VoteMonthTicketDialog.OnVoteSuccessListener() {
                        @Override
                        public void onVoteSuccess(int ticketNum) {
                            // The success payload is
                            // {"status":"200","message":"success","data":{"voteNum":n}}; status is
                            // a string here, while buildRewardListJson sends it as a number.
                            try {
                                JSONObject resultObject = new JSONObject();
                                resultObject.put("status", "200");
                                resultObject.put("message", "success");
                                JSONObject dataObject = new JSONObject();
                                dataObject.put("voteNum", ticketNum);
                                resultObject.put("data", dataObject);

                                // The view and the callback flag were copied when the task ran, so
                                // a later release() does not stop this callback.
                                if (browserView != null && callbackEnabled) {
                                    String js = JsUrlBuilder.buildJsCall(callback, resultObject.toString());
                                    browserView.loadUrl(js, false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.show();
                }
            });
            ret = successResult(null);
        }
        return ret;
    }

    /**
     * 推荐票投票弹框
     * {"bookId":"book_id"}
     */
    public String voteRecommendTicket(String data, final String callback) {
        Log.d(TAG, "voteRecommendTicket() called with: data = [" + data + "], callback = [" + callback + "]");
        String ret;
        // A blocked click still reports success here, while voteMonthTicket returns 304.
        if (!ViewUtils.isClickAllowed()) {
            ret = successResult(null);
        } else {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Parsing waits until the main thread, so malformed JSON or a missing bookId
                    // has already been answered with success and simply opens nothing.
                    String bookId = null;
                    try {
                        JSONObject json = new JSONObject(data);
                        bookId = json.optString("bookId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(bookId)) {
                        Log.d(TAG, "run: empty bookId");
                        return;
                    }
                    boolean hasCallBack = !TextUtils.isEmpty(callback);
                    final SqBrowserView browserView = mBrowserView;
                    final Activity activity = mActivity;
                    if (activity == null) {
                        return;
                    }
                    RecommendTicketDialog dialog = new RecommendTicketDialog(activity, bookId);
                    // Without a view or a callback name the dialog opens with no listener, and the
                    // vote result is never reported.
                    if (browserView != null && hasCallBack) {
                        dialog.setVoteListener(new RecommendTicketDialog.VoteListener() {
                            @Override
                            public void onVoteResult(int respCode, String message, int newCount) {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("status", String.valueOf(respCode));
                                    json.put("message", message);
                                    // Only a 200 response carries data: respCode 200 and newCount
                                    // 5 give {"status":"200","message":..,"data":{"voteNum":5}}.
                                    if (respCode == 200) {
                                        JSONObject dataObject = new JSONObject();
                                        dataObject.put("voteNum", newCount);
                                        json.put("data", dataObject);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                String js = JsUrlBuilder.buildJsCall(callback, json.toString());
                                browserView.loadUrl(js, false);
                            }
                        });
                    }
                    dialog.show();
                }
            });
            ret = successResult(null);
        }
        return ret;
    }

    /**
     * Payload for openRewardPage's callback, built from the sent comment; returns an empty string
     * for a null result or a JSON failure.
     */
    private String buildRewardJson(RewardCommentResult result) {
        String content = "";
        try {
            if (result != null) {
                JSONObject object = new JSONObject();
                object.put("mid", result.getId());
                object.put("level", result.getLevel());
                object.put("levelMsg", result.getLevelMsg());
                object.put("pubTime", result.getPubTime());
                object.put("comment", result.getComment());
                return object.toString();
            }
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return content;
    }

    @Override
    public void release() {
        // Queued tasks then return early and the reward listeners skip their callbacks; the voting
        // listeners keep their own copies of the view.
        mActivity = null;
        mBrowserView = null;
    }
}
