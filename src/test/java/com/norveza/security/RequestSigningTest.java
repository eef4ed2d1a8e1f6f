/*
 * Tests M9Util's encoding round trips and SecuritySigner's request signatures, with no server
 * involved. By default the signature is the md5 of the parameter values in sorted key order,
 * followed by the sign type's key. When sorting is turned off, the values follow the map's own
 * order.
 */
package com.norveza.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The M9 body encoding and the request signatures, as the requests and the back end use them.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestSigningTest {

    /**
     * The sample has non-ASCII characters, a space and an ampersand, so URL encoding changes it.
     */
    private static final String TEXT = "{\"bookId\":\"1001\",\"name\":\"书名 & more\"}";

    @Test
    public void m9BodiesRoundTrip() throws Exception {
        // A request value is URL-encoded M9 text; a response body is M9 text in bytes.
        String param = M9Util.m9Encode(TEXT);
        // The request form is URL-decoded before m9decode; the response form is turned into UTF-8
        // bytes and decoded with getDecodeData. Text that is not M9 decodes to null.
        assertEquals(TEXT, M9Util.m9decode(URLDecoder.decode(param, "UTF-8")));
        byte[] body = M9Util.m9EncodeWithoutUrlEncode(TEXT).getBytes("UTF-8");
        assertEquals(TEXT, M9Util.getDecodeData(body));
        assertNull(M9Util.m9decode("not m9 *"));
    }

    @Test
    public void signatureCoversSortedValuesAndTypeKey() {
        // The same three pairs go into a HashMap and into a LinkedHashMap with another insertion
        // order; sorted signing must give one signature for both.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "8000000");
        params.put("bookId", "1001");
        params.put("timestamp", "1700000000");
        Map<String, String> reordered = new LinkedHashMap<String, String>();
        reordered.put("timestamp", "1700000000");
        reordered.put("user_id", "8000000");
        reordered.put("bookId", "1001");

        String sign = SecuritySigner.sign(params, GeneralSignType.APPEND_BOOK_KEY_TYPE);
        assertEquals(sign, SecuritySigner.sign(reordered, GeneralSignType.APPEND_BOOK_KEY_TYPE));
        // Sorted keys bookId, timestamp, user_id give "1001", "1700000000", "8000000", joined with
        // no separator and followed by the type's key before md5.
        assertEquals(SecuritySigner.md5("10011700000000" + "8000000"
                + GeneralSignType.APPEND_BOOK_KEY_TYPE.getKey()), sign);
        assertEquals("bookId,timestamp,user_id", SecuritySigner.getSignParams(reordered));
        // Unsorted signing follows the map's own order.
        assertEquals(SecuritySigner.md5("17000000008000000" + "1001"
                + GeneralSignType.APPEND_BOOK_KEY_TYPE.getKey()),
                SecuritySigner.sign(reordered, false, GeneralSignType.APPEND_BOOK_KEY_TYPE));

        // Another sign type's key, or a changed value such as bookId 1002, must give a different
        // signature.
        assertNotEquals(sign, SecuritySigner.sign(params, GeneralSignType.ACCOUNT_KRY_NEW_TYPE));
        params.put("bookId", "1002");
        assertNotEquals(sign, SecuritySigner.sign(params, GeneralSignType.APPEND_BOOK_KEY_TYPE));
    }
}
