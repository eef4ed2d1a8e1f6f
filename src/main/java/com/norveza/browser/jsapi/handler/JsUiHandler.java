/*
 * Handles the show func by running JsUIBusiness.runAppTask with param; other funcs get the base
 * not-supported response.
 */
package com.norveza.browser.jsapi.handler;

import android.app.Activity;

import com.norveza.browser.jsapi.business.JsUIBusiness;
import com.norveza.browser.view.SqBrowserView;

public class JsUiHandler extends JsApiHandler {

    private final JsUIBusiness mJsUIBusiness;

    public JsUiHandler(Activity activity, SqBrowserView webView) {
        super(activity, webView);
        // Uses the base getters rather than the constructor arguments, so an activity that is
        // already finishing reaches JsUIBusiness as null.
        mJsUIBusiness = new JsUIBusiness(getActivity(), getWebView());
    }

    @Override
    public String handleAction(String func, String param, String originParam) {
        String result;

        switch (func) {
            case "show":
                result = mJsUIBusiness.runAppTask(param);
                break;
            default:
                result = super.handleAction(func, param, originParam);
                break;
        }

        return result;
    }

    @Override
    public void onDestroy() {
        mJsUIBusiness.release();
    }
}
