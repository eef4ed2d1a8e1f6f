/*
 * Sends form requests and hands the result to a callback. The HttpCallback path uses
 * HttpURLConnection and passes the body bytes, while send with a ResponseCallback uses OkHttp and
 * passes the open response. The public methods differ only in how they pick POST or GET: post and
 * get fix it, and the others ask isPost. execute calls call once per URL until one returns a body;
 * failures are kept, and only the last reaches the callback.
 */
package com.norveza.android.net;

import com.norveza.android.http.ResponseCallback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * Blocking HTTP client: each call runs on the caller's thread and reaches the callback before it
 * returns. The URLs are tried in turn until one answers with a 2xx status.
 */
public class HttpClient {

    static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Serves as both the connect and the read timeout on both paths, so each URL can wait 15
     * seconds to connect and again on each read before it fails.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final HttpClient INSTANCE = new HttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * Always POST, even with no fields, in which case the body is empty.
     */
    public void post(String url, RequestParams params, HttpCallback callback) {
        execute(new String[]{url}, params, true, callback);
    }

    public void post(String[] urls, RequestParams params, HttpCallback callback) {
        execute(urls, params, true, callback);
    }

    public void get(String[] urls, RequestParams params, HttpCallback callback) {
        execute(urls, params, false, callback);
    }

    /** POST when there are fields to send, unless the params ask for GET. */
    public void request(String[] urls, RequestParams params, HttpCallback callback) {
        // A null params, or one with no fields, goes out as GET even when its POST flag is set.
        execute(urls, params, isPost(params), callback);
    }

    /** Opens purchase links (the Migu "buy by link" form): the answer only tells success. */
    public void buy(String[] purchaseUrls, RequestParams params, HttpCallback callback) {
        request(purchaseUrls, params, callback);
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

    /**
     * Hands the open response to the callback, for answers read as a stream (downloads); the
     * callback reads and closes the body.
     */
    public void send(String[] urls, RequestParams params, ResponseCallback callback) {
        // An empty params lets the loop below read no fields and no headers instead of failing on
        // null.
        if (params == null) {
            params = new RequestParams();
        }
        // A new OkHttp client is built for each call, carrying the same timeouts as the
        // HttpURLConnection path.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        client.setReadTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        Request request = null;
        // Stays the failure when urls is null or holds only null or empty strings; request then
        // stays null as well.
        IOException failure = new IOException("no url");
        for (String url : urls == null ? new String[0] : urls) {
            if (url == null || url.length() == 0) {
                continue;
            }
            String query = params.getEncodedParams();
            Request.Builder builder = new Request.Builder();
            if (isPost(params)) {
                builder.url(url).post(RequestBody.create(
                        MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"), query));
            } else {
                builder.url(query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query);
            }
            // header() replaces an earlier value of the same name; entries with a null key or
            // value are skipped.
            for (Map.Entry<String, String> e : params.getHeaders().entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
            request = builder.build();
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    // The callback now owns the body, and the remaining URLs are not tried.
                    callback.onResponse(response);
                    return;
                }
                // The body of a non-2xx answer is closed before the next URL is tried, and its
                // status and URL go into the failure.
                response.body().close();
                failure = new IOException("HTTP " + response.code() + " from " + url);
            } catch (IOException e) {
                failure = e;
            }
        }
        // Reached only when no URL gave a 2xx answer; it gets the last request built and the last
        // failure.
        callback.onFailure(request, failure);
    }

    private static boolean isPost(RequestParams params) {
        // True only when params exist, ask for POST and hold at least one field.
        return params != null && params.isPost() && !params.getParams().isEmpty();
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
                        // The status passed on is the constant 200 whatever 2xx status the server
                        // sent, so a 204 also arrives as 200.
                        callback.onResponse(HttpURLConnection.HTTP_OK, body);
                    }
                    return;
                } catch (IOException e) {
                    // Only IOException moves on to the next URL, and that includes a non-2xx
                    // status thrown by call.
                    failure = e;
                }
            }
        }
        if (callback != null) {
            // With a null callback, both the success and the failure are dropped.
            callback.onFailure(failure);
        }
    }

    /** Fetches one URL; a status outside 2xx is an IOException. */
    static byte[] call(String url, RequestParams params, boolean post) throws IOException {
        String query = params.getEncodedParams();
        // GET carries the fields in the query, as in send; POST writes them as the body below.
        if (!post && query.length() > 0) {
            url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Request properties must be set before the connection opens, which getOutputStream
            // and getResponseCode do, so headers come first.
            for (Map.Entry<String, String> e : params.getHeaders().entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (params.isCompressEnabled()) {
                // Because the header is set by hand, the body can arrive still compressed; the
                // gzip check below unwraps it.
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
            // Sends the request if it has not gone yet and reads the status line.
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                // Thrown before any body is read; execute catches it and tries the next URL.
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = conn.getInputStream();
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            conn.disconnect();
        }
    }
}
