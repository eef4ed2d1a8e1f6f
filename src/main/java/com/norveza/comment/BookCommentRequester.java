/*
 * Builds signed POST requests that publish a book comment, a reply to a book comment or a topic
 * comment, and opens the user's own comment page once someone is logged in. Each commit method
 * gathers device and account fields and signs a small set of them with the secret from
 * UpdateSecreteTransation. It then appends the content fields and posts to the URL array from
 * AccountStore, and the HttpCallback fills in the result object that the method returns. Book
 * comments and replies share BookCommentResult, whose predicates compare the parsed status and
 * level against the constants here, while topic comments use TopicCommentResult. openMyComments
 * goes through login first when needed, then openMyCommentsPage builds the page URL from the
 * account.
 */
package com.norveza.comment;

import android.app.Activity;
import android.text.TextUtils;

import com.norveza.account.OnLoginResultListener;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.android.utils.data.store.SmUidStore;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.common.NorvezaUrls;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.net.transaction.UpdateSecreteTransation;
import com.norveza.security.SecuritySigner;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书评请求类
 */

public class BookCommentRequester {
    private static final String TAG = "BookCommentRequester";

    // 返回状态码，评论成功
    public static final String SUCCESS_CODE = "200";
    /**
     * Status codes the server may return in the status field; each is checked only through the
     * matching isStatus predicate on BookCommentResult.
     */
    public static final String STATUS_10008 = "10008";
    public static final String STATUS_21502 = "21502";
    public static final String STATUS_21503 = "21503";
    public static final String STATUS_21504 = "21504";
    public static final String STATUS_21505 = "21505";

    /**
     * Level values that isLevelWarning treats as a warning; any other level, including an empty or
     * null one, is not a warning.
     */
    public static final String LEVEL_3 = "3";
    public static final String LEVEL_2 = "2";

    /**
     * Status for a rejected request signature, read by signVerifiedFailed.
     */
    public static final String SIGN_VERIFY_FAILED_CODE = "10006";

    /**
     * Holds one server reply to a comment or reply post. Every field stays null until parseJson or
     * an error callback fills it, so a fresh instance, such as the one returned for a null page,
     * matches none of the predicates.
     */
    public static class BookCommentResult {
        public String status;
        public String mid;
        public String level;
        public String levelMsg;
        public String pubTime;
        public String message; // 错误提示信息

        public boolean succeed(){
            return TextUtils.equals(status, SUCCESS_CODE);
        }

        public boolean isStatus10008() {
            return TextUtils.equals(status, STATUS_10008);
        }

        public boolean signVerifiedFailed(){
            return TextUtils.equals(status, SIGN_VERIFY_FAILED_CODE);
        }

        public boolean isStatus21502(){
            return TextUtils.equals(status, STATUS_21502);
        }

        /** 返回level为3 或者 2 */
        public boolean isLevelWarning(){
            return TextUtils.equals(level, LEVEL_3)
                    || TextUtils.equals(level, LEVEL_2);
        }

        public boolean isStatus21503(){
            return TextUtils.equals(status, STATUS_21503);
        }

        public boolean isStatus21504() {
            return TextUtils.equals(status, STATUS_21504);
        }

        public boolean isStatus21505() {
            return TextUtils.equals(status, STATUS_21505);
        }

        /** 网络错误 */
        public boolean isNetworkError(){
            // -1 is not a server code: onError in each commit method stores it, so callers can
            // tell a failed request from a server rejection.
            return TextUtils.equals(status, "-1");
        }

        /**
         * Fills the fields from a reply such as {"status":"200","message":"","data":{"mid":"m1"}}.
         * optString turns any missing key into an empty string, and without a data object, mid,
         * pubTime, level and levelMsg keep their earlier values. Text that fails to parse is only
         * printed, leaving every field unchanged, and this is returned either way.
         */
        BookCommentResult parseJson(String str){
            try {
                JSONObject jObj = new JSONObject(str);
                status = jObj.optString("status");
                message = jObj.optString("message");
                JSONObject jData = jObj.optJSONObject("data");
                if(jData != null){
                    mid = jData.optString("mid");
                    pubTime = jData.optString("pubTime");
                    level = jData.optString("level");
                    levelMsg = jData.optString("levelMsg");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("status = "+status)
                    .append(", msg = "+message)
                    .append(", level = "+level)
                    .append(", mid = "+mid)
                    .append(", levelMsg = "+levelMsg)
                    .append(", pubTime = "+pubTime);
            return sb.toString();
        }
    }

    /**
     * 发表评论
     */
    public static BookCommentResult commitBookComment(CommentPageInfo info) {
        // A null page sends nothing and yields an empty result that reports neither success nor a
        // network error.
        if(info == null){
            return new BookCommentResult();
        }
        final UserInfo sqUserinfo = AccountManager.getInstance().getUserInfo();
        HttpClient httpClient = HttpClient.getInstance();
        String[] urls = AccountStore.getInstance().getServerUrls(
                "shenma",
                NorvezaUrls.getBookCommentUrl());
        String sn = CommonParams.getSn(NorvezaApplication.getAppContext());
        String imei = CommonParams.getImei();
        String appKey = UpdateSecreteTransation.getSecret();
        // Only the five fields put next (sq_uid, sn, imei, appid, app_time) are in the map when
        // the signature is computed, so the content fields added later are not covered by sign.
        RequestParams parmams = new RequestParams(false);
        parmams.put("sq_uid", emptyIfNull(sqUserinfo.getUserId()));
        parmams.put("sn", emptyIfNull(sn));
        parmams.put("imei", emptyIfNull(imei));
        parmams.put("appid", "10000");
        // app_time is whole seconds: 12345678 ms divided by 1000 gives 12345, with the remainder
        // dropped by long division.
        parmams.put("app_time", "" + System.currentTimeMillis()/1000L);
        String sign = SecuritySigner.sign(parmams.getParams(), emptyIfNull(appKey));
        // appSignParms is computed from the same map as sign, before sign itself is added, so
        // neither value takes in the other.
        String appSignParms = SecuritySigner.getSignParams(parmams.getParams());
        parmams.put("sign", emptyIfNull(sign));
        parmams.put("appSignParms", emptyIfNull(appSignParms));
        // sq_uid only feeds the signature; it is dropped here, and the same user id is sent again
        // below under the key sqUid.
        parmams.getParams().remove("sq_uid");
        HashMap<String, String> params = CommonParams.getCommonParams();
        // Removing user_id from the common parameters keeps putAll from adding a user_id key next
        // to sqUid.
        params.remove("user_id");
        parmams.putAll(params);
        parmams.put("sqUid", emptyIfNull(sqUserinfo.getUserId()));
        parmams.put("bookId", emptyIfNull(info.getBookId()));
        parmams.put("bookName", emptyIfNull(info.getBookName()));
        parmams.put("authorId", emptyIfNull(info.getAuthorId()));
        parmams.put("authorName", emptyIfNull(info.getAuthor()));
        parmams.put("text", emptyIfNull(info.getContent()));
        // The score is sent as float text, so a score of 4 becomes "4.0".
        parmams.put("score", Float.toString(info.getScore()));
        parmams.put("source", emptyIfNull(info.getSource()));
        parmams.put("summary", emptyIfNull(info.getSummary()));

        // The callbacks write into this final object and the caller gets the same instance, so its
        // fields reflect the reply only after onSuccess or onError has run.
        final BookCommentResult ret = new BookCommentResult();
        httpClient.post(urls, parmams, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                LogUtils.d(TAG, "commitBookComment  result = "+result);
                ret.parseJson(result);
            }

            @Override
            public void onError(Throwable t) {
                // A transport failure is reported as status -1 with the localized network error
                // text, which isNetworkError recognizes.
                ret.status = "-1";
                ret.message = NorvezaApplication.getAppContext().getString(R.string.net_error_text);
            }
        });
        return ret;
    }
    /**
     * 发表评论的回复
     */
    public static BookCommentResult commitBookReply(CommentPageInfo info) {
        // Same null guard as commitBookComment: nothing is posted for a null page.
        if(info == null){
            return new BookCommentResult();
        }
        final UserInfo sqUserinfo = AccountManager.getInstance().getUserInfo();
        HttpClient httpClient = HttpClient.getInstance();
        String[] urls = AccountStore.getInstance().getServerUrls(
                "shenma",
                NorvezaUrls.getBookReplyUrl());
        String sn = CommonParams.getSn(NorvezaApplication.getAppContext());
        String imei = CommonParams.getImei();
        String appKey = UpdateSecreteTransation.getSecret();
        // Signing follows the same steps as commitBookComment: the five fields are signed, then
        // sq_uid is removed and sent again as sqUid.
        RequestParams parmams = new RequestParams(false);
        parmams.put("sq_uid", emptyIfNull(sqUserinfo.getUserId()));
        parmams.put("sn", emptyIfNull(sn));
        parmams.put("imei", emptyIfNull(imei));
        parmams.put("appid", "10000");
        parmams.put("app_time", "" + System.currentTimeMillis()/1000L);
        String sign = SecuritySigner.sign(parmams.getParams(), emptyIfNull(appKey));
        String appSignParms = SecuritySigner.getSignParams(parmams.getParams());
        parmams.put("sign", emptyIfNull(sign));
        parmams.put("appSignParms", emptyIfNull(appSignParms));
        parmams.getParams().remove("sq_uid");
        HashMap<String, String> params = CommonParams.getCommonParams();
        params.remove("user_id");
        parmams.putAll(params);

        parmams.put("sqUid", emptyIfNull(sqUserinfo.getUserId()));
        parmams.put("bookName", emptyIfNull(info.getBookName()));
        parmams.put("authorName", emptyIfNull(info.getAuthor()));
        parmams.put("text", emptyIfNull(info.getContent()));

        parmams.put("authorId", emptyIfNull(info.getAuthorId()));
        parmams.put("bookId", emptyIfNull(info.getBookId()));
        parmams.put("source", emptyIfNull(info.getSource()));
        // The four root and replied ids come straight from the page info; a null or empty one is
        // sent as an empty string.
        parmams.put("rootMid", emptyIfNull(info.getRootMid()));
        parmams.put("rootUid", emptyIfNull(info.getRootUid()));
        parmams.put("repliedMid", emptyIfNull(info.getRepliedMid()));
        parmams.put("repliedUid", emptyIfNull(info.getRepliedUid()));

        final BookCommentResult ret = new BookCommentResult();
        httpClient.post(urls, parmams, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                LogUtils.d(TAG, "commitBookReply  result = "+result);
                ret.parseJson(result);
            }

            @Override
            public void onError(Throwable t) {
                ret.status = "-1";
                ret.message = NorvezaApplication.getAppContext().getString(R.string.net_error_text);
            }
        });
        return ret;
    }
    /**
     * 发表话题评论
     */
    public static TopicCommentResult commitTopicComment(CommentPageInfo info) {
        // A null page returns an empty TopicCommentResult, whose null code makes succeed() false.
        if(info == null){
            return new TopicCommentResult();
        }
        final UserInfo sqUserinfo = AccountManager.getInstance().getUserInfo();
        HttpClient httpClient = HttpClient.getInstance();
        String[] urls = AccountStore.getInstance().getServerUrls(
                "shenma",
                NorvezaUrls.getTopicCommentUrl());
        String sn = CommonParams.getSn(NorvezaApplication.getAppContext());
        String imei = CommonParams.getImei();
        String appKey = UpdateSecreteTransation.getSecret();
        RequestParams parmams = new RequestParams(false);
        // Unlike the two book methods, sq_uid stays in the request after signing, and no common
        // parameters are added.
        parmams.put("sq_uid", emptyIfNull(sqUserinfo.getUserId()));
        parmams.put("sn", emptyIfNull(sn));
        parmams.put("imei", emptyIfNull(imei));
        parmams.put("appid", "10000");
        parmams.put("app_time", "" + System.currentTimeMillis()/1000L);
        String sign = SecuritySigner.sign(parmams.getParams(), emptyIfNull(appKey));
        String appSignParms = SecuritySigner.getSignParams(parmams.getParams());
        parmams.put("sign", emptyIfNull(sign));
        parmams.put("appSignParms", emptyIfNull(appSignParms));

        parmams.put("topicid", emptyIfNull(info.getTopicId()));
        parmams.put("text", emptyIfNull(info.getContent()));
        // The user's nickname is sent as sq_name here, while the book methods send no name of the
        // user.
        parmams.put("sq_name", emptyIfNull(sqUserinfo.getNickName()));
        parmams.put("source", emptyIfNull(info.getSource()));

        final TopicCommentResult ret = new TopicCommentResult();
        httpClient.post(urls, parmams, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                LogUtils.d(TAG, "commitTopicComment  result = "+result);
                ret.parseJson(result);
            }

            @Override
            public void onError(Throwable t) {
                ret.status = "-1";
                // TopicCommentResult keeps its text in errMsg rather than message. Its code stays
                // unset, so none of its code predicates match on a network failure.
                ret.errMsg = NorvezaApplication.getAppContext().getString(R.string.net_error_text);
            }
        });
        return ret;
    }

    /**
     * 我的评论
     */
    public static void openMyComments(final Activity activity) {
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        // Guests and users who are not logged in see a toast and the login screen with login type
        // 201. The page opens only when the listener reports result 0; any other result opens
        // nothing.
        if (AccountUtils.isGuest(userInfo) || !AccountUtils.isLogin(userInfo)) {
            ToastUtils.showToast("\u67e5\u770b\u8bc4\u8bba\u9700\u8981\u767b\u5f55~");
            LoginParams params = new LoginParams.Builder().setLoginType(201).build();
            AccountManager.getInstance().showLogin(activity,
                    params, new OnLoginResultListener() {

                        @Override
                        public void onResult(final int result) {
                            if (result == 0) {
                                openMyCommentsPage(activity);
                            }
                        }

                    }, -1);
        } else {
            openMyCommentsPage(activity);
        }
    }

    /**
     * 打开我的评论页面
     */
    private static void openMyCommentsPage(final Activity ctx) {
        // Nothing opens when no user info is available.
        UserInfo userinfo = AccountManager.getInstance().getUserInfo();
        if (userinfo != null) {
            String sq_uid = userinfo.getUserId();
            String sm_uid = SmUidStore.getSmUid();
            String sm_name = "";
            try {
                // The nickname is URL-encoded for the query. If encoding throws, including the
                // NullPointerException URLEncoder raises for a null nickname, sm_name stays empty
                // and the page still opens.
                sm_name = URLEncoder.encode(userinfo.getNickName(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, e);
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }
            String url = NorvezaUrls.getMyCommentUrl(sq_uid, sm_uid, sm_name);
            String title = ctx.getString(R.string.account_my_comment);
            BrowserActivity.open(ctx, new BrowserParams(title, url));
        }
    }

    /**
     * Maps null and "" alike to "" and returns every other string as given, so no request value is
     * ever null.
     */
    private static String emptyIfNull(String input){
        return TextUtils.isEmpty(input)?"":input;
    }
}
