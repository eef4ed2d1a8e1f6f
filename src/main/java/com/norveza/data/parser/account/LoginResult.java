package com.norveza.data.parser.account;

/**
 * Answers of the account login.
 */
public class LoginResult {

    /** The account that logged in. */
    public static class UserAccountInfo {
        public String userId;
        public String email;
        public String mobile;
        public String nickName;
        public String sinaName;
        public String sinaKey;
        public String session;
    }
}
