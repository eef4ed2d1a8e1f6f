package com.norveza.model.net.parser.findpassword;

/** The answer to resetting a password by mobile. */
public class FindPasswordResponse {
    public int code;
    public String message;
}
