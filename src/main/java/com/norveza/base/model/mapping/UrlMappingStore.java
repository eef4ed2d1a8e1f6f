package com.norveza.base.model.mapping;

import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.base.model.store.AccountStore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The developer's web URL mappings: each web root of the app and the URL it is mapped to, kept in
 * the preference file "url_mapping". An unmapped root maps to itself.
 */
public class UrlMappingStore {

    private static final String PREF_FILE_NAME = "url_mapping";

    public static Map<String, String> getUrlMappings() {
        Map<String, String> mappings = new LinkedHashMap<String, String>();
        for (String origin : AccountStore.getInstance().getServerAddresses("web")) {
            mappings.put(origin, PreferenceHelper.getString(PREF_FILE_NAME, origin, origin));
        }
        return mappings;
    }

    public static void saveUrlMapping(String originUrl, String mappedUrl) {
        PreferenceHelper.putString(PREF_FILE_NAME, originUrl, mappedUrl);
    }
}
