/*
 * Provides the shared plumbing for the JavaScript API classes: posting work to the main thread,
 * formatting JSON responses and javascript: callback URLs, and saving a book record for the
 * current account. Subclasses return response strings to the page at once and use buildJsCall to
 * answer later, after main-thread work finishes. Each subclass must implement release() to drop
 * its references to pages and views.
 */
package com.norveza.browser.jsapi.business;

import android.text.TextUtils;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.launch.AppContextHolder;
import com.norveza.android.app.AppContext;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookMarkInfo;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * JS API调用基类。
 * 
 */
public abstract class JsApiBase {

    protected static final String TAG = CommonUtils.makeTag(JsApiBase.class
            .getSimpleName());

    /**
     * js调用方法的头
     */
    public static final String WEBJSMETHOD_PRIFIX = "javascript:";

    /**
     * Always posts, even when already on the main thread, so the runnable runs after the current
     * call returns.
     */
    public void runOnUIThread(Runnable runnable) {
        AppContextHolder.getInstance().getMainHandler().post(runnable);
    }

    public void runOnUIThreadDelayed(Runnable runnable, long delay) {
        AppContextHolder.getInstance().getMainHandler().postDelayed(runnable, delay);
    }

    String getFailMessage() {
        return AppContext.getAppContext().getString(R.string.webview_data_fail);
    }

    protected void saveBookMarkInfo(BookMarkInfo bookMarkInfo) {
        // A null record is ignored.
        if (bookMarkInfo == null) {
            return;
        }

        // The record is stored under the id of the user currently signed in.
        String userId = AccountUtils.getUserId();

        BookInfoBean bookInfo = new BookInfoBean();
        bookInfo.setUserId(userId);
        bookInfo.setBookAuthorName(bookMarkInfo.getAuthor());
        bookInfo.setBookId(bookMarkInfo.getBookId());
        bookInfo.setExternalId(bookMarkInfo.getExternalId());
        bookInfo.setBookName(bookMarkInfo.getBookName());
        // The book type is stored in its string form.
        bookInfo.setBookType(String.valueOf(bookMarkInfo.getBookType()));
        bookInfo.setBookCoverImgUrl(bookMarkInfo.getBookCoverImgUrl());
        bookInfo.setBookUpdateTime(bookMarkInfo.getUpdateTime());
        bookInfo.setMonthlyPaymentFlag(bookMarkInfo.getMonthlyFlag());
        bookInfo.setBookClass(bookMarkInfo.getBookClass());
        bookInfo.setFormat(bookMarkInfo.getFormat());
        try {
            // Storage failures are caught and logged only at debug level, so callers cannot detect
            // them.
            BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfo);
        } catch (Exception e) {
            LogUtils.debug(TAG, e.getMessage());
        }
    }

    protected String successResult (JSONObject jsonObject){
     // successResult(null) returns {"code":200,"message":"success"}.
     return buildResponse(200,jsonObject,"success");
    }


    // 构造返回给 JS 的结果：{"code":..,"message":..,"data":..}
    public static String buildResponse(int code, JSONObject data, String message) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            // An empty message and a null data object are left out of the output.
            if (!TextUtils.isEmpty(message)) {
                json.put("message", message);
            }
            if (data != null) {
                json.put("data", data);
            }
            return json.toString();
        } catch (JSONException e) {
            // If building fails, the caller gets the 304 response instead.
            return notModifiedResult();
        }
    }

    protected static String notModifiedResult() {
        return "{\"code\":304}";
    }

    // 拼接 javascript: 调用串，参数以单引号包裹
    protected static String buildJsCall(String cmd, String param) {
        StringBuilder js = new StringBuilder();
        js.append(WEBJSMETHOD_PRIFIX).append(cmd).append("(");
        // buildJsCall("cb", "{\"ret\":1}") gives javascript:cb('{"ret":1}'), and an empty param
        // gives javascript:cb(). The param is placed as is between single quotes.
        if (!TextUtils.isEmpty(param)) {
            js.append("'").append(param).append("'");
        }
        js.append(")");
        return js.toString();
    }

    /**
     * Called when the page goes away; implementations null the references that their posted tasks
     * check.
     */
    abstract void release();

}
