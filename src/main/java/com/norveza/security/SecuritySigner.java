package com.norveza.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Request signing shared with the back end. A signature is the lower-case hex MD5 of the signed
 * content followed by the secret of its GeneralSignType (or the given app key). For a parameter
 * map the content is the values joined in key order (sorted, or the map's own order when not
 * sorting); null values count as empty.
 */
public final class SecuritySigner {

    private SecuritySigner() {
    }

    public static String sign(Map<String, String> params, GeneralSignType type) {
        return sign(params, true, type);
    }

    public static String sign(Map<String, String> params, boolean needSort, GeneralSignType type) {
        return md5(joinValues(params, needSort) + type.getKey());
    }

    public static String sign(GeneralSignType type, Map<String, String> params) {
        return sign(params, true, type);
    }

    public static String sign(GeneralSignType type, String content) {
        return md5((content == null ? "" : content) + type.getKey());
    }

    public static String sign(String content, GeneralSignType type) {
        return sign(type, content);
    }

    /** Signs the sorted values with an app key instead of a sign type. */
    public static String sign(Map<String, String> params, String appKey) {
        return md5(joinValues(params, true) + appKey);
    }

    public static String generateSign(Map<String, String> params, GeneralSignType type) {
        return sign(params, true, type);
    }

    public static String generateSign(GeneralSignType type, Map<String, String> params) {
        return sign(params, true, type);
    }

    public static String signParams(GeneralSignType type, Map<String, String> params) {
        return sign(params, true, type);
    }

    /** Signature of values that are already M9-encoded: the sorted values and the book key. */
    public static String m9Sign(Map<String, String> params) {
        return sign(params, true, GeneralSignType.APPEND_BOOK_KEY_TYPE);
    }

    public static String generateRewardSign(Map<String, String> params, String secret) {
        return sign(params, secret);
    }

    public static String generateAppSignParams(Map<String, String> params) {
        return getSignParams(params);
    }

    /** The signed keys, sorted and joined by commas, so that the back end can rebuild the content. */
    public static String getSignParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (String key : sortedKeys(params)) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(key);
        }
        return sb.toString();
    }

    private static List<String> sortedKeys(Map<String, String> params) {
        List<String> keys = new ArrayList<String>();
        if (params != null) {
            keys.addAll(params.keySet());
        }
        Collections.sort(keys);
        return keys;
    }

    private static String joinValues(Map<String, String> params, boolean needSort) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        List<String> keys = needSort ? sortedKeys(params) : new ArrayList<String>(params.keySet());
        for (String key : keys) {
            String value = params.get(key);
            sb.append(value == null ? "" : value);
        }
        return sb.toString();
    }

    static String md5(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(content.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
