package com.norveza.base.common.utils;

import org.json.JSONObject;

/**
 * Reads values of a JSON object that may lack them.
 */
public class JsonUtil {

    /** The key's value as text, or "" when the object or the key is missing. */
    public static String getString(JSONObject object, String key) {
        if (object == null || key == null || !object.has(key) || object.isNull(key)) {
            return "";
        }
        return object.optString(key, "");
    }
}
