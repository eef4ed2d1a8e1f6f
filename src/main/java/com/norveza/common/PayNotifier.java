package com.norveza.common;

import com.norveza.interfaces.ResultListener;

/** Holds the listener that hears the end of a recharge; null when no recharge screen listens. */
public class PayNotifier {
    private static final PayNotifier sInstance = new PayNotifier();
    private ResultListener mListener;

    public static PayNotifier getInstance() {
        return sInstance;
    }

    public void setListener(ResultListener listener) {
        mListener = listener;
    }
}
