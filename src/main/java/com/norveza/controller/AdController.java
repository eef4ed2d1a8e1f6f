package com.norveza.controller;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.MyTask;
import com.norveza.base.model.store.AccountStore;
import com.norveza.common.NorvezaUrls;
import com.norveza.data.bean.AppUpdateInfo;
import com.norveza.security.M9Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the newest version of the app (36): request(0, "") answers AppUpdateInfo.
 */
public class AdController extends BaseController {

    public AdController(Context context) {
        super(context);
    }

    @Override
    protected void onRequest(int action, Object[] args) {
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                String url = AccountStore.getInstance().buildUrl("andapi", NorvezaUrls.getAppUpdateUrl());
                HttpClient.getInstance().post(url, new RequestParams(false), new HttpCallback() {
                    @Override
                    public void onFailure(Throwable error) {
                        deliver(RESULT_TIMEOUT, null);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        String text = M9Util.m9Decode(body);
                        try {
                            JSONObject data = new JSONObject(TextUtils.isEmpty(text) ? "" : text)
                                    .optJSONObject("data");
                            deliver(RESULT_OK, data == null ? null : new AppUpdateInfo(
                                    data.optString("url"), data.optString("versionCode")));
                        } catch (JSONException e) {
                            deliver(RESULT_PARSE_ERROR, null);
                        }
                    }
                });
            }
        }, false);
    }
}
