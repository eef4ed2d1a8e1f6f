/*
 * Asks the shared HTTP client to buy a single chapter and records the outcome in a NetResponse as
 * a message string and a numeric code. The response object is returned right after the call. Its
 * fields are filled only when a callback runs, so what the caller sees depends on whether buy
 * invokes the callback before it returns.
 */
package com.norveza.payment.migu;

import com.norveza.android.app.AppContext;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.NetResponse;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.payment.R;

public class BuyBookLoader {

    public static NetResponse<BuyBookInfo> loadBuyBook(String chapterId) {
        final NetResponse<BuyBookInfo> response = new NetResponse<>();
        // The client takes an array of chapter ids, so the single id is wrapped in a one-element
        // array.
        final String[] chapterIds = new String[]{chapterId};
        HttpClient.getInstance().buy(chapterIds,
                null, new HttpCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        // Failure codes tell the cases apart: with a connection present the
                        // purchase itself failed (10103); without one it is reported as a network
                        // error (10102).
                        if (NetworkUtils.isNetworkConnected(AppContext.getContext())) {
                            response.setMsg(AppContext.getContext().getResources().getString(R.string.payment_dialog_buy_fail));
                            response.setCode(10103);
                        } else {
                            response.setMsg(AppContext.getContext().getResources().getString(R.string.net_error_text));
                            response.setCode(10102);
                        }
                    }

                    @Override
                    public void onSuccess(int code, String msg) {
                        // The server's code and msg are ignored; any success is stored as code 200
                        // with the local success tip.
                        response.setMsg(AppContext.getContext().getResources().getString(R.string.payment_dialog_buy_success_tip));
                        response.setCode(200);
                    }
                });
        return response;
    }
}
