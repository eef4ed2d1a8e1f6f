/*
 * Implements the navigation interface by building a Nav request for a fixed target and putting
 * channel, user or web parameters into it. Every navigation goes through runOnUiThread, so callers
 * may invoke these methods from any thread. The JSON variants only extract a channelId and then
 * delegate to the plain-ID methods, so they inherit those methods' checks. Channel requests read
 * the current user info from AccountManager when the Runnable runs, not when the call was made.
 */
package com.norveza.controller.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norveza.account.manager.AccountManager;
import com.norveza.controller.api.navigation.NavigationHandler;
import com.norveza.service.external.ExternalLauncher;
import com.norveza.service.nav.Nav;
import com.norveza.service.nav.NavConstants;

import org.json.JSONObject;

/**
 * 导航处理器实现
 * <p>通过 Nav 跳转
 */
public class LiveNavigationHandler implements NavigationHandler {

    @Override
    public void openChannelDetail(Context context, final String channelId) {
        // A null context or an empty ID returns silently: nothing is posted and the caller gets no
        // error.
        if (context == null || TextUtils.isEmpty(channelId)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // userInfo is read inside run(), so a call posted from a background thread sends
                // the account state at dispatch time.
                Nav.from(context)
                        .newRequest()
                        .putString("channelId", channelId)
                        .putObject("userInfo", AccountManager.getInstance().getUserInfo())
                        .navigate(NavConstants.NavTargets.CHANNEL_DETAIL);
            }
        });
    }

    @Override
    public void openChannelDetailFromJson(Context context, String jsonInfo) {
        if (TextUtils.isEmpty(jsonInfo)) {
            return;
        }
        String channelId = null;
        // Malformed JSON is caught and only logged, leaving channelId null, so the empty check
        // below opens nothing. optString returns an empty string for a missing key, so {"id":"5"}
        // also opens nothing.
        try {
            JSONObject jsonObject = new JSONObject(jsonInfo);
            channelId = jsonObject.optString("channelId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(channelId)) {
            openChannelDetail(context, channelId);
        }
    }

    @Override
    public void openChannel(Context context, final String channelId) {
        if (context == null || TextUtils.isEmpty(channelId)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the detail page, this request also carries status=false.
                Nav.from(context)
                        .newRequest()
                        .putString("channelId", channelId)
                        .putBoolean("status", false)
                        .putObject("userInfo", AccountManager.getInstance().getUserInfo())
                        .navigate(NavConstants.NavTargets.CHANNEL);
            }
        });
    }

    @Override
    public void openChannelFromJson(Context context, String jsonInfo) {
        if (TextUtils.isEmpty(jsonInfo)) {
            return;
        }
        String channelId = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonInfo);
            channelId = jsonObject.optString("channelId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(channelId)) {
            openChannel(context, channelId);
        }
    }

    @Override
    public void openSearchPage(Context context) {
        // Search, category and start pages take no parameters, so they share navigateTo.
        navigateTo(context, NavConstants.NavTargets.SEARCH_PAGE);
    }

    @Override
    public void openCategoryPage(Context context) {
        navigateTo(context, NavConstants.NavTargets.CATEGORY_PAGE);
    }

    @Override
    public void openStartPage(Context context) {
        navigateTo(context, NavConstants.NavTargets.START_PAGE);
    }

    @Override
    public void openWebPage(Context context, final String title, final String url, final int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Nav.from(context)
                        .newRequest()
                        .putString("webTitle", title)
                        .putString("webUrl", url)
                        .putInt("status", status)
                        .navigate(NavConstants.NavTargets.WEB_PAGE);
            }
        });
    }

    @Override
    public void openExternal(Context context, final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Nav nav = Nav.from(context);
                // The same Nav instance is passed to ExternalLauncher.configure before the request
                // is built, so whatever configure sets up applies to the WEB_PAGE navigation that
                // follows. Keep this order.
                ExternalLauncher.configure(null, nav, url);
                nav.newRequest().navigate(NavConstants.NavTargets.WEB_PAGE);
            }
        });
    }

    private void navigateTo(Context context, final String target) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Nav.from(context)
                        .newRequest()
                        .navigate(target);
            }
        });
    }

    private static void runOnUiThread(Runnable runnable) {
        // Compares the calling thread with the main looper's thread. Off the main thread, the
        // Runnable is posted and runs later, after this method has returned. On the main thread,
        // it runs synchronously before returning.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }
}
