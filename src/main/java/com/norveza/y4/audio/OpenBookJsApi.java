/*
 * Handles calls from web pages shown in a SqBrowserView. The openBook action passes its raw
 * argument string to JsOpenPageBusiness.openReaderPage and returns that result. Every other action
 * falls back to the base JsApiHandler.
 */
package com.norveza.y4.audio;

import android.app.Activity;

import com.norveza.browser.jsapi.business.JsOpenPageBusiness;
import com.norveza.browser.jsapi.handler.JsApiHandler;
import com.norveza.browser.view.SqBrowserView;

public class OpenBookJsApi extends JsApiHandler {

    private static final String OPEN_BOOK_ACTION = "openBook";

    private final JsOpenPageBusiness mJsOpenPageBusiness;

    public OpenBookJsApi(Activity activity, SqBrowserView webViewClient) {
        super(activity, webViewClient);
        mJsOpenPageBusiness = new JsOpenPageBusiness(activity, webViewClient);
    }

    @Override
    public String handleAction(String action, String args, String callback) {
        String result;
        switch (action) {
            case OPEN_BOOK_ACTION:
                result = mJsOpenPageBusiness.openReaderPage(args);
                break;
            default:
                result = super.handleAction(action, args, callback);
                break;
        }

        return result;
    }

    @Override
    public void onDestroy() {
        // Releases the JsOpenPageBusiness created in the constructor.
        mJsOpenPageBusiness.release();
    }
}
