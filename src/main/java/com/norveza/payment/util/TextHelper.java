package com.norveza.payment.util;

import android.text.Html;
import android.text.Spanned;

/**
 * Turns the payment strings' simple HTML markup (colours, bold) into styled text.
 */
public class TextHelper {

    public static Spanned format(String html) {
        return Html.fromHtml(html == null ? "" : html);
    }
}
