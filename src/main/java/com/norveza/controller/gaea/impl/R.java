package com.norveza.controller.gaea.impl;

public final class R {
    public static final class string {
        /**
         * 应用名称
         */
        public static final int app_name = 0x7f0a00bd;
    }
}
