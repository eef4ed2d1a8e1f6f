/*
 * Supplies extra recharge request parameters and converts business order JSON into T.
 */
package com.norveza.payment.recharge;

import com.norveza.android.net.RequestParams;

public interface ResponseParser<T> {

    RequestParams buildRequestParams();

    T parse(String s);

}
