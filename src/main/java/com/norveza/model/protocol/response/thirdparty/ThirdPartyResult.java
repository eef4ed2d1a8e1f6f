package com.norveza.model.protocol.response.thirdparty;

/** The answer to removing a third-party binding. */
public class ThirdPartyResult {
    public int code;
    public String message;
}
