/*
 * Handles the share func by passing param alone to JsCommonBusiness.shareToPlatform and returning
 * its result string; other funcs fall back to the base not-supported response.
 */
package com.norveza.browser.jsapi.handler;

import android.app.Activity;

import com.norveza.browser.jsapi.business.JsCommonBusiness;
import com.norveza.browser.view.SqBrowserView;

public class JsShareHandler extends JsApiHandler {

    private final JsCommonBusiness mJsCommonBusiness;

    public JsShareHandler(Activity activity, SqBrowserView webView) {
        super(activity, webView);
        mJsCommonBusiness = new JsCommonBusiness(activity, webView);
    }

    @Override
    public String handleAction(String func, String param, String originParam) {

        String result;

        switch (func) {
            case "share":
                result = mJsCommonBusiness.shareToPlatform(param);
                break;

            default:
                result = super.handleAction(func, param, originParam);
                break;
        }

        return result;
    }

    @Override
    public void onDestroy() {
        // Releases the JsCommonBusiness created in the constructor; the base class holds only weak
        // references.
        mJsCommonBusiness.release();
    }
}
