package com.norveza.browser.jsapi;

/**
 * Bridge calls with which a page controls the browser's bar and its own display.
 */
public interface ActionBarState {
    String onCallAppWebTopHeight(String callback);

    int controlAppPageActive(String args);

    String getViewport(String callBack);

    String getAppChangeTitleSize(String args);

    String callAppChangeTitleBackground(String params);

    int showAppMessage(String json);
}
