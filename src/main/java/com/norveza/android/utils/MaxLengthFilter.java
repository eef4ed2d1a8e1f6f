package com.norveza.android.utils;

/** The listener of a field whose input went past its maximum length. */
public class MaxLengthFilter {

    public interface OnOverMaxListener {
        void onOverMax();
    }
}
