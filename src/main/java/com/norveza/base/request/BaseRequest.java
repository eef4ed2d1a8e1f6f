/*
 * Runs a blocking HTTP request whose answer is decoded by M9Util.getDecodeData and read by Gson
 * into the T the subclass names. execute takes the parameters and URLs from the subclass and
 * form-encodes the parameters once. It then tries each URL through load until one yields decoded
 * JSON. sendResult can pass the result on to a Handler. Subclasses supply getUrls and may override
 * buildRequestParams and getMethod.
 */
package com.norveza.base.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.security.M9Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A request whose M9-encoded JSON answer is read into a T: it tries the URLs in order, with the
 * parameters as a form (POST) or a query (GET), and answers with result code 200 and the T, or
 * with the failure.
 */
public abstract class BaseRequest<T> {

    /**
     * Only METHOD_GET sends a query string; load treats any other value from getMethod as POST.
     */
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    /** The what of the message that sendResult sends; the T stands in its data under "data". */
    public static final int MSG_RESULT = 100;

    protected abstract String[] getUrls();

    protected RequestParams buildRequestParams() {
        return null;
    }

    protected int getMethod() {
        return METHOD_POST;
    }

    /** Runs the request on the calling thread; call it off the main thread. */
    public NetResponse<T> execute() {
        NetResponse<T> response = new NetResponse<T>();
        // -1 marks failure and becomes 200 only after a URL gives JSON that Gson reads, so a null
        // URL list, an empty one and all-failing URLs each return -1.
        response.setResultCode(-1);
        RequestParams params = buildRequestParams();
        String query = params == null ? "" : encode(params.getParams());
        String[] urls = getUrls();
        if (urls == null) {
            return response;
        }
        for (String url : urls) {
            try {
                // A URL whose data decodes to null is skipped without a message; an HTTP error or
                // an I/O or Gson failure is caught below and the next URL is tried.
                String json = M9Util.getDecodeData(load(url, query));
                if (json != null) {
                    T result = new Gson().fromJson(json, resultType());
                    response.setResult(result);
                    response.setResultCode(200);
                    return response;
                }
            } catch (Exception e) {
                response.setMsg(e.toString());
            }
        }
        return response;
    }

    /** Hands the result to the handler: what MSG_RESULT, the result under "data". */
    public void sendResult(Handler handler, T result) {
        Message msg = handler.obtainMessage(MSG_RESULT);
        Bundle data = new Bundle();
        // The cast requires T to implement Serializable; otherwise ClassCastException reaches the
        // caller before anything is sent.
        data.putSerializable("data", (Serializable) result);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    private byte[] load(String url, String query) throws Exception {
        boolean get = getMethod() == METHOD_GET;
        if (get && query.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // POST sends the same encoded string as the form body, in UTF-8.
            if (!get) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200 throws, so execute records it and moves on to the next
            // URL.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            // Runs on success and on every exception, releasing the connection before the next URL
            // is tried.
            conn.disconnect();
        }
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                try {
                    // Keys and values are URL-encoded in UTF-8, and a null value becomes empty:
                    // {q="x y", id=null} gives "q=x+y&id=", in the map's iteration order.
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
        return sb.toString();
    }

    /** The T of the subclass's BaseRequest<T>. */
    private Type resultType() {
        Class<?> c = getClass();
        // Climbs to the class that extends BaseRequest directly, so deeper subclasses still find
        // T. That class must declare BaseRequest<SomeType>: a raw extends makes the cast below
        // throw ClassCastException, which execute catches.
        while (c.getSuperclass() != BaseRequest.class) {
            c = c.getSuperclass();
        }
        return ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
