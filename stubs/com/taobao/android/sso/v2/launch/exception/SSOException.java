// Stand-in for the Taobao SSO SDK (a sign-in service, not rebuilt): a failed sign-in and its code.
package com.taobao.android.sso.v2.launch.exception;

public class SSOException extends Exception {

    private final int code;

    public SSOException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
