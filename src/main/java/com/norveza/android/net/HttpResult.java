package com.norveza.android.net;

/**
 * The response that a {@link NetRequest} fills.
 */
public class HttpResult<T> extends NetResponse<T> {
}
