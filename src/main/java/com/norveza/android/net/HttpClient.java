package com.norveza.android.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Blocking HTTP client: each call runs on the caller's thread and reaches the callback before it
 * returns. The URLs are tried in turn until one answers with a 2xx status.
 */
public class HttpClient {

    static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int TIMEOUT_MS = 15000;
    private static final HttpClient INSTANCE = new HttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void post(String url, RequestParams params, HttpCallback callback) {
        execute(new String[]{url}, params, true, callback);
    }

    public void post(String[] urls, RequestParams params, HttpCallback callback) {
        execute(urls, params, true, callback);
    }

    public void get(String[] urls, RequestParams params, HttpCallback callback) {
        execute(urls, params, false, callback);
    }

    /** POST unless the params ask for GET. */
    public void request(String[] urls, RequestParams params, HttpCallback callback) {
        execute(urls, params, params == null || params.isPost(), callback);
    }

    public void requestBytes(String[] urls, RequestParams params, HttpCallback callback) {
        request(urls, params, callback);
    }

    public void requestString(String[] urls, RequestParams params, HttpCallback callback) {
        request(urls, params, callback);
    }

    public void send(String[] urls, RequestParams params, HttpCallback callback) {
        request(urls, params, callback);
    }

    public void sendRequest(String[] urls, RequestParams params, HttpCallback callback) {
        request(urls, params, callback);
    }

    public void sendServerRequest(String[] urls, RequestParams params, HttpCallback callback) {
        request(urls, params, callback);
    }

    void execute(String[] urls, RequestParams params, boolean post, HttpCallback callback) {
        if (params == null) {
            params = new RequestParams();
        }
        Exception failure = new IOException("no url");
        if (urls != null) {
            for (String url : urls) {
                if (url == null || url.length() == 0) {
                    continue;
                }
                try {
                    byte[] body = call(url, params, post);
                    if (callback != null) {
                        callback.onResponse(HttpURLConnection.HTTP_OK, body);
                    }
                    return;
                } catch (IOException e) {
                    failure = e;
                }
            }
        }
        if (callback != null) {
            callback.onFailure(failure);
        }
    }

    /** Fetches one URL; a status outside 2xx is an IOException. */
    static byte[] call(String url, RequestParams params, boolean post) throws IOException {
        String query = params.getEncodedParams();
        if (!post && query.length() > 0) {
            url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            for (Map.Entry<String, String> e : params.getHeaders().entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (params.isCompressEnabled()) {
                conn.setRequestProperty("Accept-Encoding", "gzip");
            }
            if (post) {
                byte[] form = query.getBytes(UTF_8);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form);
                out.close();
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = conn.getInputStream();
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
