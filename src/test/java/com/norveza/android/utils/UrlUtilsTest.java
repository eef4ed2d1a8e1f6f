/*
 * Checks the URL helpers. appendParam picks "?" or "&" depending on whether a query already
 * exists, percent-encodes the value, and inserts the pair before any "#fragment". appendParams
 * adds several pairs in map iteration order. isValidUrl accepts only strings with both a scheme
 * and a host.
 */
package com.norveza.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters as the Migu bookmark and catalogue requests add them to their URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void appendsWithTheRightSeparatorEncodedAndBeforeTheFragment() {
        assertEquals("http://h/p?bid=1", UrlUtils.appendParam("http://h/p", "bid", "1"));
        // The space is encoded as "%20", not "+".
        assertEquals("http://h/p?a=1&cid=x%20y", UrlUtils.appendParam("http://h/p?a=1", "cid", "x y"));
        assertEquals("http://h/p?vt=3#top", UrlUtils.appendParam("http://h/p#top", "vt", "3"));

        // A LinkedHashMap keeps insertion order, so the expected string is fixed.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", "1");
        params.put("b", "&");
        // A URL already ending in "?" gets no extra separator, and the value "&" is encoded to
        // "%26" so it cannot split the query.
        assertEquals("http://h/?a=1&b=%26", UrlUtils.appendParams("http://h/?", params));
    }

    @Test
    public void onlyUrlsWithASchemeAndAHostAreValid() {
        assertTrue(UrlUtils.isValidUrl("https://example.com/pay"));
        assertTrue(UrlUtils.isValidUrl("alipays://platformapi/startapp?x=1"));
        assertFalse(UrlUtils.isValidUrl("javascript:alert(1)"));
        assertFalse(UrlUtils.isValidUrl("http://"));
        assertFalse(UrlUtils.isValidUrl(null));
    }
}
