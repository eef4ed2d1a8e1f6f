package com.norveza.common;

import android.content.Context;

/**
 * Prepares the URLs of the older search and web screens as {@link UrlDealer} does.
 */
public class SearchUrlBuilder {

    public SearchUrlBuilder(Context context) {
    }

    public String buildUrl(String url) {
        return UrlDealer.getUrlDealer(url);
    }

    public String buildUrl(StringBuilder url) {
        return UrlDealer.getUrlDealer(url.toString());
    }

    public String build(StringBuilder url) {
        return buildUrl(url);
    }
}
