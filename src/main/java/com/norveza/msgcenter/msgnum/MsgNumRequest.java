package com.norveza.msgcenter.msgnum;

import android.os.Handler;
import android.os.Looper;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.android.utils.event.EventBus;
import com.norveza.base.common.MyTask;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.event.MsgNumUpdateEvent;
import com.norveza.msgcenter.MsgConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the back end for the current user's unread notices and comment replies, at once and then
 * every half hour while the process lives, keeps the answer in {@link MsgNumStore} and tells the
 * message screens with a {@link MsgNumUpdateEvent}.
 */
public class MsgNumRequest {

    private static final String TAG = "MsgNumRequest";
    private static final String PATH = "/andapi/msg/num";
    private static final long PERIOD_MS = 30 * 60 * 1000L;

    private static boolean sScheduled;

    public static synchronized void scheduleCheck() {
        if (sScheduled || !MsgConfig.isEnabled()) {
            return;
        }
        sScheduled = true;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                MyTask.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        check();
                    }
                });
                handler.postDelayed(this, PERIOD_MS);
            }
        });
    }

    /** One blocking request; the counts are kept only when the server answers state 200. */
    static void check() {
        RequestParams params = new RequestParams(false);
        params.put("user_id", AccountUtils.getUserId());
        params.put("platform", MsgConfig.PLATFORM);
        HttpClient.getInstance().request(AccountStore.getInstance().getUrls("andapi", PATH), params,
                new HttpCallback() {
                    @Override
                    public void onSuccess(int statusCode, String body) {
                        try {
                            JSONObject json = new JSONObject(body);
                            JSONObject data = json.optJSONObject("data");
                            if (json.optInt("state") == 200 && data != null) {
                                MsgNumStore.save(data.optInt("noticeNum"), data.optInt("commentNum"),
                                        data.optString("detail"));
                                EventBus.post(new MsgNumUpdateEvent());
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "bad answer: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        LogUtils.e(TAG, "check failed: " + error);
                    }
                });
    }
}
