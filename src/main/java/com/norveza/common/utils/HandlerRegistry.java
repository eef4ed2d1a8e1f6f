/*
 * Holds a static map from a screen's name to its Handler, with every method synchronized so
 * screens can register and look up handlers from any thread. A second register for the same name
 * replaces the first, and get returns null for a name that is not registered.
 */
package com.norveza.common.utils;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * The handlers of the open screens, by the screen's class name.
 */
public class HandlerRegistry {

    private static final Map<String, Handler> sHandlers = new HashMap<String, Handler>();

    public static synchronized void register(String name, Handler handler) {
        sHandlers.put(name, handler);
    }

    public static synchronized Handler get(String name) {
        return sHandlers.get(name);
    }

    public static synchronized void unregister(String name) {
        sHandlers.remove(name);
    }
}
