package com.norveza.browser.jsapi;

/**
 * Runs a page's synchronous bridge call: the action of a named service, with the page's
 * arguments and the name of the page's callback; returns the JSON answer for the page.
 */
public interface AppContext {
    String exec(String service, String action, String callback, String args);
}
