package com.norveza.common.utils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Reads and writes the JSON that the web pages and the requests exchange, with "" in place of
 * missing values.
 */
public class JsonUtils {

    /** The key's value as text, or "" when the object or the key is missing. */
    public static String getString(JSONObject object, String key) {
        if (object == null || key == null || object.isNull(key)) {
            return "";
        }
        return object.optString(key, "");
    }

    public static String optString(JSONObject object, String key) {
        return getString(object, key);
    }

    public static String getStringValue(JSONObject object, String key) {
        return getString(object, key);
    }

    public static String safeValue(String value) {
        return value == null ? "" : value;
    }

    public static String wrap(String value) {
        return safeValue(value);
    }

    public static String convertBookId(String bookId) {
        return safeValue(bookId).trim();
    }

    /** The content URL-encoded (UTF-8), so that any character survives the page's decoding. */
    public static String encodeContent(String content) {
        try {
            return URLEncoder.encode(safeValue(content), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static JSONArray listToJson(List<String> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (String item : list) {
                array.put(item);
            }
        }
        return array;
    }

    public static String toJson(Object value) {
        return new Gson().toJson(value);
    }
}
