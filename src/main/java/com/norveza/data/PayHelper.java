package com.norveza.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.norveza.account.manager.AccountManager;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.MyTask;
import com.norveza.base.model.store.AccountStore;
import com.norveza.controller.BaseController;
import com.norveza.data.model.CardPayResult;
import com.norveza.data.model.PayInfo2;
import com.norveza.data.model.PayOrderInfo;
import com.norveza.interfaces.ResultListener;
import com.norveza.model.bean.PayInfo;
import com.norveza.model.bean.PayOtherInfo;
import com.norveza.security.M9Util;

/**
 * The older recharge screens' requests to the pay server ("spay"): the modes and balance, the
 * pay types of a mode, an order for an amount, and a card recharge. Each answer (M9 text of
 * JSON) reaches the listener as onResult(-1, bean), or a BaseController error code.
 */
public class PayHelper {
    private final Context mContext;
    private ResultListener mListener;

    public PayHelper(Context context) {
        mContext = context;
    }

    public void setListener(ResultListener listener) {
        mListener = listener;
    }

    /** The recharge modes, balance and hints: a PayInfo. */
    public void requestPayInfo() {
        post("/api/pay/info", params(), PayInfo.class);
    }

    /** The pay types of mode "1" (a PayInfo2) or of a card mode "2"/"3" (a PayOtherInfo). */
    public void requestPayTypes(String modeId) {
        RequestParams params = params();
        params.put("modeId", modeId);
        post("/api/pay/types", params, "1".equals(modeId) ? PayInfo2.class : PayOtherInfo.class);
    }

    /** An order for an amount of a pay type: a PayOrderInfo. */
    public void requestPay(String modeId, String typeId, String amount) {
        RequestParams params = params();
        params.put("modeId", modeId);
        params.put("typeId", typeId);
        params.put("amount", amount);
        post("/api/pay/order", params, PayOrderInfo.class);
    }

    /** A card recharge: a CardPayResult. */
    public void submitCard(String modeId, String typeId, String amount, String cardNo, String cardPw) {
        RequestParams params = params();
        params.put("modeId", modeId);
        params.put("typeId", typeId);
        params.put("amount", amount);
        params.put("cardNo", cardNo);
        params.put("cardPwd", cardPw);
        post("/api/pay/card", params, CardPayResult.class);
    }

    private static RequestParams params() {
        RequestParams params = new RequestParams(false);
        params.put("user_id", AccountManager.getUserId());
        return params;
    }

    private void post(final String path, final RequestParams params, final Class<?> type) {
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                String url = AccountStore.getInstance().buildUrl("spay", path);
                HttpClient.getInstance().post(url, params, new HttpCallback() {
                    @Override
                    public void onFailure(Throwable error) {
                        deliver(BaseController.RESULT_TIMEOUT, null);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        String text = M9Util.m9Decode(body);
                        try {
                            Object bean = TextUtils.isEmpty(text) ? null : new Gson().fromJson(text, type);
                            deliver(bean == null ? BaseController.RESULT_PARSE_ERROR : BaseController.RESULT_OK, bean);
                        } catch (JsonParseException e) {
                            deliver(BaseController.RESULT_PARSE_ERROR, null);
                        }
                    }
                });
            }
        }, false);
    }

    private void deliver(int code, Object result) {
        ResultListener listener = mListener;
        if (listener != null) {
            listener.onResult(code, result);
        }
    }
}
