/*
 * Routes JavaScript service calls by name to handler objects and keeps one handler per name for
 * this dispatcher's lifetime. A static table ties each accepted service name to a handler class;
 * exec asks getService for the handler, which builds it by reflection from the activity and
 * browser view stored by attachContext and then caches it. Handlers get their context only when
 * built, so attachContext must come before the first call for a service. onDestroy passes the
 * teardown on to every cached handler and drops the stored context.
 */
package com.norveza.browser.jsapi;

import android.app.Activity;

import com.norveza.browser.BrowserState;
import com.norveza.browser.jsapi.business.JsApiBase;
import com.norveza.browser.jsapi.handler.JsApiHandler;
import com.norveza.browser.jsapi.handler.JsCalendarHandler;
import com.norveza.browser.jsapi.handler.JsImageHandler;
import com.norveza.browser.jsapi.handler.JsNavigationHandler;
import com.norveza.browser.jsapi.handler.JsShareHandler;
import com.norveza.browser.jsapi.handler.JsTicketHandler;
import com.norveza.browser.jsapi.handler.JsUiHandler;
import com.norveza.browser.jsapi.handler.JsUserInfoHandler;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.y4.audio.OpenBookJsApi;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class JsServiceDispatcher implements AppContext {
    /**
     * Fixed when the class loads; only these names can ever resolve to a handler.
     */
    private static HashMap<String, Class> serviceClasses;
    /**
     * Filled lazily by getService; guarded by this object's lock.
     */
    private HashMap<String, JsApiHandler> serviceInstances;
    private Activity mActivity;
    private SqBrowserView mBrowserView;
    private BrowserState mBrowserState;

    static {
        serviceClasses = new HashMap<>();
        serviceClasses.put("actionBar", JsUiHandler.class);
        serviceClasses.put("skin", com.norveza.skin.jsapi.SkinJsApi.class);
        serviceClasses.put("share", JsShareHandler.class);
        serviceClasses.put("navigation", JsNavigationHandler.class);
        serviceClasses.put("audio", OpenBookJsApi.class);
        serviceClasses.put("book", JsTicketHandler.class);
        serviceClasses.put("bookstore", JsImageHandler.class);
        serviceClasses.put("ui", JsCalendarHandler.class);
        serviceClasses.put("user", JsUserInfoHandler.class);
    }

    public JsServiceDispatcher() {
        this.serviceInstances = new HashMap();
    }

    public void attachContext(Activity activity, SqBrowserView browserView, BrowserState browserState) {
        mActivity = activity;
        mBrowserView = browserView;
        mBrowserState = browserState;
    }

    @Override
    public String exec(String service, String action, String cellback, String args) {
        // An unknown name, or a handler that could not be built, gives null, and the caller then
        // gets a 301 response.
        JsApiHandler handler = this.getService(service);
        return handler != null ? handler.handleAction(action, args, cellback) : JsApiBase.buildResponse(301, null, "service is not support");
    }

    public synchronized void onDestroy() {
        for (JsApiHandler service : this.serviceInstances.values()) {
            service.onDestroy();
        }
        mBrowserView = null;
        mBrowserState = null;
        mActivity = null;
    }

    // 按服务名懒加载处理类实例并缓存
    private synchronized JsApiHandler getService(String service) {
        // A failed build is not cached, so a later call for the same name tries again.
        JsApiHandler result = this.serviceInstances.get(service);
        if (result == null) {
            Class serviceClass = serviceClasses.get(service);
            try {
                // Each registered class needs a public constructor taking (Activity,
                // SqBrowserView). An unregistered name gives a null class. Any exception from
                // looking up or invoking the constructor is printed and leaves result null.
                Constructor ctor = serviceClass.getConstructor(Activity.class, SqBrowserView.class);
                result = (JsApiHandler) ctor.newInstance(mActivity, mBrowserView);
                result.setBrowserState(mBrowserState);
                this.serviceInstances.put(service, result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }
}
