/*
 * Builds a direct order through chained setters and posts it to the spend server's order path with
 * signed parameters. It can also pass a result to a Handler as a bundled message. signedParams is
 * shared with ChapterBargainRequest.
 */
package com.norveza.buy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.request.BaseRequest;
import com.norveza.bean.DirectPayInfo;
import com.norveza.security.GeneralSignType;
import com.norveza.security.SecuritySigner;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Creates a direct (RDO) order for a chapter or a book on the "spend" server.
 */
public class DirectPayOrderRequest extends BaseRequest<DirectPayInfo> {

    /**
     * Order fields by key; only those set are sent, and a repeated setter keeps the last value.
     */
    private final HashMap<String, String> values = new HashMap<>();

    public DirectPayOrderRequest setBookId(String bookId) {
        values.put("bookId", bookId);
        return this;
    }

    public DirectPayOrderRequest setChapterId(String chapterId) {
        values.put("chapterId", chapterId);
        return this;
    }

    public DirectPayOrderRequest setType(String type) {
        values.put("type", type);
        return this;
    }

    public DirectPayOrderRequest setPrice(String price) {
        values.put("price", price);
        return this;
    }

    public DirectPayOrderRequest setBookPrice(String bookPrice) {
        values.put("bookPrice", bookPrice);
        return this;
    }

    public DirectPayOrderRequest setAutoBuy(String autoBuy) {
        values.put("autoBuy", autoBuy);
        return this;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("spend", "/api/buy/direct/order");
    }

    @Override
    protected RequestParams buildRequestParams() {
        return signedParams(values);
    }

    /** The values plus user id, timestamp and their signature. */
    static RequestParams signedParams(HashMap<String, String> values) {
        HashMap<String, String> signed = new HashMap<>();
        // A user_id among the values wins; otherwise the id from AccountUtils.getUserId is used.
        signed.put("user_id", values.containsKey("user_id") ? values.get("user_id") : AccountUtils.getUserId());
        // Milliseconds at build time, so two builds differ in timestamp and signature.
        signed.put("timestamp", String.valueOf(System.currentTimeMillis()));
        RequestParams params = new RequestParams();
        params.putAll(values);
        params.putAll(signed);
        // The signature covers only user_id and timestamp. For example, values {bookId, chapterId,
        // price} post as bookId, chapterId, price, user_id, timestamp and sign.
        params.put("sign", SecuritySigner.sign(GeneralSignType.APPEND_BOOK_KEY_TYPE, signed));
        return params;
    }

    /** Posts the result to the handler: what 100, "action" and "data" in its bundle. */
    public void sendToHandler(Handler handler, String action, Serializable result) {
        // obtainMessage takes a pooled Message with what set to 100 and this handler as its
        // target.
        Message msg = handler.obtainMessage(100);
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putSerializable("data", result);
        msg.setData(bundle);
        // Delivered on the handler's looper thread, which reads the bundle by these keys.
        handler.sendMessage(msg);
    }
}
