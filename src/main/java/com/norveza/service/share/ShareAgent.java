/*
 * Adds app-specific behaviour on top of the controller's share agent. The constructor registers a
 * listener that logs a statistics event for each chosen platform. It also registers a callback
 * that, on result code 1, asks the monthly-ticket trigger whether to record vote data for the
 * current user. Two static helpers turn a platform into a short key and build a JavaScript
 * callback URL that carries a share result to web pages. Subclasses inherit both registrations
 * because they are made in this constructor, before any subclass setup.
 */
package com.norveza.service.share;

import android.content.Context;
import android.util.Log;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.AndroidConfig;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.browser.util.JsUrlBuilder;
import com.norveza.controller.share.PlatformConfig.PLATFORM;
import com.norveza.controller.share.api.PlatformSelectListener;
import com.norveza.controller.share.callback.ShareCallback;
import com.norveza.monthlyticket.trigger.TicketTriggerManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAgent extends com.norveza.controller.share.api.ShareAgent {

    public static final String TAG = "NorvezaShareAgent";

    private static final boolean DEBUG = AndroidConfig.DEBUG;

    /**
     * Short keys sent to statistics and web pages in place of enum names; platformName maps each
     * platform to one of these keys.
     */
    private static final String SINA_KEY = "sina";
    private static final String WEIXIN_KEY = "wx";
    private static final String CIRCLE_KEY = "circle";
    private static final String QQ_KEY = "qq";
    private static final String QZONE_KEY = "qzone";
    private static final String MORE_KEY = "more";
    private static final String NONE_KEY = "none";

    public static final String WEB_SHARE_RESULT = "webShareResult";

    /**
     * Null until setShareFrom is called; it goes into every platform-click event.
     */
    private String shareFrom;

    public ShareAgent(Context context) {
        super(context);
        addPlatformSelectListener(new PlatformSelectListener() {
            @Override
            public void onPlatformSelected(PLATFORM platform, boolean loc) {
                logPlatformClick(platform);
            }
        });

        addShareCallback(new ShareCallback() {
            @Override
            public void onShareStart(PLATFORM platform) {
            }

            @Override
            public void onShareResult(PLATFORM platform, int result, String message) {
                // Only result code 1 reaches the ticket trigger; other codes are ignored.
                if (result == 1) {
                    if (TicketTriggerManager.isNeedToTriggerAppendData(1)) {
                        TicketTriggerManager.triggerVoteData(AccountUtils.getUserId());
                    }
                }
            }
        });
    }

    public ShareAgent setShareFrom(String shareFrom) {
        this.shareFrom = shareFrom;
        return this;
    }

    private void logPlatformClick(PLATFORM platform) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sharefrom", shareFrom);
        // NONE has no case and so logs no event; a null platform throws NullPointerException when
        // the switch reads it.
        switch (platform) {
            case SINA:
                StatisticsAgent.onEvent("ReadActivity", "r_s_s52", map);
                break;
            case WEIXIN:
                StatisticsAgent.onEvent("ReadActivity", "r_s_w50", map);
                break;
            case WEIXIN_CIRCLE:
                StatisticsAgent.onEvent("ReadActivity", "r_s_f51", map);
                break;
            case QQ:
                StatisticsAgent.onEvent("ReadActivity", "r_s_w54", map);
                break;
            case QZONE:
                StatisticsAgent.onEvent("ReadActivity", "r_s_w55", map);
                break;
            case MORE:
                StatisticsAgent.onEvent("ReadActivity", "r_s_m53", map);
                break;
        }

        // Logged only in debug builds, for every platform including NONE.
        if (DEBUG) {
            Log.i(TAG, "platform:" + platform);
        }
    }

    /**
     * Returns an empty string for any platform without a case.
     */
    public static String platformName(PLATFORM platform) {
        String platformName = "";
        switch (platform) {
            case SINA: {
                platformName = SINA_KEY;
                break;
            }
            case WEIXIN:
                platformName = WEIXIN_KEY;
                break;
            case WEIXIN_CIRCLE:
                platformName = CIRCLE_KEY;
                break;
            case QQ:
                platformName = QQ_KEY;
                break;
            case QZONE:
                platformName = QZONE_KEY;
                break;
            case MORE:
                platformName = MORE_KEY;
                break;
            case NONE:
                platformName = NONE_KEY;
                break;
        }
        return platformName;
    }

    public static String buildShareResult(PLATFORM platform, String shareFrom, int result) {
        String url = "";
        try {
            JSONObject obj = new JSONObject();
            // errCode is stored as a string, so result 1 with SINA and shareFrom "read" gives
            // {"errCode":"1","platform":"sina","shareFrom":"read"}; a null shareFrom leaves that
            // key out, because JSONObject.put with null removes it.
            obj.put("errCode", String.valueOf(result));
            obj.put("platform", platformName(platform));
            obj.put("shareFrom", shareFrom);
            url = JsUrlBuilder.build(WEB_SHARE_RESULT, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return url;
    }
}
