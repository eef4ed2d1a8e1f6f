package com.norveza.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler of a page that drops its messages once the page is gone; subclasses
 * handle them in {@link #handleOwnerMessage}.
 */
public abstract class BaseHandler extends Handler {

    private final WeakReference<Object> owner;

    protected BaseHandler(Object owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<Object>(owner);
    }

    @Override
    public final void handleMessage(Message msg) {
        if (owner.get() != null) {
            handleOwnerMessage(msg);
        }
    }

    protected abstract void handleOwnerMessage(Message msg);
}
