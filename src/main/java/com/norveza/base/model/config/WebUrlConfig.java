package com.norveza.base.model.config;

import com.norveza.android.utils.preference.PreferenceHelper;

/**
 * The developer switch that turns on web URL conversion (the mappings of
 * {@link com.norveza.base.model.mapping.UrlMappingStore}).
 */
public class WebUrlConfig {

    private static final String PREF_FILE_NAME = "web_url_config";
    private static final String KEY_ENABLED = "web_url_change_enabled";

    public static boolean isWebUrlChangeEnabled() {
        return PreferenceHelper.getBoolean(PREF_FILE_NAME, KEY_ENABLED, false);
    }

    public static void setWebUrlChangeEnabled(boolean enabled) {
        PreferenceHelper.putBoolean(PREF_FILE_NAME, KEY_ENABLED, enabled);
    }
}
