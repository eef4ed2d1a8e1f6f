package com.norveza.android.net;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A blocking request: the subclass names the URLs, the parameters and the parser. On an answer
 * the code is 200 and the result is what {@link #parseResult} returns (the parser may set a
 * code of its own); when no URL answers the code is 10103 and the failure is kept.
 */
public abstract class NetRequestTask<T> {

    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    protected abstract String[] getUrls();

    protected abstract RequestParams getRequestParams();

    protected abstract T parseResult(String result, NetResponse<T> response);

    /** {@link #METHOD_POST} unless overridden. */
    protected int getMethod() {
        return METHOD_POST;
    }

    protected boolean isCacheEnabled() {
        return false;
    }

    protected boolean isEncryptRequest() {
        return false;
    }

    protected boolean needRefreshSession() {
        return false;
    }

    /**
     * Reads an answer {"status", "message", "data"}: status and message into the response, and
     * "data" as JSON text, or null when there is none; an unreadable answer is code 10005.
     */
    protected static String readData(String result, NetResponse<?> response) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(result);
            response.setCode(root.optInt("status"));
            response.setMsg(root.optString("message"));
            JSONObject data = root.optJSONObject("data");
            return data == null ? null : data.toString();
        } catch (JSONException e) {
            response.setCode(10005);
            return null;
        }
    }

    public NetResponse<T> execute() {
        final NetResponse<T> response = new NetResponse<T>();
        RequestParams params = getRequestParams();
        if (params == null) {
            params = new RequestParams();
        }
        HttpClient.getInstance().execute(getUrls(), params, getMethod() == METHOD_POST, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String body) {
                response.setCode(statusCode);
                T result = parseResult(body, response);
                if (response.getResult() == null) {
                    response.setResult(result);
                }
            }

            @Override
            public void onError(Throwable error) {
                response.setCode(10103);
                response.setException(error instanceof Exception ? (Exception) error : new Exception(error));
            }
        });
        return response;
    }

    public NetResponse<T> syncRequest() {
        return execute();
    }

    public NetResponse<T> requestData() {
        return execute();
    }

    public NetResponse<T> load() {
        return execute();
    }

    public NetResponse<T> run() {
        return execute();
    }

    public NetResponse<T> request() {
        return execute();
    }
}
