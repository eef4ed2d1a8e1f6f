/*
 * Adds least-recently-used eviction to the size-limited base cache by keeping a second map in
 * access order next to it. Each get, put, remove and clear is applied to this map as well, but a
 * put reaches it only when the base cache accepts the value. The base cache picks what to drop by
 * calling removeNext.
 */
package com.cc.cache.memory.impl;

import com.cc.cache.memory.LimitedMemoryCache;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LRULimitedMemoryCache<V> extends LimitedMemoryCache<String, V> {

	private static final int INITIAL_CAPACITY = 10;
	private static final float LOAD_FACTOR = 1.1f;

	/**
	 * The third argument, true, makes the map iterate in access order, so the first entry is
	 * always the one used least recently.
	 */
	private final Map<String, V> lruCache = Collections
			.synchronizedMap(new LinkedHashMap<String, V>(INITIAL_CAPACITY,
					LOAD_FACTOR, true));

	public LRULimitedMemoryCache(int maxSize) {
		super(maxSize);
	}

	@Override
	public void clear() {

		lruCache.clear();
		super.clear();
	}

	@Override
	public V get(String key) {

		// The lookup only moves the key to the most recent end of the map; the value returned
		// comes from the base cache.
		lruCache.get(key);
		return super.get(key);
	}

	@Override
	public boolean put(String key, V value) {

		if (super.put(key, value)) {
			lruCache.put(key, value);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void remove(String key) {

		lruCache.remove(key);
		super.remove(key);
	}

	@Override
	protected V removeNext() {
		V mostLongUsedValue = null;

		// Iterating a synchronized map needs its lock held, or a put from another thread could
		// break the iterator.
		synchronized (lruCache) {
			Iterator<Map.Entry<String, V>> it = lruCache.entrySet().iterator();
			if (it.hasNext()) {
				Map.Entry<String, V> entry = it.next();
				mostLongUsedValue = entry.getValue();
				it.remove();
			}
		}

		return mostLongUsedValue;
	}
}
