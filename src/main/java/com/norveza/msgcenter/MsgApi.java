package com.norveza.msgcenter;

import com.google.gson.Gson;
import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of the user's messages from the server: {"state", "message", "data": {"hasMore",
 * "nextPageKey", "list": [...]}}.
 */
public class MsgApi {

    /** Blocking; the answer as it came, or null when the request failed. */
    public static String requestPage(String path, String pageKey) {
        RequestParams params = new RequestParams(false);
        params.put("user_id", AccountUtils.getUserId());
        params.put("platform", MsgConfig.PLATFORM);
        params.put("pageKey", pageKey == null ? "" : pageKey);
        final String[] body = new String[1];
        HttpClient.getInstance().request(AccountStore.getInstance().getUrls("andapi", path), params,
                new HttpCallback() {
                    @Override
                    public void onSuccess(int statusCode, String answer) {
                        body[0] = answer;
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });
        return body[0];
    }

    public static <T extends MsgItem> NetResponse<MsgPage<T>> parseResponse(String json, Gson gson, Class<T> type) {
        NetResponse<MsgPage<T>> response = new NetResponse<MsgPage<T>>();
        try {
            JSONObject object = new JSONObject(json);
            response.setCode(object.optInt("state"));
            response.setMsg(object.optString("message"));
            JSONObject data = object.optJSONObject("data");
            if (data != null) {
                MsgPage<T> page = new MsgPage<T>();
                page.setHasMore(data.optBoolean("hasMore"));
                page.setNextPageKey(data.optString("nextPageKey"));
                JSONArray list = data.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    page.addItem(gson.fromJson(list.getJSONObject(i).toString(), type));
                }
                response.setResult(page);
            }
        } catch (JSONException e) {
            response.setCode(-1);
        }
        return response;
    }
}
