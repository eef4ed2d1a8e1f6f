package com.norveza.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.request.BaseRequest;
import com.norveza.model.bean.gson.UserExtraInfo;

/**
 * Asks the server for a user's extra info: balances, tickets, monthly and VIP data.
 */
public class UserExtraInfoRequest extends BaseRequest<UserExtraInfo> {

    static final String PATH = "/andapi/user/extrainfo";

    private String uid;

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("andapi", PATH);
    }

    @Override
    protected RequestParams buildRequestParams() {
        RequestParams params = new RequestParams();
        params.addParam("user_id", uid);
        return params;
    }

    /** Hands the result to the handler with its action: "action" and "data" in the message's data. */
    public void sendResult(Handler handler, String action, UserExtraInfo result) {
        Message msg = handler.obtainMessage(MSG_RESULT);
        Bundle data = new Bundle();
        data.putString("action", action);
        data.putSerializable("data", result);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
