package com.norveza.service.external;

import com.norveza.service.nav.Nav;

/**
 * Sets a Nav up to open an outside URL (in the web page target): the URL, and where the request
 * came from when an action is given.
 */
public final class ExternalLauncher {

    private ExternalLauncher() {
    }

    public static void configure(ExternalAction action, Nav nav, String url) {
        nav.putString("webUrl", url);
        if (action != null) {
            nav.putString(ExternalActionDispatcher.EXTRA_FROM, action.getFrom());
        }
    }
}
