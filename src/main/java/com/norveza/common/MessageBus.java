/*
 * Delivers int messages to whichever receiver is registered under a key, always on the main
 * thread. Registering under a key that is already taken replaces the earlier receiver.
 */
package com.norveza.common;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages to a screen by its key: the receiver registered under the key hears each message on
 * the main thread.
 */
public class MessageBus {

    public interface Receiver {
        void onMessage(int what);
    }

    private static MessageBus sInstance;
    private final Map<String, Receiver> mReceivers = new HashMap<String, Receiver>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized MessageBus getInstance() {
        if (sInstance == null) {
            sInstance = new MessageBus();
        }
        return sInstance;
    }

    public synchronized void register(String key, Receiver receiver) {
        mReceivers.put(key, receiver);
    }

    public synchronized void unregister(String key) {
        mReceivers.remove(key);
    }

    /**
     * The message is posted even from the main thread, so it always runs later. The receiver is
     * looked up at run time, so a key unregistered before then, or never registered, drops the
     * message.
     */
    public void send(final String key, final int what) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Receiver receiver;
                synchronized (MessageBus.this) {
                    receiver = mReceivers.get(key);
                }
                if (receiver != null) {
                    receiver.onMessage(what);
                }
            }
        });
    }
}
