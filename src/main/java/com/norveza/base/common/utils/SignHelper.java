/*
 * Wraps SecuritySigner for request signing. The sign overloads pass a parameter map or a string
 * together with a GeneralSignType, and the overloads that take no type use DEFAULT_TYPE. Callers
 * build parameters with getSignParams or addCommonParams, may M9-encode them in place with
 * encodeParams, and then sign them. Every logging hook goes through one private log. The
 * encryption switch is a static flag that starts true and is read by both isEncryptEnabled and
 * isEnabled.
 */
package com.norveza.base.common.utils;

import android.util.Log;

import com.norveza.base.common.CommonParams;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;
import com.norveza.security.SecuritySigner;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs request parameters with {@link SecuritySigner}, encodes values for the transfer and logs
 * what was signed around each signature. The int argument of the sign calls is the signature's
 * version; the back end knows version 1 only.
 */
public class SignHelper {

    private static final String TAG = "SignHelper";

    /** The kind used by callers that name none (writer's and reward requests). */
    private static final GeneralSignType DEFAULT_TYPE = GeneralSignType.APPEND_WRITER_KEY_TYPE;

    /**
     * Shared by isEncryptEnabled and isEnabled, so those two always return the same value.
     */
    private static boolean sEncryptEnabled = true;

    public static boolean isEncryptEnabled() {
        return sEncryptEnabled;
    }

    public static void setEncryptEnabled(boolean enabled) {
        sEncryptEnabled = enabled;
    }

    /** Whether requests encrypt their content. */
    public static boolean isEnabled() {
        return sEncryptEnabled;
    }

    public static String sign(Map<String, String> params, GeneralSignType type, int version) {
        return SecuritySigner.sign(params, type);
    }

    public static String sign(String content, GeneralSignType type, int version) {
        return SecuritySigner.sign(content, type);
    }

    public static String signWithType(Map<String, String> params, GeneralSignType type, int version) {
        return sign(params, type, version);
    }

    /**
     * Same as the three-argument sign with DEFAULT_TYPE; buildSign and getSign below do exactly
     * the same.
     */
    public static String sign(Map<String, String> params, int version) {
        return sign(params, DEFAULT_TYPE, version);
    }

    public static String buildSign(Map<String, String> params, int version) {
        return sign(params, DEFAULT_TYPE, version);
    }

    public static String getSign(Map<String, String> params, int version) {
        return sign(params, DEFAULT_TYPE, version);
    }

    /**
     * Passes needSort through to SecuritySigner's three-argument sign; every other map overload
     * here uses its two-argument form.
     */
    public static String generateSign(Map<String, String> params, boolean needSort, GeneralSignType type) {
        return SecuritySigner.sign(params, needSort, type);
    }

    /** The seconds of the current time, as the requests carry them. */
    public static String getTimestamp() {
        // Integer division drops the milliseconds: 1234567890987 ms gives "1234567890".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** The headers of a signed request: the common parameters and the time. */
    public static HashMap<String, String> getSignParams() {
        HashMap<String, String> headers = CommonParams.getCommonHeaders();
        // Adds "timestamp" to the map CommonParams returns and gives back that same map, replacing
        // any "timestamp" it already held.
        headers.put("timestamp", getTimestamp());
        return headers;
    }

    public static void addCommonParams(Map<String, String> params) {
        // Copies the common parameters into the caller's map; keys that are already present take
        // the common value.
        params.putAll(CommonParams.getCommonParams());
    }

    /** M9-encodes every value in place, for the transfer. */
    public static void encodeParams(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is encoded as an empty string, so afterwards every value is M9Util's
            // output; setValue changes the map during iteration without adding or removing keys.
            entry.setValue(M9Util.m9Encode(entry.getValue() == null ? "" : entry.getValue()));
        }
    }

    public static void beforeSign(Map<String, String> params) {
        log("before sign", params);
    }

    public static void afterSign(Map<String, String> params) {
        log("after sign", params);
    }

    public static void prepare(Map<String, String> params) {
        log("prepare", params);
    }

    public static void prepareSignParams(Map<String, String> params) {
        // prepareSignParams, processParams, checkParams and checkSign only log under the label
        // "signed"; none of them inspects or changes the parameters.
        log("signed", params);
    }

    public static void processParams(Map<String, String> params) {
        log("signed", params);
    }

    public static void logParams(Map<String, String> params) {
        log("params", params);
    }

    public static void checkParams(Map<String, String> params) {
        log("signed", params);
    }

    public static void checkSign(Map<String, String> params) {
        log("signed", params);
    }

    public static void checkM9Sign(Map<String, String> params, String m9Sign) {
        // The label carries m9Sign, so the line reads "m9 sign <value>: {params}".
        log("m9 sign " + m9Sign, params);
    }

    public static void checkParams(String params) {
        log("signed", params);
    }

    public static void checkSign(String params) {
        log("signed", params);
    }

    public static void beginSigning(String params) {
        log("before sign", params);
    }

    public static void endSigning(String params) {
        log("after sign", params);
    }

    public static void logRequest(String params) {
        log("request", params);
    }

    public static void printParams(String params) {
        log("params", params);
    }

    private static void log(String what, Object params) {
        // Lines are built and written only when the tag is loggable at DEBUG, which Android's
        // default INFO level is not; a null params prints as "null".
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, what + ": " + params);
        }
    }
}
