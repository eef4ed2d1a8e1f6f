package com.norveza.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A handler of a screen on the main thread; its subclasses handle the messages in
 * {@link #handleCompatMessage}.
 */
public class UiHandler extends Handler {

    protected final Context mContext;

    public UiHandler(Context context) {
        super(Looper.getMainLooper());
        mContext = context;
    }

    @Override
    public final void handleMessage(Message msg) {
        handleCompatMessage(msg);
    }

    /** Handles one message; a handler that handles none leaves it as it is. */
    public void handleCompatMessage(Message msg) {
    }
}
