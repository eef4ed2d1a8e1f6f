package com.norveza.android.net;

/** The response a {@link BaseRequestTask} hands to its parser; a {@link NetResponse}. */
public class RequestResult<T> extends NetResponse<T> {
}
