package com.norveza.android.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps a callback from a background job so that its void calls reach it on the main thread.
 * Only an anonymous class's interface can be wrapped safely, since callers hold it by that
 * interface; any other callback is handed back as it is.
 */
public class ListenerWrapper {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    @SuppressWarnings("unchecked")
    public static <T> T wrap(final T listener) {
        if (listener == null) {
            return null;
        }
        Class<?>[] interfaces = listener.getClass().getInterfaces();
        if (!listener.getClass().isAnonymousClass() || interfaces.length == 0) {
            return listener;
        }
        return (T) Proxy.newProxyInstance(listener.getClass().getClassLoader(), interfaces,
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                        if (method.getReturnType() != void.class || Looper.myLooper() == Looper.getMainLooper()) {
                            return call(listener, method, args);
                        }
                        sMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    call(listener, method, args);
                                } catch (Throwable e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                        return null;
                    }
                });
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
