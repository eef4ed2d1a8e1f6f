package com.norveza.skin.jsapi;

import android.app.Activity;

import com.norveza.browser.jsapi.business.JsUIBusiness;
import com.norveza.browser.jsapi.handler.JsApiHandler;
import com.norveza.browser.view.SqBrowserView;

/**
 * The "skin" service of the page bridge: the skin store page's downloads, its download button
 * and the skins' states, run by the browser's UI business.
 */
public class SkinJsApi extends JsApiHandler {

    private final JsUIBusiness mJsUIBusiness;

    public SkinJsApi(Activity activity, SqBrowserView webView) {
        super(activity, webView);
        mJsUIBusiness = new JsUIBusiness(activity, webView);
    }

    @Override
    public String handleAction(String func, String param, String originParam) {
        switch (func) {
            case "downloadSkin":
                return mJsUIBusiness.downloadSkin(param);
            case "storeSkinInfo":
                return mJsUIBusiness.storeSkinInfo(param);
            case "getCurrentSkinInfo":
                return mJsUIBusiness.getCurrentSkinInfo(param);
            case "getSkinStates":
                return mJsUIBusiness.getSkinStates(param);
            default:
                return super.handleAction(func, param, originParam);
        }
    }

    @Override
    public void onDestroy() {
        mJsUIBusiness.release();
    }
}
