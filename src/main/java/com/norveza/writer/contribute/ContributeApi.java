/*
 * Sends the two signed requests of the contribution flow, one fetching the works eligible for an
 * activity and one submitting a work, and turns each JSON reply into an ApiResponse. Both request
 * methods build the parameters in the same order: user id, timestamp and the request's own fields,
 * then a signature over those, then the common parameters without their user_id. The HTTP callback
 * decodes the body and passes it to parseBookList or parseActivity, which fill the response that
 * the method returns. Success depends on the reply's state field, and parsed payloads are stored
 * under the key data.
 */
package com.norveza.writer.contribute;

import android.text.TextUtils;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.common.NorvezaUrls;
import com.norveza.common.utils.StringUtils;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;
import com.norveza.writer.WriterRequestKeys;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContributeApi extends WriterRequestKeys {

    /*
    请求征文作品列表
     */
    public static ApiResponse requestBookList(final String activityId) {
        // A one-element array lets the anonymous callback write into the response this method
        // returns; if the body is empty, the parser leaves it as created here.
        final ApiResponse[] response = {new ApiResponse()};
        String[] urls = AccountStore.getInstance()
                .getUrls("ognv", NorvezaUrls.getContributeBookListUrl());

        String uid = AccountUtils.getUserId();

        String timestamp = NetworkUtils.getTimestamp().toString();
        final RequestParams params = new RequestParams(false);
        params.setEncrypt(true);

        params.add("user_id", StringUtils.notNull(uid));
        params.add("timestamp", StringUtils.notNull(timestamp));
        params.add("activityId", StringUtils.notNull(activityId));
        // The signature covers only the fields added so far (user_id, timestamp, activityId); sign
        // and the common parameters are added afterwards and are outside the signed set.
        String sign = SignHelper.sign(params.getParams(), GeneralSignType.APPEND_COLLECTION_BOOK_KEY_TYPE, 1);
        SignHelper.processParams(params.getParams());
        params.add("sign", sign);
        HashMap<String, String> commonParams = CommonParams.getCommonParams();
        // Drops user_id from the common parameters so they cannot bring a second user_id next to
        // the one that was signed.
        commonParams.remove("user_id");
        params.addAll(commonParams);

        HttpClient.getInstance().post(urls, params, new HttpCallback() {
            @Override
            public void onError(Throwable e) {
                // A network error only marks the response as failed; errCode and errMsg stay
                // unset, so callers show their generic messages.
                response[0].setSuccess(false);
            }

            @Override
            public void onSuccess(int code, byte[] bodyArray) {
                String body = M9Util.m9Decode(bodyArray);
                //解析
                parseBookList(body, response[0]);
            }
        });

        return response[0];
    }

    /*
    提交征文作品
     */
    public static ApiResponse submitBook(final String activityId, final String bookId, final String sqBid) {

        // Same pattern as requestBookList, except that parseActivity fills the result.
        final ApiResponse[] response = {new ApiResponse()};
        String[] urls = AccountStore.getInstance()
                .getUrls("ognv", NorvezaUrls.getContributeSubmitUrl());

        String uid = AccountUtils.getUserId();

        String timestamp = NetworkUtils.getTimestamp().toString();
        final RequestParams params = new RequestParams(false);
        params.setEncrypt(true);

        params.add("user_id", StringUtils.notNull(uid));
        params.add("timestamp", StringUtils.notNull(timestamp));
        params.add("activityId", StringUtils.notNull(activityId));
        params.add("bookId", StringUtils.notNull(bookId));
        params.add("sqBid", StringUtils.notNull(sqBid));
        // Signed over user_id, timestamp, activityId, bookId and sqBid, with the same sign type as
        // the book list request.
        String sign = SignHelper.sign(params.getParams(), GeneralSignType.APPEND_COLLECTION_BOOK_KEY_TYPE, 1);
        SignHelper.processParams(params.getParams());
        params.add("sign", sign);
        HashMap<String, String> commonParams = CommonParams.getCommonParams();
        commonParams.remove("user_id");
        params.addAll(commonParams);

        HttpClient.getInstance().post(urls, params, new HttpCallback() {
            @Override
            public void onError(Throwable e) {
                response[0].setSuccess(false);
            }

            @Override
            public void onSuccess(int code, byte[] bodyArray) {
                String body = M9Util.m9Decode(bodyArray);
                //解析
                parseActivity(body, response[0]);
            }
        });

        return response[0];
    }

    /**
     * Reads state, message and an optional data object. When data is present, a
     * ContributeBookListBean is stored under data even if it holds no books, so callers must check
     * the list themselves. An empty body returns at once and leaves the response untouched.
     */
    private static void parseBookList(String json, ApiResponse response) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            String state = jsonObj.optString("state");
            String message = jsonObj.optString("message");

            // optString gives an empty string for a missing key, so a reply without data skips the
            // bean but still records state and message.
            String data = jsonObj.optString("data");
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonData = new JSONObject(data);
                if (jsonData != null) {
                    ContributeBookListBean contributeData = new ContributeBookListBean();
                    String desc = jsonData.optString("desc");
                    contributeData.setDesc(desc);

                    JSONArray bookArray = jsonData.optJSONArray("bookList");
                    if (bookArray != null && bookArray.length() != 0) {
                        int length = bookArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject bookObj = bookArray.optJSONObject(i);
                            // Array entries that are not JSON objects are skipped, so the bean can
                            // hold fewer books than the array length.
                            if (bookObj != null) {
                                ContributeBookListBean.ContributeBookItem bookItem = new ContributeBookListBean.ContributeBookItem();

                                String bookId = bookObj.optString("bookId");
                                bookItem.setBookId(bookId);

                                String bookName = bookObj.optString("bookName");
                                bookItem.setBookName(bookName);

                                String bid = bookObj.optString("sqBid");
                                bookItem.setSqBid(bid);

                                String size = bookObj.optString("size");
                                bookItem.setSize(size);

                                String status = bookObj.optString("status");
                                bookItem.setStatus(status);

                                String failReason = bookObj.optString("failReason");
                                bookItem.setFailReason(failReason);

                                // 添加
                                contributeData.addBook(bookItem);
                            }
                        }

                    }
                    response.put("data", contributeData);
                }
            }
            response.setErrCode(state);
            response.setErrMsg(message);
            // Success only when state is exactly "200". For example, state "404" leaves success
            // false with errCode "404", which ContributeListHelper turns into its empty-state
            // sheet.
            response.setSuccess(TextUtils.equals(state, String.valueOf(200)));

        } catch (Exception e) {

            // Malformed JSON is only printed. Anything set before the throw stays, and state,
            // message and success stay unset if the top-level parse fails.
            e.printStackTrace();

        }
    }

    /**
     * Same outline as parseBookList, except the data object becomes a ContributeActivityBean
     * holding only activityName, which CallForPaperDialog passes to its success page.
     */
    private static void parseActivity(String json, ApiResponse response) {

        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            String state = jsonObj.optString("state");
            String message = jsonObj.optString("message");

            String data = jsonObj.optString("data");
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonData = new JSONObject(data);
                if (jsonData != null) {
                    ContributeActivityBean activityBean = new ContributeActivityBean();

                    String activityName = jsonData.optString("activityName");
                    activityBean.setActivityName(activityName);
                    response.put("data", activityBean);
                }
            }
            response.setErrCode(state);
            response.setErrMsg(message);
            response.setSuccess(TextUtils.equals(state, String.valueOf(200)));

        } catch (Exception e) {

            e.printStackTrace();

        }
    }
}
