package com.norveza.migu.request;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.net.NetRequestTask;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.migu.MiguUrls;
import com.norveza.migu.account.MiguAccountManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the back end for the Migu book-ticket balance of the bound Migu account (its token).
 */
public class BookTicketBalanceRequest extends NetRequestTask<BookTicketBalanceInfo> {

    /** The context is the caller's; the request needs none of its own. */
    public BookTicketBalanceRequest(Context context) {
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("spend", MiguUrls.getSpacePath());
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams(false);
        params.addParam("token", MiguAccountManager.getInstance().getAccessToken());
        return params;
    }

    /** {"balance": "12"} gives 12; an empty body or one that is no JSON gives null. */
    @Override
    protected BookTicketBalanceInfo parseResult(String result, NetResponse<BookTicketBalanceInfo> response) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(result);
            BookTicketBalanceInfo info = new BookTicketBalanceInfo();
            info.setBalance(object.optString("balance"));
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
