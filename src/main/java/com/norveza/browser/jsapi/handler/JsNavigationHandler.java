/*
 * Handles the navigation func by passing only param to
 * JsOpenPageBusiness.openAppActivityWithResult, so originParam is not forwarded for this func;
 * unknown funcs get the base not-supported response.
 */
package com.norveza.browser.jsapi.handler;

import android.app.Activity;

import com.norveza.browser.jsapi.business.JsOpenPageBusiness;
import com.norveza.browser.view.SqBrowserView;

public class JsNavigationHandler extends JsApiHandler {

    private static final String TAG = "NavigationService";

    private final JsOpenPageBusiness mJsOpenPageBusiness;

    public JsNavigationHandler(Activity activity, SqBrowserView webView) {
        super(activity, webView);
        mJsOpenPageBusiness = new JsOpenPageBusiness(activity, webView);
    }

    @Override
    public String handleAction(String func, String param, String originParam) {
        String result;

        switch (func) {
            case "navigation":
                result = mJsOpenPageBusiness.openAppActivityWithResult(param);
                break;

            default:
                result = super.handleAction(func, param, originParam);
                break;
        }

        return result;
    }

    @Override
    public void onDestroy() {
        // Releasing the business object is the only cleanup; it is created once in the constructor
        // and is final.
        mJsOpenPageBusiness.release();
    }
}
