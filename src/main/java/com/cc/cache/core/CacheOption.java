/*
 * Holds the settings of one named cache option: memory and disc flags, the two cache objects and a
 * pre-load delay. A subclass builds it through the fluent Builder. The Builder's setters fill its
 * fields and return the subclass builder through a self-typed cast, so chained calls keep the
 * subclass type. A subclass build() must run initEmptyAttributeIfNeeded before handing the builder
 * to the CacheOption constructor, which copies the values into final fields. cloneFrom copies the
 * settings of an existing option so a variant can be derived from it.
 */
package com.cc.cache.core;

import android.text.TextUtils;

import com.cc.cache.disc.DiscCacheAware;
import com.cc.cache.disc.naming.FileNameGenerator;
import com.cc.cache.disc.naming.HashCodeFileNameGenerator;
import com.cc.cache.memory.MemoryCacheAware;
import com.cc.cache.memory.impl.LRULimitedMemoryCache;

/**
 * 缓存配置
 */
public abstract class CacheOption<T> {

    /**
     * cacheOption 名字
     */
    final String mOptionName;
    /**
     * 加载前的延迟时间
     */
    final int mDelayBeforeLoading;
    /**
     * 被内存缓存
     */
    final boolean mCacheInMemory;
    /**
     * 被磁盘缓存
     */
    final boolean mCacheOnDisc;
    /**
     * 磁盘缓存
     */
    final DiscCacheAware mDiscCache;
    /**
     * 内存缓存
     */
    final MemoryCacheAware<String, T> mMemoryCache;

    /**
     * Copies the builder's values once, and the option cannot change afterwards; the cache objects
     * are the same references the builder holds.
     */
    protected CacheOption(Builder<?, T> builder) {
        mOptionName = builder.cacheName;
        mCacheInMemory = builder.cacheInMemory;
        mCacheOnDisc = builder.cacheOnDisc;
        mDiscCache = builder.discCache;
        mMemoryCache = builder.memoryCache;
        mDelayBeforeLoading = builder.delayBeforeLoading;
    }

    /**
     * 获取对应Option的Cache名字
     */
    public String getCacheOptionName() {
        return mOptionName;
    }

    /**
     * 获取延迟加载的时间
     */
    public int getDelayBeforeLoading() {
        return mDelayBeforeLoading;
    }

    /**
     * 获取该Option 对应的磁盘缓存管理
     */
    public DiscCacheAware getDiscCache() {
        return mDiscCache;
    }

    /**
     * 获取该Option对应的内存缓存管理
     */
    public MemoryCacheAware<String, T> getMemoryCache() {
        return mMemoryCache;
    }

    /**
     * 判断 是否 内存缓存
     */
    public boolean isCacheInMemory() {
        return mCacheInMemory;
    }

    /**
     * 判断是否 磁盘缓存
     */
    public boolean isCacheOnDisc() {
        return mCacheOnDisc;
    }

    /**
     * 判断是否延迟加载
     */
    public boolean isDelayBeforeLoading() {
        // Only a positive delay counts, so 0 or a negative value both report no delay.
        return mDelayBeforeLoading > 0;
    }


    /**
     * E is the concrete builder class, so every setter returns realObj typed as that subclass and
     * a chain can go on to subclass-only methods.
     */
    public static class Builder<E extends Builder, T> {

        /**
         * 2 * 1024 * 1024 = 2097152, the limit given to the default LRULimitedMemoryCache.
         */
        protected static final int DEFAULT_MEMORY_CACHE_SIZE = 2 * 1024 * 1024;//2M的内存缓存

        protected String cacheName;
        /**
         * 是否内存缓存、是否磁盘缓存
         */
        protected boolean cacheInMemory = false;
        protected boolean cacheOnDisc = false;

        protected MemoryCacheAware<String, T> memoryCache = null;

        protected DiscCacheAware discCache = null;
        /**
         * 磁盘缓存的文件名生成器，未指定时使用 HashCodeFileNameGenerator
         */
        protected FileNameGenerator discCacheFileNameGenerator = null;

        /**
         * 加载前的延迟时间
         */
        private int delayBeforeLoading = 0;

        protected E realObj;

        /**
         * TextUtils.isEmpty rejects both null and "", so every option gets a non-empty name;
         * realObj is this with an unchecked cast to E, which holds when E is the builder's own
         * class.
         */
        public Builder(String optionName) {
            if (TextUtils.isEmpty(optionName)) {
                throw new IllegalArgumentException("Option的名字不能为空");
            }
            cacheName = optionName;
            realObj = (E) this;
        }

        /**
         * 补全未设置的属性，由子类负责创建具体的Option
         */
        protected Object build() {
            // Subclass builders override this to run the same completion step and then return a
            // real option.
            initEmptyAttributeIfNeeded();
            return null;
        }

        public E cacheInMemory() {
            cacheInMemory = true;
            return realObj;
        }

        public E cacheOnDisc() {
            cacheOnDisc = true;
            return realObj;
        }

        /**
         * 从已有的configOption克隆缓存相关的属性
         */
        public E cloneFrom(CacheOption<T> configOption) {
            // The cache objects are copied by reference, so the new option shares configOption's
            // memory and disc caches; the name is not copied, so the builder keeps its own.
            cacheInMemory = configOption.mCacheInMemory;
            cacheOnDisc = configOption.mCacheOnDisc;
            memoryCache = configOption.mMemoryCache;
            discCache = configOption.mDiscCache;
            delayBeforeLoading = configOption.mDelayBeforeLoading;
            return realObj;
        }

        public E delayBeforeLoading(int delayInMillis) {
            delayBeforeLoading = delayInMillis;
            return realObj;
        }

        public E discCache(DiscCacheAware discCache) {
            this.discCache = discCache;
            return realObj;
        }

        public E discCacheFileNameGenerator(FileNameGenerator generator) {
            discCacheFileNameGenerator = generator;
            return realObj;
        }

        void initEmptyAttributeIfNeeded() {
            // A default memory cache is made only when in-memory caching is on and none was
            // supplied; with cacheInMemory false, memoryCache stays null unless set explicitly.
            if (memoryCache == null && cacheInMemory == true) {
                memoryCache = new LRULimitedMemoryCache<T>(DEFAULT_MEMORY_CACHE_SIZE);
            }

            // After this step the file name generator is never null.
            if (discCacheFileNameGenerator == null) {
                discCacheFileNameGenerator = new HashCodeFileNameGenerator();
            }
        }

        public E memoryCache(MemoryCacheAware<String, T> memoryCache) {
            this.memoryCache = memoryCache;
            return realObj;
        }
    }

}
