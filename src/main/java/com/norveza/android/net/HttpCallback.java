package com.norveza.android.net;

/**
 * Receives the outcome of an {@link HttpClient} call, on the calling thread. Override the form
 * that fits: the body comes to {@link #onResponse}, then {@link #onSuccess(int, byte[])},
 * {@link #onSucceed(int, byte[])}, then as UTF-8 text to {@link #onSucceed(int, String)} and
 * {@link #onSuccess(int, String)}; a failure comes to {@link #onFailure}, then {@link #onError}.
 */
public abstract class HttpCallback {

    public void onResponse(int statusCode, byte[] body) {
        onSuccess(statusCode, body);
    }

    public void onSuccess(int statusCode, byte[] body) {
        onSucceed(statusCode, body);
    }

    public void onSucceed(int statusCode, byte[] body) {
        onSucceed(statusCode, body == null ? null : new String(body, HttpClient.UTF_8));
    }

    public void onSucceed(int statusCode, String body) {
        onSuccess(statusCode, body);
    }

    public void onSuccess(int statusCode, String body) {
    }

    public void onFailure(Throwable error) {
        onError(error);
    }

    public void onError(Throwable error) {
    }
}
