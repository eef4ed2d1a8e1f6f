/*
 * Bridge that a WebView exposes to page scripts: the @JavascriptInterface methods parse a JSON
 * string argument, then either answer with JSON or post a task to the UI thread and return 1 when
 * it is posted or 0 when the call is rejected. Calls arrive on the WebView's bridge thread, which
 * is why the work that touches views goes through getActivity().runOnUiThread. Config and user
 * data are returned only when isOwnPage accepts the page URL last passed to setPageUrl; otherwise
 * the answer is "{}". Subclasses supply the activity and the loadError, loadFinish and refresh
 * callbacks.
 */
package com.norveza.interfaces.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.text.TextUtils;

import com.norveza.app.NorvezaApplication;
import com.norveza.common.UrlDealer;
import com.norveza.config.AppConfig;
import com.norveza.common.utils.JsonUtils;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.utils.ToastUtil;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.database.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NorvezaWebJsBaseInterface
{
    public final static String JS_OBJECT = "anNorvezaForSqWebJS";
    /**
     * Returned to the page: 1 means the task was posted or the toast was shown, not that the
     * posted task has finished.
     */
    public final static int JSACTION_RETURN_FAIL = 0;
    public final static int JSACTION_RETURN_SUCCESS = 1;
    public final static int JUMPLOGIN_REQUESTCODE = 100;
    public final static int JUMPBIND_REQUESTCODE = 101;
    private final String logTag = "NorvezaWebJsBaseInterface";
    /** The page that the web view has started to show, as its screen reports it. */
    private volatile String pageUrl;

    /** The screen's web view client reports each page it starts; see {@link #isOwnPage()}. */
    public void setPageUrl(String url)
    {
        pageUrl = url;
    }

    /** The user's and the device's data go to the app's own pages only, not to pages they link to. */
    private boolean isOwnPage()
    {
        return new UrlDealer(getActivity()).isUrlAllowed(pageUrl);
    }

    @JavascriptInterface
    public int controlAppPageActive(String json)
    {
        LogUtil.logInfo("NorvezaWebJsBaseInterface", "controlAppLoading() " + json);
        // Empty or null input shows a toast and fails, while malformed JSON only prints the stack
        // trace and fails without a toast.
        if (!TextUtils.isEmpty(json))
        {
            try
            {
                JSONObject params = new JSONObject(json);
                String loading = JsonUtils.getString(params, "loading");
                String message = JsonUtils.getString(params, "message");
                String loadError = JsonUtils.getString(params, "loadError");
                // The task receives the values in the order message, loadError, loading, which is
                // not the order in which they are read.
                getActivity().runOnUiThread(new ControlPageTask(NorvezaWebJsBaseInterface.this, message, loadError, loading));
                return JSACTION_RETURN_SUCCESS;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            ToastUtil.show("参数空异常");
        }
        return JSACTION_RETURN_FAIL;
    }

    /**
     * The bridge methods call runOnUiThread and build a UrlDealer with this, so it must return a
     * live activity whenever the page can call in.
     */
    public abstract Activity getActivity();

    @JavascriptInterface
    public String getAppConfigVersion(String json)
    {
        if (!isOwnPage())
        {
            return "{}";
        }
        JSONObject result = new JSONObject();
        try
        {
            result.put("soft_id", JsonUtils.wrap("20"));
            result.put("ver", JsonUtils.wrap("141030"));
            result.put("appVer", JsonUtils.wrap(AppConfig.APP_VERSION));
            result.put("placeid", JsonUtils.wrap(AppConfig.PLACE_ID));
            result.put("imei", JsonUtils.wrap(AppConfig.IMEI));
            result.put("sn", JsonUtils.wrap(AppConfig.SN));
            // The incoming json is never read; the parameter only holds the reply.
            json = result.toString();
            LogUtil.logInfo("NorvezaWebJsBaseInterface", json);
            return json;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "{}";
    }

    @JavascriptInterface
    public String getAppUserInfo(String json)
    {
        LogUtil.logInfo("NorvezaWebJsBaseInterface", "getUserInfo() " + json);
        // Both checks must pass: a page that isOwnPage does not accept, or a logged-out user, gets
        // "{}" just as a JSON error does.
        if (isOwnPage() && UserInfoManager.isLogin(NorvezaApplication.getAppContext()))
        {
            UserInfo userInfo = UserInfoManager.getUserInfo(NorvezaApplication.getAppContext());
            JSONObject result = new JSONObject();
            try
            {
                result.put("user_id", JsonUtils.wrap(userInfo.getUserId()));
                result.put("nickName", JsonUtils.wrap(userInfo.getNickName()));
                result.put("session", JsonUtils.wrap(userInfo.getSession()));
                json = result.toString();
                return json;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return "{}";
            }
        }
        return "{}";
    }

    /**
     * Callbacks for the owning screen; BaseWebFragment maps loadError, loadFinish and refresh to
     * its error panel, its loading view and its retry request.
     */
    public abstract void loadError();

    public abstract void loadFinish();

    @JavascriptInterface
    public int openAppBindMobile(String json)
    {
        LogUtil.logInfo("NorvezaWebJsBaseInterface", "openAppLoginActivity() " + json);
        // The json argument is only logged, so the task is always posted and 1 is always returned;
        // openAppLoginActivity works the same way.
        getActivity().runOnUiThread(new OpenBindMobileTask(NorvezaWebJsBaseInterface.this));
        return JSACTION_RETURN_SUCCESS;
    }

    @JavascriptInterface
    public int openAppBookCover(String json)
    {
        LogUtil.logInfo("NorvezaWebJsBaseInterface", "openAppBookCover() " + json);
        if (!TextUtils.isEmpty(json))
        {
            try
            {
                String bookId = JsonUtils.getString(new JSONObject(json), "bookId");
                // An empty bookId fails with 0 and no toast, unlike empty input, which shows one.
                if (!TextUtils.isEmpty(bookId))
                {
                    getActivity().runOnUiThread(new OpenBookCoverTask(NorvezaWebJsBaseInterface.this, bookId));
                    return JSACTION_RETURN_SUCCESS;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            ToastUtil.show("参数空异常");
        }
        return JSACTION_RETURN_FAIL;
    }

    @JavascriptInterface
    public int openAppLoginActivity(String json)
    {
        LogUtil.logInfo("NorvezaWebJsBaseInterface", "openAppLoginActivity() " + json);
        getActivity().runOnUiThread(new OpenLoginTask(NorvezaWebJsBaseInterface.this));
        return JSACTION_RETURN_SUCCESS;
    }

    @JavascriptInterface
    public int openAppWebPage(String json)
    {
        LogUtil.logInfo("NorvezaWebJsBaseInterface", "openAppWebPage() " + json);
        if (!TextUtils.isEmpty(json))
        {
            try
            {
                JSONObject params = new JSONObject(json);
                String webTitle = JsonUtils.getString(params, "webTitle");
                String webUrl = JsonUtils.getString(params, "webUrl");
                LogUtil.logInfo("NorvezaWebJsBaseInterface", "webTitle=" + webTitle + ",weburl=" + webUrl);
                // Only webUrl is checked: an empty one shows a toast and fails, while webTitle is
                // passed on as read, even when empty.
                if (!TextUtils.isEmpty(webUrl))
                {
                    getActivity().runOnUiThread(new OpenWebPageTask(NorvezaWebJsBaseInterface.this, webTitle, webUrl));
                    return JSACTION_RETURN_SUCCESS;
                }
                ToastUtil.show("链接为空");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            ToastUtil.show("参数空异常");
        }
        return JSACTION_RETURN_FAIL;
    }

    public abstract void refresh();

    @JavascriptInterface
    public int showAppMessage(String json)
    {
        LogUtil.logInfo("NorvezaWebJsBaseInterface", "showAppMessage() " + json);
        if (!TextUtils.isEmpty(json))
        {
            try
            {
                String message = JsonUtils.getString(new JSONObject(json), "message");
                // An empty message field returns 0 without a toast; a non-empty one is itself
                // shown as the toast.
                if (!TextUtils.isEmpty(message))
                {
                    ToastUtil.show(message);
                    return JSACTION_RETURN_SUCCESS;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            ToastUtil.show("参数空异常");
        }
        return JSACTION_RETURN_FAIL;
    }
}
