/*
 * Builds the signed request for a direct order's payment result. The setters chain and fill one
 * map, which DirectPayOrderRequest's signing helper turns into the posted parameters. The spend
 * server's addresses come with the result path appended.
 */
package com.norveza.buy;

import android.os.Handler;

import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.request.BaseRequest;
import com.norveza.bean.DirectPayResultInfo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Asks the "spend" server whether a direct (RDO) order of a chapter was paid.
 */
public class DirectPayResultRequest extends BaseRequest<DirectPayResultInfo> {

    private final HashMap<String, String> values = new HashMap<>();

    public DirectPayResultRequest setBookId(String bookId) {
        values.put("bookId", bookId);
        return this;
    }

    public DirectPayResultRequest setChapterId(String chapterId) {
        values.put("chapterId", chapterId);
        return this;
    }

    public DirectPayResultRequest setUserId(String userId) {
        // The user id goes out under the key user_id, unlike the camel-case bookId and chapterId
        // keys.
        values.put("user_id", userId);
        return this;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("spend", "/api/buy/direct/result");
    }

    @Override
    protected RequestParams buildRequestParams() {
        return DirectPayOrderRequest.signedParams(values);
    }

    /** Posts the result to the handler as the order request does. */
    public void sendToHandler(Handler handler, String action, Serializable result) {
        // Hands the result to a new DirectPayOrderRequest, so the posted message follows that
        // class's sendToHandler; none of this request's values are passed.
        new DirectPayOrderRequest().sendToHandler(handler, action, result);
    }
}
