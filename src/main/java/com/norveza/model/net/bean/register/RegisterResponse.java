package com.norveza.model.net.bean.register;

/** The answer to checking an SMS code, with the mobile and code that passed. */
public class RegisterResponse {
    public String code;
    public String message;
    public String mobile;
    public String verifyCode;
}
