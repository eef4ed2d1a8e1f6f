package com.norveza.data.parse.xml.login;

/** The answer to a mobile registration: status ("200" registered), message and the new account. */
public class LoginResult {
    public String code;
    public String message;
    public String userId;
    public String nickName;
    public String gender;
    public String session;
}
