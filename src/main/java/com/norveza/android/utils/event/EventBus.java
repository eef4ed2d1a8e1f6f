/*
 * Keeps a static list of subscribers and delivers each posted event by reflection to their public
 * @Subscribe methods whose single parameter accepts it. post copies the list, then scans each
 * subscriber's methods. deliver calls a handler at once, unless its name ends in MainThread and
 * the caller is off the main thread; such a call goes through a lazily created main-looper
 * Handler.
 */
package com.norveza.android.utils.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's event bus: registered objects get each posted event in their {@link Subscribe}
 * methods whose one parameter accepts the event's type.
 */
public class EventBus {

    private static final String TAG = "EventBus";

    private static final String MAIN_THREAD_SUFFIX = "MainThread";

    /**
     * Guarded by its own monitor; register skips null and duplicates.
     */
    private static final List<Object> sSubscribers = new ArrayList<Object>();

    private static Handler sMainHandler;

    public static void register(Object subscriber) {
        synchronized (sSubscribers) {
            if (subscriber != null && !sSubscribers.contains(subscriber)) {
                sSubscribers.add(subscriber);
            }
        }
    }

    public static void unregister(Object subscriber) {
        synchronized (sSubscribers) {
            sSubscribers.remove(subscriber);
        }
    }

    public static void postEvent(Object event) {
        post(event);
    }

    public static void post(Object event) {
        if (event == null) {
            return;
        }
        List<Object> subscribers;
        synchronized (sSubscribers) {
            // Copying lets handlers register or unregister during delivery without a
            // ConcurrentModificationException.
            subscribers = new ArrayList<Object>(sSubscribers);
        }
        for (Object subscriber : subscribers) {
            // getMethods includes inherited public methods, so one event can reach several
            // handlers of a subscriber, e.g. both an Object and an EventMessage handler.
            for (Method method : subscriber.getClass().getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (method.isAnnotationPresent(Subscribe.class) && params.length == 1
                        && params[0].isInstance(event)) {
                    deliver(subscriber, method, event);
                }
            }
        }
    }

    private static void deliver(final Object subscriber, final Method method, final Object event) {
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        if (!method.getName().endsWith(MAIN_THREAD_SUFFIX) || onMain) {
            invoke(subscriber, method, event);
            return;
        }
        synchronized (EventBus.class) {
            if (sMainHandler == null) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again when the Runnable runs, so a subscriber unregistered in the
                // meantime is skipped.
                synchronized (sSubscribers) {
                    if (!sSubscribers.contains(subscriber)) {
                        return;
                    }
                }
                invoke(subscriber, method, event);
            }
        });
    }

    private static void invoke(Object subscriber, Method method, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "cannot call " + method, e);
        } catch (InvocationTargetException e) {
            // A handler's exception is rethrown unchecked; on the posting thread this stops
            // delivery to the remaining handlers.
            throw new RuntimeException(e.getCause());
        }
    }
}
