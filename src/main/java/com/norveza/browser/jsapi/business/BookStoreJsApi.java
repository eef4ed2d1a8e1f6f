/*
 * Serves bookstore pages with three calls: set the store colour, ask the store to locate a tab and
 * send the result back through a JavaScript callback, and register screen areas that the book-city
 * page should intercept. Results return either at once as a JSON string from successResult or, for
 * the tab query, later on the main thread by loading a javascript: URL into the browser view. The
 * book-city state is kept only when the BrowserState passed in is a BookCityBrowserState, so
 * intercept areas from other pages are dropped.
 */
package com.norveza.browser.jsapi.business;

import android.text.TextUtils;

import com.norveza.activity.home.BookCityStateBase;
import com.norveza.app.NorvezaApplication;
import com.norveza.android.AndroidConfig;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bookstore.BookStoreHelper;
import com.norveza.browser.BrowserState;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.android.utils.DisplayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookStoreJsApi extends JsApiBase {
    /**
     * Null when the page is not a book-city page; setInterceptRects then records nothing.
     */
    private  BookCityStateBase.BookCityBrowserState bookCityState;
    private SqBrowserView mBrowserView;

    public BookStoreJsApi(SqBrowserView webView,BrowserState browserState) {
        this.mBrowserView = webView;
        if (browserState instanceof BookCityStateBase.BookCityBrowserState) {
            this.bookCityState = (BookCityStateBase.BookCityBrowserState) browserState;
        }
    }

    /**
     * 设置书库的颜色
     * {"color":"ffffff"}
     */
    public  String setBookStoreColor(String data, String callback) {
        try {
            JSONObject object = new JSONObject(data);
            String color = object.optString("color");
            // The colour passes through as given, for example "ffffff"; malformed JSON is logged
            // and still reported as success.
            BookStoreHelper.setColor(color);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return successResult(null);
    }

    /**
     * 查询书库定位到某项tab数据
     * {"data":"0","type":"3"}
     */
    public String queryBookStoreData(String data, final String callback) {
        // Parsing happens inside the posted task, so the immediate return is an empty string
        // whatever the input.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    object = new JSONObject(data);
                    String data = object.optString("data");
                    String type = object.optString("type");
                    // Both values must be integer strings: {"data":"0","type":"3"} queries with
                    // (0, 3). Anything else throws NumberFormatException, and no callback is sent.
                    int res = BookStoreHelper.queryData(Integer.valueOf(data), Integer.valueOf(type));
                    // With result 1 the page receives javascript:cb('{"ret":1}').
                    String js = JsApiBase.buildJsCall(callback, buildRetJson(res));
                    if (mBrowserView != null) {
                        mBrowserView.loadUrl(js, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        return "";
    }

    /**
     * 上报拦截区域
     * {"rect":[]}
     */
    public String  setInterceptRects(String param, String callback) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("rect");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject rectJson = jsonArray.getJSONObject(i);
                        // Fields arrive as strings. An entry missing top, left or height makes
                        // Float.valueOf throw, which ends the loop and leaves later entries
                        // unregistered, yet success is still returned.
                        float top = Float.valueOf(rectJson.optString("top"));
                        // Values are rounded up: top 10.2 and height 50.5 give y = 11 and a bottom
                        // edge of 11 + 51 = 62.
                        int y = (int) Math.ceil(top);
                        float left = Float.valueOf(rectJson.optString("left"));
                        int x = (int) Math.ceil(left);
                        float height = Float.valueOf(rectJson.optString("height"));
                        int bottom = (int) Math.ceil(height);
                        String id = rectJson.optString("id");
                        if (AndroidConfig.DEBUG) {
                            LogUtils.debug(TAG, "webview set rect: x" + x + "  y:"
                                    + y + "height:" + bottom);
                        }
                        if (bookCityState != null && !TextUtils.isEmpty(id)) {
                            // The right edge is always the full screen width, so each area runs
                            // from its left offset to the right side of the screen.
                            int right = DisplayUtils.getScreenWidth(NorvezaApplication.getContext());
                            bookCityState.setInterceptRect(id, x, y,
                                    right, y + bottom);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return successResult(null);
    }

    /**
     * Wraps the query result as {"ret":res}; returns an empty string if building the JSON fails.
     */
    private String buildRetJson(int res) {
        String content = "";
        try {
            JSONObject object = new JSONObject();
            object.put("ret", res);
            content = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

    @Override
    public void release() {
        // Only the view is cleared; a query already posted then skips loading its callback.
        mBrowserView = null;
    }
}
