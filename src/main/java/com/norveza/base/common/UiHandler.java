package com.norveza.base.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A handler on the main thread that hands each message to its callback.
 */
public class UiHandler extends Handler {

    /** Receives the handler's messages on the main thread. */
    public interface HandlerCallback {
        void handleMessage(Message msg);
    }

    /** Another name of {@link HandlerCallback}. */
    public interface MessageHandler extends HandlerCallback {
    }

    /** Another name of {@link HandlerCallback}. */
    public interface IHandler extends HandlerCallback {
    }

    private final HandlerCallback mCallback;

    public UiHandler(HandlerCallback callback) {
        super(Looper.getMainLooper());
        mCallback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (mCallback != null) {
            mCallback.handleMessage(msg);
        }
    }
}
