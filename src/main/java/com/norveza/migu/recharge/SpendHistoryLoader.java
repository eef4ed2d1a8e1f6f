/*
 * Loads one page of the user's Migu spending history and returns it as a NetResponse wrapping a
 * BookListResult. With the server link enabled, it sends a GET covering a fixed start time up to
 * now. Otherwise it POSTs the access token, page index and page size, and returns null when there
 * is no token. HistoryCallback fills the returned NetResponse: an error message and code on
 * failure, or the parsed result on success. parseHistory maps each kept record to a PayInfo.
 */
package com.norveza.migu.recharge;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.android.utils.UrlUtils;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.utils.TimeUtils;
import com.norveza.migu.MiguConfig;
import com.norveza.migu.MiguUrls;
import com.norveza.migu.account.MiguAccountManager;
import com.norveza.migu.book.BookListResult;
import com.norveza.recharge_buy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpendHistoryLoader {
    private static final String TAG = "MiguQuanHistoryTask";

    /**
     * Fixed lower bound sent as startTime; the upper bound is the current time.
     */
    private static final String START_TIME = "20160401000000";

    /**
     * Application context, so a loader kept past its screen does not hold on to an Activity.
     */
    private final Context mContext;
    /**
     * Records per page, used only on the POST path.
     */
    private static final int PAGE_SIZE = 20;

    public SpendHistoryLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    public NetResponse<BookListResult> loadSpendHistory(int pageIndex) {
        // The same object goes to the callback and is returned, so the caller sees whatever the
        // callback wrote into it once the request has completed.
        NetResponse<BookListResult> netResponse = new NetResponse<BookListResult>();
        final HttpClient client = HttpClient.getInstance();
        RequestParams params = new RequestParams(true);
        if (MiguConfig.isMiguServerLinkEnabled()) {
            String url = MiguConfig.buildMiguUrl(MiguUrls.getConsumeRecordsUrl());
            HashMap<String, String> queryParams = new HashMap<String, String>();
            queryParams.put("startTime", START_TIME);
            // This path asks for the whole period at once; pageIndex plays no part here.
            queryParams.put("endTime", TimeUtils.getCurrentTimeString());
            url = UrlUtils.appendParams(url, queryParams);
            client.get(new String[]{url}, params, new HistoryCallback(netResponse));
        } else {
            String userToken = MiguAccountManager.getInstance().getAccessToken();
            if (TextUtils.isEmpty(userToken)) {
                // With no token no request is made, and the caller gets null instead of a response
                // object.
                netResponse = null;
            } else {
                // getUrls gives the list of URLs for the spend path, and all of them are passed to
                // post.
                final String urls[] = AccountStore.getInstance().getUrls("spend", MiguUrls.getConsumeRecordsPath());
                // token
                params.addParam("token", userToken);
                // page index
                params.addParam("pageIndex", String.valueOf(pageIndex));
                // page count
                params.addParam("pageCount", String.valueOf(PAGE_SIZE));
                client.post(urls, params, new HistoryCallback(netResponse));
            }
        }

        return netResponse;
    }

    /**
     * 解析消费记录返回的json
     *
     * @param response 服务端返回内容
     * @return 解析结果，解析失败时为 null
     */
    private final BookListResult parseHistory(String response) {
        BookListResult result = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // total page
                int totalCount = jsonObject.optInt("totalPage");
                result = new BookListResult();
                result.setTotal(totalCount);
                // history items
                JSONArray jsonArray = jsonObject.optJSONArray("recordList");
                // Without recordList, the result keeps its total but has no items set.
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    LogUtils.debug(TAG, "len  :  " + len);
                    List<BookListResult.PayInfo> items = new ArrayList<BookListResult.PayInfo>();
                    JSONObject indexItem = null;
                    for (int i=0 ; i< len ; i++){
                        indexItem = jsonArray.optJSONObject(i);
                        String payMode = indexItem.optString("payMode");
                        if(!TextUtils.isEmpty(payMode))
                        {
                            // Records whose payMode contains 支付 or 绑定 are left out. Of three
                            // records where one has such a payMode, items gets two entries.
                            if(payMode.contains("支付") || payMode.contains("绑定"))continue;
                        }
                        String title = indexItem
                                .optString("contentName");
                        String priceText = indexItem.optString("fee");
                        String payTime = indexItem.optString("chargeTime");
                        BookListResult.PayInfo item = new BookListResult.PayInfo();
                        // chargeTime is stored through setExpireTime; the other three fields keep
                        // their names.
                        item.setExpireTime(payTime);
                        item.setTitle(title);
                        item.setPriceText(priceText);
                        item.setPayMode(payMode);
                        items.add(item);
                    }
                    result.setItems(items);
                }
            } catch (JSONException e) {
                LogUtils.debug(TAG, "解析异常");
                e.printStackTrace();
                // Malformed JSON gives null, the same as an empty body, so onSuccess stores a null
                // result.
                result = null;
            }
        }
        return result;
    }

    private class HistoryCallback extends HttpCallback {
        private NetResponse<BookListResult> result;

        public HistoryCallback(NetResponse<BookListResult> netResponse) {
            this.result = netResponse;
        }

        /**
         * Picks the message and code by connectivity: 10103 with the try-later text when the
         * device is online, 10102 with the network-error text when it is not.
         */
        @Override
        public void onError(Throwable e) {
            // if network is ok
            if (NetworkUtils.isNetworkConnected(mContext)) {
                result.setMsg(mContext.getResources().getString(
                        R.string.try_later));
                result.setStatusCode(10103);
            } else {
                result.setMsg(mContext.getResources().getString(
                        R.string.network_error_text));
                result.setStatusCode(10102);
            }
        }

        @Override
        public void onSuccess(int statusCode, String response) {
            LogUtils.debug(TAG, "result : " + response);
            // The HTTP status code is not checked; any body that parses becomes the result.
            BookListResult data = parseHistory(response);
            result.setResult(data);
        }
    }
}
