package com.norveza.browser.jsapi;

/**
 * Bridge calls about the app's look that a page reads: its settings and configuration.
 */
public interface SkinThemeable {
    String getSettingParams(String json);

    String getAppConfigVersion(String callback);
}
