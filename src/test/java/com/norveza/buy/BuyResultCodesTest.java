/*
 * Parses a hand-built server answer with Gson into the singlebook BuyBookInfo and checks how
 * getResult turns it into a client NetResponse. answer() fixes every field except the inner code
 * and a message of "m" plus that code, so each assertion varies only the server code. Code "1"
 * becomes 200 and copies the book id, balance, last buy time and differing chapter ids. Codes 10,
 * 2, 5 and 453 become 20001, 20201, 20216 and 20217, and 99 becomes 10006.
 */
package com.norveza.buy;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.norveza.android.net.NetResponse;
import com.norveza.buy.singlebook.BuyBookInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The whole-book buy answer as the server sends it, read by Gson and mapped to the client's codes.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyResultCodesTest {

    private static NetResponse<com.norveza.android.bean.buy.BuyBookInfo> answer(String code) {
        String json = "{\"state\":\"200\",\"data\":{\"info\":{\"bookId\":\"b1\",\"code\":\"" + code
                + "\",\"price\":\"30\",\"msg\":\"m" + code + "\",\"balance\":\"5\"},"
                + "\"lastBuyTime\":\"123\",\"buyDiffCids\":[\"c1\"]}}";
        return new Gson().fromJson(json, BuyBookInfo.class).getResult();
    }

    @Test
    public void serverCodesBecomeClientCodesWithTheBookAndWallet() {
        NetResponse<com.norveza.android.bean.buy.BuyBookInfo> bought = answer("1");
        assertEquals(Integer.valueOf(200), bought.getCode());
        assertEquals("b1", bought.getResult().getBookId());
        assertEquals("5", bought.getResult().getBalance());
        assertEquals("123", bought.getResult().getLastBuyTime());
        assertEquals("c1", bought.getResult().getBuyDiffCids().get(0));
        assertEquals("m1", bought.getMsg());

        assertEquals(Integer.valueOf(20001), answer("10").getCode());
        assertEquals(Integer.valueOf(20201), answer("2").getCode());
        assertEquals(Integer.valueOf(20216), answer("5").getCode());
        assertEquals(Integer.valueOf(20217), answer("453").getCode());
        assertEquals(Integer.valueOf(10006), answer("99").getCode());
    }
}
