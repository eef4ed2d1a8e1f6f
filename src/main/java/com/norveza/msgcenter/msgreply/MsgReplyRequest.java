package com.norveza.msgcenter.msgreply;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's actions on a reply: praise it, or set or clear its top, essence or highlight flag.
 * Blocking; the answer's state is the response's code (200 when done).
 */
public class MsgReplyRequest {

    static final String PATH = "/andapi/msg/reply/action";

    public static NetResponse requestPraise(String mid, String rootMid) {
        return send("1", mid, null, rootMid, true);
    }

    public static NetResponse requestTop(String mid, String uid, boolean on) {
        return send("2", mid, uid, null, on);
    }

    public static NetResponse requestEssence(String mid, String uid, boolean on) {
        return send("3", mid, uid, null, on);
    }

    public static NetResponse requestHighlight(String mid, String rootMid, boolean on) {
        return send("4", mid, null, rootMid, on);
    }

    private static NetResponse send(String actionType, String mid, String uid, String rootMid, boolean on) {
        RequestParams params = new RequestParams(false);
        params.put("user_id", AccountUtils.getUserId());
        params.put("actionType", actionType);
        params.put("mid", mid);
        params.put("uid", uid == null ? "" : uid);
        params.put("rootMid", rootMid == null ? "" : rootMid);
        params.put("status", on ? "1" : "0");
        final NetResponse<Object> response = new NetResponse<Object>();
        response.setCode(-1);
        HttpClient.getInstance().request(AccountStore.getInstance().getUrls("andapi", PATH), params,
                new HttpCallback() {
                    @Override
                    public void onSuccess(int statusCode, String body) {
                        try {
                            JSONObject json = new JSONObject(body);
                            response.setCode(json.optInt("state"));
                            response.setMsg(json.optString("message"));
                        } catch (JSONException e) {
                            response.setCode(-1);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });
        return response;
    }
}
