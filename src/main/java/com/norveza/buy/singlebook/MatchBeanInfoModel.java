/*
 * Fetches matched bean and coupon info for a user, book and chapter from the spend service and
 * parses the reply into a MatchBeanInfoBean. fetchMatchBeanInfo builds encrypted request params,
 * signs them, appends chapterId and the common params, and sends everything through HttpClient
 * with a callback. The returned bean is the same object that onSuccess fills via fromJson.
 * onFailure only logs, leaving the bean as constructed.
 */
package com.norveza.buy.singlebook;

import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.MatchBeanInfoBean;
import com.norveza.config.AppConfig;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;

import java.util.HashMap;

/**
 * 获取匹配豆券信息
 */
public class MatchBeanInfoModel{

    /*请求key*/
	private final static String KEY_USER_ID = "user_id";
	private final static String KEY_BOOK_ID = "bookId";
    private final static String KEY_CHAPTER_ID = "chapterId";
	private final static String KEY_TIMESTAMP = "timestamp";
	private final static String KEY_ACT = "act";

    /**
     *  匹配书币
     */
    public static final int CODE_MATCH_BEAN = 4917;

    private static final String TAG = "MatchBeanInfoModel";

    public MatchBeanInfoModel() {
    }

    /**
     * 获取匹配书币的信息
     */
    public MatchBeanInfoBean fetchMatchBeanInfo(String userId, String bookId, String
            chapterId, String act) {
        LogUtils.info(TAG, "开始获取匹配豆券信息数据act=" + act);

        final MatchBeanInfoBean matchBeanInfo = new MatchBeanInfoBean();

        final String[] urls = AccountStore.getInstance().getUrls(
                "spend", AppConfig.getMatchBeanUrlPath());

        final RequestParams params = new RequestParams(false);
        params.setEncrypt(true);
        // This timestamp is in milliseconds, unlike the seconds-based timestamp of the batch
        // chapter purchase.
        String timestamp = String.valueOf(System.currentTimeMillis());
        params.add(KEY_USER_ID, userId);
        params.add(KEY_BOOK_ID, bookId);
        params.add(KEY_TIMESTAMP, String.valueOf(timestamp));
        params.add(KEY_ACT, act);

        LogUtils.debug(TAG, "sign之前数据=" + params.getParamsString());
        // Signs the params string as it stands at this point, so the signature covers only
        // user_id, bookId, timestamp and act; anything added afterwards is outside it.
        final String sign = SignHelper.sign(params.getParamsString(),
                GeneralSignType.APPEND_BOOK_KEY_TYPE, 1);
        SignHelper.checkParams(params.getParamsString());
        params.add("sign", sign);

        // chapterId 不参与签名
        params.add(KEY_CHAPTER_ID, chapterId);

        LogUtils.debug(TAG, "params=" + params.getParamsString());

        HashMap<String, String> commonParams = CommonParams.getParams();
        // Removed so the common params do not add a second user_id next to the caller's userId
        // added above.
        commonParams.remove(KEY_USER_ID);// 参数中已有user_id
        LogUtils.debug(TAG, "commonParams=" + commonParams);

        params.addAll(commonParams);

        HttpClient.getInstance().request(urls, params, new
                HttpCallback() {

                    @Override
                    public void onSuccess(int statusCode, byte[] responseBody) {
                        // errorMsg holds the decoded reply body, which is logged and then parsed
                        // into the returned bean.
                        String errorMsg = M9Util.m9Decode(responseBody);
                        LogUtils.debug(TAG, statusCode + "匹配豆券数据=" + errorMsg);
                        matchBeanInfo.fromJson(errorMsg);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        LogUtils.debug(TAG, "error="+e.getMessage());
                    }
                }
        );
        return matchBeanInfo;
    }
}
