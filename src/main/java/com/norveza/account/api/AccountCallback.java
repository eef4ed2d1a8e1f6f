package com.norveza.account.api;

import org.json.JSONObject;

/**
 * The outcome of an AccountApi request: the server's status, message and data, or a transport
 * (-1) or parse (-2) error.
 */
public interface AccountCallback {

    void onResult(int status, String message, JSONObject data);

    void onError(int errorCode);
}
