package com.norveza.model.net.bean.bind;

/** The answer to a binding or password change: status, message and the account's new details. */
public class PasswordResponse {
    public int code;
    public String message;
    public String session;
    public String sinaKey;
    public String sinaName;
}
