/*
 * Routes curimgclor, verify and interceptrect to a BookStoreJsApi and sends every other func to
 * the base response. The business object is created only in setBrowserState, from the view kept
 * here and the browser state just stored, so setBrowserState must run before handleAction or
 * onDestroy.
 */
package com.norveza.browser.jsapi.handler;

import android.app.Activity;

import com.norveza.browser.BrowserState;
import com.norveza.browser.jsapi.business.BookStoreJsApi;
import com.norveza.browser.view.SqBrowserView;

public class JsImageHandler extends JsApiHandler {

    /**
     * Strong reference to the view, unlike the weak one in the base class; it is the view that
     * onDestroy destroys.
     */
    private SqBrowserView mSqBrowserView;

    private BookStoreJsApi imageBusiness;

    public JsImageHandler(Activity activity, SqBrowserView webView) {
        super(activity, webView);
        mSqBrowserView = webView;
    }

    @Override
    public void setBrowserState(BrowserState browserState) {
        super.setBrowserState(browserState);
        imageBusiness = new BookStoreJsApi(mSqBrowserView, getBrowserState());
    }

    @Override
    public String handleAction(String func, String param, String originParam) {
        String result;

        switch (func) {
            case "curimgclor":
                result = imageBusiness.setBookStoreColor(param, originParam);
                break;
            case "verify":
                result = imageBusiness.queryBookStoreData(param, originParam);
                break;
            case "interceptrect":
                result = imageBusiness.setInterceptRects(param, originParam);
                break;

            default:
                result = super.handleAction(func, param, originParam);
                break;
        }

        return result;
    }

    @Override
    public void onDestroy() {
        // Destroys the web view itself before releasing the business object.
        mSqBrowserView.destroy();
        imageBusiness.release();
    }
}
