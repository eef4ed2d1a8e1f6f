/*
 * Holds a screen's login request, filled through the nested Builder, whose setters each write one
 * field and return the builder for chaining. Several setters under different names write the same
 * field: nine write the login type, four the force flag and four the dialog flag, so the last of
 * them called wins. AccountManager.login reads the login type and the force flag from the built
 * params.
 */
package com.norveza.account.manager.login;

/**
 * What a screen asks of a login: the login type (200 or 201, under several setter names), whether
 * to log in again although a user is logged in, whether to ask first, and where to go after.
 */
public class LoginParams {
    /**
     * Zero when no setter ran; AccountManager.login then sends the login screen type 200 in its
     * place, while any other value, say 201, is passed on as it is.
     */
    private int loginType;
    /**
     * When false and the current account is logged in, AccountManager.login reports 0 to the
     * listener at once and opens no screen.
     */
    private boolean forceLogin;
    private boolean needDialog;
    private boolean finishOnResult;
    private boolean autoLogin;
    private boolean needCallback;
    private boolean fromPayment;
    private boolean flag;
    private boolean loginRequired;
    private String target;
    private String account;

    public int getLoginType() {
        return loginType;
    }

    public boolean isForceLogin() {
        return forceLogin;
    }

    public static class Builder {
        /**
         * One instance per builder: build returns this same object, so setters called after build
         * still change params already handed out, and two builds share one object.
         */
        private final LoginParams params = new LoginParams();

        public Builder setLoginType(int value) {
            params.loginType = value;
            return this;
        }

        public Builder setRequestCode(int value) {
            // Writes loginType, not a separate request code; AccountManager.login takes its
            // request code as a parameter instead.
            params.loginType = value;
            return this;
        }

        public Builder setActionCode(int value) {
            params.loginType = value;
            return this;
        }

        public Builder setFrom(int value) {
            params.loginType = value;
            return this;
        }

        public Builder setInputSource(int value) {
            params.loginType = value;
            return this;
        }

        public Builder setLoginSource(int value) {
            params.loginType = value;
            return this;
        }

        public Builder setScene(int value) {
            params.loginType = value;
            return this;
        }

        public Builder setSource(int value) {
            params.loginType = value;
            return this;
        }

        public Builder setType(int value) {
            params.loginType = value;
            return this;
        }

        public Builder setForceLogin(boolean value) {
            params.forceLogin = value;
            return this;
        }

        public Builder setForceRelogin(boolean value) {
            params.forceLogin = value;
            return this;
        }

        public Builder setReLogin(boolean value) {
            params.forceLogin = value;
            return this;
        }

        public Builder setRelogin(boolean value) {
            params.forceLogin = value;
            return this;
        }

        public Builder setNeedDialog(boolean value) {
            params.needDialog = value;
            return this;
        }

        public Builder setShowTip(boolean value) {
            params.needDialog = value;
            return this;
        }

        public Builder setPromptEnabled(boolean value) {
            params.needDialog = value;
            return this;
        }

        public Builder setShowLoginPage(boolean value) {
            params.needDialog = value;
            return this;
        }

        public Builder setFinishOnResult(boolean value) {
            params.finishOnResult = value;
            return this;
        }

        public Builder setAutoLogin(boolean value) {
            params.autoLogin = value;
            return this;
        }

        public Builder setNeedCallback(boolean value) {
            params.needCallback = value;
            return this;
        }

        public Builder setFromPayment(boolean value) {
            params.fromPayment = value;
            return this;
        }

        public Builder setFlag(boolean value) {
            params.flag = value;
            return this;
        }

        public Builder setLoginRequired(boolean value) {
            params.loginRequired = value;
            return this;
        }

        public Builder setTarget(String value) {
            params.target = value;
            return this;
        }

        public Builder setAccount(String value) {
            params.account = value;
            return this;
        }

        /**
         * No field is checked here; an untouched builder gives type 0, every flag false, and a
         * null target and account.
         */
        public LoginParams build() {
            return params;
        }
    }

    /**
     * Adds nothing to Builder; its inherited setters return Builder, so a chain started here
     * continues as a plain Builder.
     */
    public static class LoginRequestBuilder extends Builder {
    }
}
