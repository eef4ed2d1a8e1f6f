package com.norveza.framework.base;

import android.webkit.WebChromeClient;

/**
 * The fragment's WebChromeClient, so that the pages' JavaScript dialogs show.
 */
class WebChromeClientImpl extends WebChromeClient {

    WebChromeClientImpl(BaseWebFragment fragment) {
    }
}
