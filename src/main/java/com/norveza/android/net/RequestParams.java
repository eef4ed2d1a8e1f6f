/*
 * Collects a request's fields and headers in two maps, along with flags that the senders and the
 * models set. HttpClient reads the fields, the headers, the compress flag and the POST flag.
 * Several setters write the same flag under different names. A new instance sends by POST with
 * common parameters on, while compress, sign and cache start off.
 */
package com.norveza.android.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The form fields and headers of one {@link HttpClient} request, with the caller's flags. The
 * fields go out URL-encoded as the body of a POST, or as the query of a GET.
 */
public class RequestParams {

    /**
     * Fields by name: a later put of the same key replaces the earlier value, and null values are
     * kept.
     */
    private final HashMap<String, String> mParams = new HashMap<String, String>();
    /**
     * addHeaders can store null keys or values here; HttpClient skips such entries when it sends.
     */
    private final HashMap<String, String> mHeaders = new HashMap<String, String>();
    private boolean mEncrypt;
    private boolean mSigned;
    private boolean mCache;
    /**
     * Only addCommonParams reads this; put and putAll add fields whatever its value.
     */
    private boolean mCommonParamsEnabled = true;
    private boolean mCompressEnabled;
    /**
     * Read by HttpClient.request and by send with a ResponseCallback, and there only when at least
     * one field exists; post() and get() ignore it.
     */
    private boolean mPost = true;

    public RequestParams() {
    }

    /** @param encrypt whether the caller asks for the encrypted form of the request */
    public RequestParams(boolean encrypt) {
        mEncrypt = encrypt;
    }

    public void put(String key, String value) {
        // A null key is dropped without notice; a null value is stored and encoded as "key=".
        if (key != null) {
            mParams.put(key, value);
        }
    }

    public void add(String key, String value) {
        put(key, value);
    }

    public void addParam(String key, String value) {
        put(key, value);
    }

    public void putAll(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                put(e.getKey(), e.getValue());
            }
        }
    }

    public void addAll(Map<String, String> params) {
        putAll(params);
    }

    public void addParams(Map<String, String> params) {
        putAll(params);
    }

    /** Adds the common parameters, unless the caller turned them off. */
    public void addCommonParams(Map<String, String> params) {
        if (mCommonParamsEnabled) {
            putAll(params);
        }
    }

    public void addHeaders(Map<String, String> headers) {
        if (headers != null) {
            mHeaders.putAll(headers);
        }
    }

    /**
     * Returns the map itself, so a caller's changes show up in the request.
     */
    public HashMap<String, String> getParams() {
        return mParams;
    }

    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }

    /** The fields as "k1=v1&k2=v2", URL-encoded in UTF-8. */
    public String getEncodedParams() {
        StringBuilder sb = new StringBuilder();
        try {
            // Order follows HashMap iteration, not insertion; for example {"q":"a b","n":null}
            // gives "q=a+b&n=" or "n=&q=a+b".
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
                if (e.getValue() != null) {
                    sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this only turns the checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public String getParamString() {
        return getEncodedParams();
    }

    public String getParamsString() {
        return getEncodedParams();
    }

    public String toParamString() {
        return getEncodedParams();
    }

    public void setEncrypt(boolean encrypt) {
        mEncrypt = encrypt;
    }

    public void setEncrypted(boolean encrypt) {
        mEncrypt = encrypt;
    }

    public void setSecure(boolean encrypt) {
        mEncrypt = encrypt;
    }

    public void setEncode(boolean encrypt) {
        mEncrypt = encrypt;
    }

    public void setSigned(boolean signed) {
        mSigned = signed;
    }

    public void setSignEnabled(boolean signed) {
        mSigned = signed;
    }

    public void setCache(boolean cache) {
        mCache = cache;
    }

    public void setNeedCache(boolean cache) {
        mCache = cache;
    }

    /**
     * Inverted: setNoCache(true) turns the cache flag off.
     */
    public void setNoCache(boolean noCache) {
        mCache = !noCache;
    }

    public void setCommonParamsEnabled(boolean enabled) {
        mCommonParamsEnabled = enabled;
    }

    /** Asks for a gzip-compressed answer. */
    public void setCompressEnabled(boolean enabled) {
        // Read only by the HttpURLConnection path; send with a ResponseCallback does not look at
        // it.
        mCompressEnabled = enabled;
    }

    public boolean isCompressEnabled() {
        return mCompressEnabled;
    }

    public boolean isPost() {
        return mPost;
    }

    public void setPost(boolean post) {
        mPost = post;
    }

    public void setTimestamp(String timestamp) {
        // Stored as an ordinary field named "timestamp", replacing any earlier one.
        put("timestamp", timestamp);
    }
}
