package com.norveza.callback;

/**
 * Told how an operation ended: a status (1 success), a message and the result's data.
 */
public interface ResultCallback<T> {

    void onResult(int statusCode, String message, T data);
}
