/*
 * Double-checked locking: the first get runs createInstance with its params under the object's
 * lock; later calls return the stored instance and ignore params.
 */
package com.norveza.android.utils;

/**
 * Holds one lazily created instance.
 */
public abstract class Singleton<T> {

    private volatile T mInstance;

    protected abstract T createInstance(Object... params);

    public T get(Object... params) {
        if (mInstance == null) {
            synchronized (this) {
                if (mInstance == null) {
                    mInstance = createInstance(params);
                }
            }
        }
        return mInstance;
    }
}
