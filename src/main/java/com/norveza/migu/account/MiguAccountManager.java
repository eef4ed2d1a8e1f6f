package com.norveza.migu.account;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.migu.MiguUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's Migu (China Mobile reading) account binding and its access token.
 * <p>
 * The app's back end binds the signed-in user to a Migu account ({@link MiguUrls#getMiguBindingPath})
 * and answers that account's access token; a guest gets none, so Migu content that needs it stays
 * locked. The token belongs to the user it was bound for. A bind asked for on the main thread runs
 * on a work thread and calls back on the main thread; elsewhere it runs and calls back on the
 * caller's thread.
 */
public class MiguAccountManager {

    /** Called when a bind attempt is over; read {@link #getAccessToken()} then. */
    public interface FinishCallback {
        void onFinish();
    }

    private static MiguAccountManager sInstance;

    private String accessToken;
    private String boundUserId;

    public static synchronized MiguAccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new MiguAccountManager();
        }
        return sInstance;
    }

    /** The token of the current user's bound Migu account, or null when none is bound. */
    public synchronized String getAccessToken() {
        return TextUtils.equals(boundUserId, AccountUtils.getUserId()) ? accessToken : null;
    }

    /**
     * @param silent bind without asking the user
     * @param force  bind again even when a token is held
     */
    public void bindAccount(boolean silent, final boolean force, final FinishCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            bind(force);
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                bind(force);
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish();
                        }
                    });
                }
            }
        }, "migu_bind").start();
    }

    public void bindAccount(boolean silent, FinishCallback callback) {
        bindAccount(silent, false, callback);
    }

    /** Binds only when no token is held. */
    public void bindAccountIfNeeded(boolean silent, boolean force, FinishCallback callback) {
        if (getAccessToken() == null || force) {
            bindAccount(silent, force, callback);
        } else if (callback != null) {
            callback.onFinish();
        }
    }

    private void bind(boolean force) {
        if (!force && getAccessToken() != null) {
            return;
        }
        String userId = AccountUtils.getUserId();
        RequestParams params = new RequestParams(false);
        params.addParam("user_id", userId);
        final String[] answer = new String[1];
        HttpClient.getInstance().get(AccountStore.getInstance().getUrls("appapi", MiguUrls.getMiguBindingPath()),
                params, new HttpCallback() {
                    @Override
                    public void onSuccess(int statusCode, String body) {
                        answer[0] = body;
                    }
                });
        String token = null;
        if (!TextUtils.isEmpty(answer[0])) {
            try {
                JSONObject json = new JSONObject(answer[0]);
                JSONObject data = json.optJSONObject("data");
                if ("200".equals(json.optString("state")) && data != null) {
                    token = data.optString("token");
                }
            } catch (JSONException e) {
                token = null;
            }
        }
        synchronized (this) {
            accessToken = TextUtils.isEmpty(token) ? null : token;
            boundUserId = userId;
        }
    }
}
