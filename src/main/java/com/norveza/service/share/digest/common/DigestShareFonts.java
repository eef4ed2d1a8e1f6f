package com.norveza.service.share.digest.common;

import android.graphics.Typeface;

/**
 * Typeface of the quote, book name and author on the quote card.
 */
public class DigestShareFonts {

    public static Typeface getTypeface() {
        return Typeface.SERIF;
    }
}
