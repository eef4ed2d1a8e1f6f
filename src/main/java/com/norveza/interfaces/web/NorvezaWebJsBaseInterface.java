package com.norveza.interfaces.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.text.TextUtils;

import com.norveza.app.NorvezaApplication;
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
    public final static int JSACTION_RETURN_FAIL = 0;
    public final static int JSACTION_RETURN_SUCCESS = 1;
    public final static int JUMPLOGIN_REQUESTCODE = 100;
    public final static int JUMPBIND_REQUESTCODE = 101;
    private final String logTag = "NorvezaWebJsBaseInterface";

    @JavascriptInterface
    public int controlAppPageActive(String paramString)
    {
        LogUtil.logInfo("NorvezaWebJsBaseInterface", "controlAppLoading() " + paramString);
        if (!TextUtils.isEmpty(paramString))
        {
            try
            {
                JSONObject localJSONObject = new JSONObject(paramString);
                String loading = JsonUtils.getString(localJSONObject, "loading");
                String message = JsonUtils.getString(localJSONObject, "message");
                String loadError = JsonUtils.getString(localJSONObject, "loadError");
                getActivity().runOnUiThread(new ControlPageTask(NorvezaWebJsBaseInterface.this, message, loadError, loading));
                return 1;
            }
            catch (JSONException localJSONException)
            {
                localJSONException.printStackTrace();
            }
        }
        else
        {
            ToastUtil.show("参数空异常");
        }
        return 0;
    }

    public abstract Activity getActivity();

    @JavascriptInterface
    public String getAppConfigVersion(String paramString)
    {
        JSONObject localJSONObject = new JSONObject();
        try
        {
            localJSONObject.put("soft_id", JsonUtils.wrap("20"));
            localJSONObject.put("ver", JsonUtils.wrap("141030"));
            localJSONObject.put("appVer", JsonUtils.wrap(AppConfig.APP_VERSION));
            localJSONObject.put("placeid", JsonUtils.wrap(AppConfig.PLACE_ID));
            localJSONObject.put("imei", JsonUtils.wrap(AppConfig.IMEI));
            localJSONObject.put("sn", JsonUtils.wrap(AppConfig.SN));
            paramString = localJSONObject.toString();
            LogUtil.logInfo("NorvezaWebJsBaseInterface", paramString);
            return paramString;
        }
        catch (JSONException localJSONException)
        {
            localJSONException.printStackTrace();
        }
        return "{}";
    }

    @JavascriptInterface
    public String getAppUserInfo(String paramString)
    {
        LogUtil.logInfo("NorvezaWebJsBaseInterface", "getUserInfo() " + paramString);
        if (UserInfoManager.isLogin(NorvezaApplication.getAppContext()))
        {
            UserInfo localUserInfo = UserInfoManager.getUserInfo(NorvezaApplication.getAppContext());
            JSONObject localJSONObject = new JSONObject();
            try
            {
                localJSONObject.put("user_id", JsonUtils.wrap(localUserInfo.getUserId()));
                localJSONObject.put("nickName", JsonUtils.wrap(localUserInfo.getNickName()));
                localJSONObject.put("session", JsonUtils.wrap(localUserInfo.getSession()));
                paramString = localJSONObject.toString();
                return paramString;
            }
            catch (JSONException localJSONException)
            {
                localJSONException.printStackTrace();
                return "{}";
            }
        }
        return "{}";
    }

    public abstract void loadError();

    public abstract void loadFinish();

    @JavascriptInterface
    public int openAppBindMobile(String paramString)
    {
        LogUtil.logInfo("NorvezaWebJsBaseInterface", "openAppLoginActivity() " + paramString);
        getActivity().runOnUiThread(new OpenBindMobileTask(NorvezaWebJsBaseInterface.this));
        return 1;
    }

    @JavascriptInterface
    public int openAppBookCover(String paramString)
    {
        LogUtil.logInfo("NorvezaWebJsBaseInterface", "openAppBookCover() " + paramString);
        if (!TextUtils.isEmpty(paramString))
        {
            try
            {
                String bookId = JsonUtils.getString(new JSONObject(paramString), "bookId");
                if (!TextUtils.isEmpty(bookId))
                {
                    getActivity().runOnUiThread(new OpenBookCoverTask(NorvezaWebJsBaseInterface.this, bookId));
                    return 1;
                }
            }
            catch (JSONException localJSONException)
            {
                localJSONException.printStackTrace();
            }
        }
        else
        {
            ToastUtil.show("参数空异常");
        }
        return 0;
    }

    @JavascriptInterface
    public int openAppLoginActivity(String paramString)
    {
        LogUtil.logInfo("NorvezaWebJsBaseInterface", "openAppLoginActivity() " + paramString);
        getActivity().runOnUiThread(new OpenLoginTask(NorvezaWebJsBaseInterface.this));
        return 1;
    }

    @JavascriptInterface
    public int openAppWebPage(String paramString)
    {
        LogUtil.logInfo("NorvezaWebJsBaseInterface", "openAppWebPage() " + paramString);
        if (!TextUtils.isEmpty(paramString))
        {
            try
            {
                JSONObject localJSONObject = new JSONObject(paramString);
                String webTitle = JsonUtils.getString(localJSONObject, "webTitle");
                String webUrl = JsonUtils.getString(localJSONObject, "webUrl");
                LogUtil.logInfo("NorvezaWebJsBaseInterface", "webTitle=" + webTitle + ",weburl=" + webUrl);
                if (!TextUtils.isEmpty(webUrl))
                {
                    getActivity().runOnUiThread(new OpenWebPageTask(NorvezaWebJsBaseInterface.this, webTitle, webUrl));
                    return 1;
                }
                ToastUtil.show("链接为空");
            }
            catch (JSONException localJSONException)
            {
                localJSONException.printStackTrace();
            }
        }
        else
        {
            ToastUtil.show("参数空异常");
        }
        return 0;
    }

    public abstract void refresh();

    @JavascriptInterface
    public int showAppMessage(String paramString)
    {
        LogUtil.logInfo("NorvezaWebJsBaseInterface", "showAppMessage() " + paramString);
        if (!TextUtils.isEmpty(paramString))
        {
            try
            {
                String message = JsonUtils.getString(new JSONObject(paramString), "message");
                if (!TextUtils.isEmpty(message))
                {
                    ToastUtil.show(message);
                    return 1;
                }
            }
            catch (JSONException localJSONException)
            {
                localJSONException.printStackTrace();
            }
        }
        else
        {
            ToastUtil.show("参数空异常");
        }
        return 0;
    }
}
