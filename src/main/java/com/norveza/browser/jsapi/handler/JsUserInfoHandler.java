/*
 * Handles the saveTicketInfo func by passing param to JsUserInfoBusiness.updateMonthTicket and
 * returning its result; originParam is dropped here, and other funcs get the base not-supported
 * response.
 */
package com.norveza.browser.jsapi.handler;

import android.app.Activity;

import com.norveza.browser.jsapi.business.JsUserInfoBusiness;
import com.norveza.browser.view.SqBrowserView;

public class JsUserInfoHandler extends JsApiHandler {

    private final JsUserInfoBusiness mJsUserInfoBusiness;

    public JsUserInfoHandler(Activity activity, SqBrowserView webView) {
        super(activity, webView);
        mJsUserInfoBusiness = new JsUserInfoBusiness(activity, webView);
    }

    @Override
    public String handleAction(String func, String param, String originParam) {
        String result;

        switch (func) {
            case "saveTicketInfo":
                result = mJsUserInfoBusiness.updateMonthTicket(param);
                break;
            default:
                result = super.handleAction(func, param, originParam);
                break;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Releases the JsUserInfoBusiness built in the constructor, the only resource this handler
        // owns.
        mJsUserInfoBusiness.release();
    }
}
