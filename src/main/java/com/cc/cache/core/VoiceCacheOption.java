/*
 * Creates voice cache settings through a Builder, which fills any attributes left unset using the
 * base option defaults before constructing the object.
 */
package com.cc.cache.core;

public class VoiceCacheOption  extends CacheOption<String>{
    /**
     * Private, so instances come only from Builder.build.
     */
    private VoiceCacheOption(Builder builder) {
        super(builder);
    }

    /**
     * 创建 默认的 相关设置
     */
    public static VoiceCacheOption createSimpleImageCache(final String context) {
        return new VoiceCacheOption.Builder(context).build();
    }

    public static class Builder extends CacheOption.Builder<Builder,String> {

        public Builder(String context) {
            super(context);
        }

        @Override
        public VoiceCacheOption build() {
            // Defaults are filled before the option reads this builder.
            initEmptyAttributeIfNeeded();
            return new VoiceCacheOption(this);
        }

        @Override
        void initEmptyAttributeIfNeeded() {
            super.initEmptyAttributeIfNeeded();
        }
    }
}
