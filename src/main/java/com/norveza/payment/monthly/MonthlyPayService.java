package com.norveza.payment.monthly;

import com.google.gson.Gson;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.payment.recharge.service.api.PayBodyParams;
import com.norveza.security.M9Util;

/**
 * Buys a monthly plan from the balance: posts the signed monthly body (M9-encoded) to the "spend"
 * server and reads its M9-encoded answer. Never null: a failed request answers state 10103.
 */
public class MonthlyPayService {

    static final String PAY_PATH = "/andapi/month/pay";

    /** Blocks; call it off the main thread. */
    public MonthlyPayPayBean pay(PayParams params, String userId, String enterActionId) {
        RequestParams request = new RequestParams(true);
        request.add("data", M9Util.m9EncodeWithoutUrlEncode(PayBodyParams.buildMonthlyPayBody(params, userId, enterActionId)));
        final MonthlyPayPayBean[] answer = new MonthlyPayPayBean[1];
        HttpClient.getInstance().post(AccountStore.getInstance().getUrls("spend", PAY_PATH), request, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String body) {
                try {
                    answer[0] = new Gson().fromJson(M9Util.m9decode(body == null ? null : body.trim()), MonthlyPayPayBean.class);
                } catch (RuntimeException e) {
                    answer[0] = null;
                }
            }
        });
        if (answer[0] == null) {
            answer[0] = new MonthlyPayPayBean();
            answer[0].state = 10103;
        }
        return answer[0];
    }
}
