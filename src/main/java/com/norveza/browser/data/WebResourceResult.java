package com.norveza.browser.data;

/**
 * A page resource that the app answers itself instead of the network.
 */
public class WebResourceResult {
}
