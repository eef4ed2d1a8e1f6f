package com.norveza.controller.base;

public final class R {
    public static final class string {
        /**
         * 应用名称
         */
        public static final int app_name = 0x7f0a00bd;

        /**
         * 提示对话框标题
         */
        public static final int dialog_title_tip = 0x7f0a021e;

        /**
         * 图片缓存目录空间不足提示
         */
        public static final int image_disk_cache_full = 0x7f0a02cd;

        /**
         * 正在加载提示文字
         */
        public static final int loading_text = 0x7f0a0368;

        /**
         * 网络错误提示语
         */
        public static final int net_error_text = 0x7f0a043f;
    }

    public static final class color {
        public static final int transparent = 0x7f0b0223;
    }
}
