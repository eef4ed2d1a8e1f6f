/*
 * Maps a JS func and its params to a result string; onDestroy cleans up.
 */
package com.norveza.browser.jsapi.handler;

interface JsHandler {

    String handleAction(String func, String param, String originParam);

    void onDestroy();
}
