package com.norveza.android.http;

import com.squareup.okhttp.Callback;

/**
 * Receives a streamed answer of {@link com.norveza.android.net.HttpClient}: the OkHttp response
 * itself, or the failure.
 */
public interface ResponseCallback extends Callback {
}
