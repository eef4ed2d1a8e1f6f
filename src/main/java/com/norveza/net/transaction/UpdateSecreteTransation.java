/*
 * Keeps one process-wide secret string in a static field and gives two ways to fetch it.
 * fetchSecret runs SecretRequest in the background and sends the parsed GetSecretInfo to a
 * caller's Handler without touching the field. requestSecret sends a signed request through
 * HttpClient and stores the secret in the field from the callback. The static getter, setter and
 * clear operate on that same field.
 */
package com.norveza.net.transaction;

import android.os.Handler;

import com.google.gson.Gson;
import com.norveza.android.INoProguard;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.common.NorvezaUrls;
import com.norveza.net.SecretRequest;

import java.io.Serializable;
import java.util.HashMap;

public class UpdateSecreteTransation {

    private static final String TAG = "UpdateSecreteTransation";
    /**
     * Null until it is first set. It becomes the empty string after clearSecret, a request error,
     * or a response without a success status.
     */
    private static String secret;

    /**
     * Parsed by Gson from the secret endpoint's JSON. The status is the one in the body, not the
     * HTTP code.
     */
    public static class GetSecretInfo implements INoProguard, Serializable {
        public int status;
        public String message;
        public String secret;

        public boolean isSuccess() {
            return status == 200;
        }

        @Override
        public String toString() {
            return "GetSecretInfo{" +
                    "status=" + status +
                    ", message='" + message + '\'' +
                    ", secret='" + secret + '\'' +
                    '}';
        }
    }

    /**
     * Same pattern as the other transactions: HTTP 200 with a non-null body goes to sendResult,
     * and anything else sends an empty -100 message.
     */
    public static void fetchSecret(final Handler handler) {
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                SecretRequest secretRequest = new SecretRequest();
                boolean handled = false;
                NetResponse<GetSecretInfo> data = secretRequest.execute();
                if (data.getCode() == 200) {
                    final GetSecretInfo result = data.getResult();
                    if (result != null) {
                        secretRequest.sendResult(handler, result);
                        handled = true;
                    }
                }
                if (!handled) {
                    handler.sendEmptyMessage(-100);
                }
            }
        }, false);
    }

    public static String requestSecret() {
        // Endpoints come from the "account" server group.
        String[] mUrlArray = AccountStore.getInstance().getServerUrls("account", NorvezaUrls.getSecretUrl());
        HttpClient httpClient = HttpClient.getInstance();
        HashMap<String, String> headers = SignHelper.getSignParams();
        RequestParams requestParams = new RequestParams();
        requestParams.addParams(headers);
        // A fixed appid is sent along with the signed parameters that SignHelper supplies.
        requestParams.addParam("appid", "10000");
        httpClient.sendRequest(mUrlArray, requestParams, new HttpCallback() {
            @Override
            public void onError(Throwable throwable) {
                clearSecret();
            }

            @Override
            public void onSuccess(int statusCode, String data) {
                // A null parse result or a status other than 200 blanks the secret instead of
                // keeping the old one.
                Gson gson = new Gson();
                GetSecretInfo secretInfo = gson.fromJson(data, GetSecretInfo.class);
                if (secretInfo != null && secretInfo.isSuccess()) {
                    secret = secretInfo.secret;
                } else {
                    secret = "";
                }
            }
        });

        // Returns whatever the field holds once sendRequest returns. If the callback runs after
        // that, the caller gets the previous value.
        return secret;
    }

    public static String getSecret() {
        return secret;
    }

    public static void clearSecret() {
        // Sets the secret to the empty string, not null, so getSecret returns "" afterwards.
        secret = "";
    }

    public static void setSecret(String secret) {
        // Replaces the shared value for every later getSecret call in the process.
        UpdateSecreteTransation.secret = secret;
    }
}
