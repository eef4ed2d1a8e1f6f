/*
 * Builds the agreement and privacy page addresses by asking AccountStore for the "web" server's
 * URL with each path.
 */
package com.norveza.common;

import com.norveza.base.model.store.AccountStore;

/**
 * Addresses of the app's own web pages.
 */
public class AppUrls {

    public static String getAgreementUrl() {
        return AccountStore.getInstance().buildUrl("web", "/protocol/agreement.html");
    }

    public static String getPrivacyUrl() {
        return AccountStore.getInstance().buildUrl("web", "/protocol/privacy.html");
    }
}
