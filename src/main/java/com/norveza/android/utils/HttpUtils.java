package com.norveza.android.utils;

import com.norveza.base.statistics.log.NetErrorStatistics;

import java.util.Map;

/**
 * Helpers for plain HTTP calls: query URLs and the error code/message of a failed call.
 */
public class HttpUtils {

    /** The URL with the params appended to its query (encoded). */
    public static String buildUrl(String url, Map<String, String> params) {
        return UrlUtils.appendParams(url, params);
    }

    /** The app's net error code for the failure (see NetErrorStatistics.getErrorCode). */
    public static int getErrorCode(Throwable error) {
        return NetErrorStatistics.getErrorCode(error);
    }

    public static String getErrorMessage(Throwable error) {
        if (error == null) {
            return "";
        }
        return error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
    }
}
