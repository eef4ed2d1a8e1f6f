package com.norveza.cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An in-memory store of items under their keys, in the order they were put. Each named cache has
 * one instance (see {@link CacheRegistry}).
 */
public abstract class DataCache<T> {

    private final Map<String, T> mItems = new LinkedHashMap<String, T>();

    private boolean mInitialized;

    public static DataCache getInstance(String name) {
        return CacheRegistry.getCache(name);
    }

    /** The key an item is stored under. */
    protected abstract String keyOf(T item);

    /** Replaces the content with the given items. */
    public synchronized void init(List<T> items) {
        mItems.clear();
        if (items != null) {
            for (T item : items) {
                mItems.put(keyOf(item), item);
            }
        }
        mInitialized = true;
    }

    public synchronized boolean isInitialized() {
        return mInitialized;
    }

    public synchronized T get(String key) {
        return mItems.get(key);
    }

    public synchronized void put(T item) {
        mItems.put(keyOf(item), item);
    }

    public synchronized void remove(String key) {
        mItems.remove(key);
    }

    public synchronized List<T> getAll() {
        return new ArrayList<T>(mItems.values());
    }

    public synchronized void clear() {
        mItems.clear();
        mInitialized = false;
    }
}
