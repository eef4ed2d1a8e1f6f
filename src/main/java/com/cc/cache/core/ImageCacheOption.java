/*
 * Adds bitmap-specific settings to CacheOption's cache settings: placeholder and empty-URI
 * resources, decoding choices (scale type, Bitmap.Config), a displayer, size limits for memory and
 * disc copies, the disc compression format and quality, and an option type. Its Builder passes
 * itself as the generic builder's self type, so inherited setters such as cacheInMemory() also
 * return ImageCacheOption.Builder. build() fills in missing defaults and hands the builder to the
 * private constructor, which copies every value into final fields. Package-private getters expose
 * the display settings to the loading code, as DisplayBitmapTask does with getDisplayer.
 */
package com.cc.cache.core;

import android.graphics.Bitmap;

import com.cc.cache.core.displayer.BitmapDisplayer;
import com.cc.cache.core.displayer.SimpleBitmapDisplayer;

/**
 * EN: Configuration for image loading/displaying.
 *
 */
public class ImageCacheOption extends CacheOption<Bitmap> {

    public enum OptionType {
        OPTION_TYPE_NONE,
        OPTION_TYPE_HEAD
    }

    /**
     * 加载时占位图
     */
    final int stubImage;

    /**
     * 所加载的图片地址为空时显示这个
     */
    final int imageForEmptyUri;

    /**
     * 在图片加载前将ImageView内的图片清除
     */
    final boolean resetViewBeforeLoading;

    /**
     * 设置图片Scale类型
     */
    final ImageScaleType imageScaleType;

    /**
     * 设置图片的解码类型
     */
    final Bitmap.Config bitmapConfig;

    /**
     * 加载前的延迟时间
     */
    final int delayBeforeLoading;

    /**
     * 用于显示Bitmap
     */
    final BitmapDisplayer displayer;

    final int maxImageWidthForMemoryCache;

    final int maxImageHeightForMemoryCache;

    final int maxImageWidthForDiscCache;

    final int maxImageHeightForDiscCache;

    final Bitmap.CompressFormat imageCompressFormatForDiscCache;

    final int imageQualityForDiscCache;

    final OptionType optionType;

    private ImageCacheOption(ImageCacheOption.Builder builder) {
        super(builder);
        stubImage = builder.stubImage;
        imageForEmptyUri = builder.imageForEmptyUri;
        resetViewBeforeLoading = builder.resetViewBeforeLoading;
        imageScaleType = builder.imageScaleType;
        bitmapConfig = builder.bitmapConfig;
        // extra params
        delayBeforeLoading = builder.delayBeforeLoading;
        displayer = builder.displayer;
        maxImageWidthForMemoryCache = builder.maxImageWidthForMemoryCache;
        maxImageHeightForMemoryCache = builder.maxImageHeightForMemoryCache;
        maxImageWidthForDiscCache = builder.maxImageWidthForDiscCache;
        maxImageHeightForDiscCache = builder.maxImageHeightForDiscCache;
        imageCompressFormatForDiscCache = builder.imageCompressFormatForDiscCache;
        imageQualityForDiscCache = builder.imageQualityForDiscCache;
        optionType = builder.optionType;
    }

    /**
     * Uses only defaults: neither memory nor disc caching is on, so no memory cache is created;
     * display is through SimpleBitmapDisplayer, with IN_SAMPLE_POWER_OF_2 scaling and ARGB_8888
     * decoding.
     */
    public static ImageCacheOption createSimpleImageCache(String optionName) {
        return new Builder(optionName).build();
    }

    // Getters

    Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    BitmapDisplayer getDisplayer() {
        return displayer;
    }

    /**
     * Boxes the resource id; 0 means none was set, which is what isShowImageForEmptyUri tests.
     */
    Integer getImageForEmptyUri() {
        return imageForEmptyUri;
    }

    ImageScaleType getImageScaleType() {
        return imageScaleType;
    }

    Integer getStubImage() {
        return stubImage;
    }

    boolean isResetViewBeforeLoading() {
        return resetViewBeforeLoading;
    }

    boolean isShowImageForEmptyUri() {
        return imageForEmptyUri != 0;
    }

    boolean isShowStubImage() {
        return stubImage != 0;
    }

    public static class Builder extends CacheOption.Builder<ImageCacheOption.Builder, Bitmap> {

        /**
         * One SimpleBitmapDisplayer instance is shared as the default by every builder that never
         * calls displayer().
         */
        private static final BitmapDisplayer DEFAULT_DISPLAYER = new SimpleBitmapDisplayer();

        private int stubImage = 0;
        private int imageForEmptyUri = 0;
        private boolean resetViewBeforeLoading = false;
        private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        /**
         * This is separate from the base builder's private delay. The inherited
         * delayBeforeLoading(int) setter writes that one, which feeds getDelayBeforeLoading().
         * This field is set only by cloneFrom(ImageCacheOption) and copied into this class's
         * delayBeforeLoading.
         */
        private int delayBeforeLoading = 0;

        private BitmapDisplayer displayer = DEFAULT_DISPLAYER;

        /**
         * The four size limits stay 0 unless maxMemoryCacheImgSize or maxDiscCacheImgSize is
         * called.
         */
        private int maxImageWidthForMemoryCache;
        private int maxImageHeightForMemoryCache;

        private int maxImageWidthForDiscCache;
        private int maxImageHeightForDiscCache;
        /**
         * PNG is the default disc format, while imageQualityForDiscCache stays 0 unless set.
         */
        private Bitmap.CompressFormat imageCompressFormatForDiscCache = Bitmap.CompressFormat.PNG;
        private int imageQualityForDiscCache;

        /**
         * optionType stays null unless setOptionType is called; it is not defaulted to
         * OPTION_TYPE_NONE.
         */
        private OptionType optionType;

        public Builder(String optionName) {
            super(optionName);
        }

        public ImageCacheOption.Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        @Override
        public ImageCacheOption build() {
            // The completion step must run before the constructor reads the fields, so that the
            // option receives the default memory cache when in-memory caching is on.
            initEmptyAttributeIfNeeded();
            return new ImageCacheOption(this);
        }

        /**
         * Overloads rather than overrides the base cloneFrom because it takes an ImageCacheOption.
         * It copies the display settings and both cache flags, but not the cache objects, size
         * limits, compression settings or option type, so those keep the builder's current values.
         */
        public ImageCacheOption.Builder cloneFrom(ImageCacheOption config) {
            stubImage = config.stubImage;
            imageForEmptyUri = config.imageForEmptyUri;
            resetViewBeforeLoading = config.resetViewBeforeLoading;
            cacheInMemory = config.mCacheInMemory;
            cacheOnDisc = config.mCacheOnDisc;
            imageScaleType = config.imageScaleType;
            bitmapConfig = config.bitmapConfig;

            delayBeforeLoading = config.delayBeforeLoading;
            displayer = config.displayer;
            return this;
        }

        public ImageCacheOption.Builder displayer(BitmapDisplayer displayer) {
            this.displayer = displayer;
            return this;
        }

        public OptionType getOptionType() {
            return optionType;
        }


        public ImageCacheOption.Builder imageQualityForDiscCache(int imageQualityForDiscCache) {
            this.imageQualityForDiscCache = imageQualityForDiscCache;
            return this;
        }

        public ImageCacheOption.Builder imageScaleType(ImageScaleType imageScaleType) {
            this.imageScaleType = imageScaleType;
            return this;
        }

        public ImageCacheOption.Builder imgCompressFormat(Bitmap.CompressFormat imageCompressFormatForDiscCache) {
            this.imageCompressFormatForDiscCache = imageCompressFormatForDiscCache;
            return this;
        }

        @Override
        void initEmptyAttributeIfNeeded() {
            // Adds no image-specific defaults and only runs the base step.
            super.initEmptyAttributeIfNeeded();
        }

        public ImageCacheOption.Builder maxDiscCacheImgSize(int maxImageWidthForDiscCache, int maxImageHeightForDiscCache) {
            // Width and height are stored as given, with no check for zero or negative values.
            this.maxImageWidthForDiscCache = maxImageWidthForDiscCache;
            this.maxImageHeightForDiscCache = maxImageHeightForDiscCache;
            return this;
        }

        public ImageCacheOption.Builder maxMemoryCacheImgSize(int maxImageWidthForMemoryCache, int maxImageHeightForMemoryCache) {
            this.maxImageWidthForMemoryCache = maxImageWidthForMemoryCache;
            this.maxImageHeightForMemoryCache = maxImageHeightForMemoryCache;
            return this;
        }

        public ImageCacheOption.Builder resetViewBeforeLoading() {
            resetViewBeforeLoading = true;
            return this;
        }

        public ImageCacheOption.Builder setOptionType(OptionType optionType) {
            this.optionType = optionType;
            return this;
        }

        // 地址为空的时候显示一张图片
        public ImageCacheOption.Builder showImageForEmptyUri(int imageRes) {
            // Passing 0 turns the empty-URI image off, since isShowImageForEmptyUri tests for a
            // non-zero id.
            imageForEmptyUri = imageRes;
            return this;
        }

        // 等待的时候显示一张图片
        public ImageCacheOption.Builder showStubImage(int imageRes) {
            // Passing 0 turns the placeholder off, since isShowStubImage tests for a non-zero id.
            stubImage = imageRes;
            return this;
        }
    }
}
