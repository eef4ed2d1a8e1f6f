/*
 * onRequest runs on a MyTask thread and sends a GET to the andapi update-check URL, with the
 * version info as "ver". A failed request answers RESULT_TIMEOUT and an unreadable body
 * RESULT_PARSE_ERROR. Otherwise the answer is RESULT_OK with an AppUpdateInfo built from the
 * update's url and ver. The action and arguments are not read.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.MyTask;
import com.norveza.base.model.store.AccountStore;
import com.norveza.data.bean.AppUpdateInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Asks the server for the newest version of the app (36), as the update check does: request(0, "")
 * answers AppUpdateInfo, or null when there is none newer.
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
                RequestParams params = new RequestParams(false);
                params.put("ver", AppPaths.getVersionInfo());
                HttpClient.getInstance().get(AccountStore.getInstance().getUrls("andapi", "/andapi/update/check"),
                        params, new HttpCallback() {
                            @Override
                            public void onFailure(Throwable error) {
                                deliver(RESULT_TIMEOUT, null);
                            }

                            @Override
                            public void onSuccess(int statusCode, byte[] body) {
                                try {
                                    // The body is decoded as UTF-8. Only a body that is not a JSON
                                    // object throws here; a missing data or update object is not
                                    // an error and gives a null result.
                                    JSONObject data = new JSONObject(new String(body, Charset.forName("UTF-8")))
                                            .optJSONObject("data");
                                    JSONObject update = data == null ? null : data.optJSONObject("update");
                                    // optString gives empty text for a missing url or ver, so an
                                    // update object without them still yields an AppUpdateInfo.
                                    deliver(RESULT_OK, update == null ? null : new AppUpdateInfo(
                                            update.optString("url"), update.optString("ver")));
                                } catch (JSONException e) {
                                    deliver(RESULT_PARSE_ERROR, null);
                                }
                            }
                        });
            }
        }, false);
    }
}
