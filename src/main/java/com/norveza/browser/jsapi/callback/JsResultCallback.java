/*
 * Callback that hands back a single string result through onResult.
 */
package com.norveza.browser.jsapi.callback;

public interface JsResultCallback {
    void onResult(String result);
}
