package com.norveza.android.net;

/**
 * An {@link HttpCallback} for callers that read the body as text.
 */
public abstract class HttpCallback2 extends HttpCallback {
}
