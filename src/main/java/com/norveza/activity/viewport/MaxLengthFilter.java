package com.norveza.activity.viewport;

import android.text.InputFilter;

/**
 * Keeps an input to at most the given number of characters.
 */
public class MaxLengthFilter extends InputFilter.LengthFilter {

    public MaxLengthFilter(int max) {
        super(max);
    }
}
