package com.norveza.controller.main;

/**
 * 构建配置常量
 * <p>包含应用版本、功能开关等信息。
 */
public final class BuildConfig {
    /** 功能标志 A */
    public static final int FEATURE_FLAG_A = 0;
    /** 是否为调试构建 */
    public static final boolean DEBUG = false;
    /** 应用 ID */
    public static final String APPLICATION_ID = "com.norveza.controller.main";
    /** 构建类型（debug/release） */
    public static final String BUILD_TYPE = "release";
    /** 变体名称 */
    public static final String FLAVOR = "";
    /** 版本号 */
    public static final int VERSION_CODE = 145;
    /** 版本名称 */
    public static final String VERSION_NAME = "10.6.3.58";
    /** 是否启用文件日志 */
    public static final boolean ENABLE_LOG_FILE = true;
    /** 渠道标识符 */
    public static final int CHANNEL_TYPE = 0;
    /** 是否启用崩溃上报 */
    public static final boolean ENABLE_CRASH_REPORT = false;
    /** 服务器环境 */
    public static final int SERVER_ENV = 1;
    /** Git 构建版本 */
    public static final String GIT_REVISION = "0abe464f39a749d5cd7dc7299d8e19f10ff3d517_2017-11-24 15:02:33";
    /** 构建时间戳 */
    public static final String BUILD_TIME = "171124150233";
    /** 日志输出级别 */
    public static final int LOG_LEVEL = 7;
    /** 更新模式 */
    public static final int UPDATE_MODE = 1;
    /** 是否启用统计 */
    public static final boolean ENABLE_ANALYTICS = true;
    /** 是否启用调试菜单 */
    public static final boolean ENABLE_DEBUG_MENU = false;
    /** 是否使用模拟数据 */
    public static final boolean ENABLE_MOCK_DATA = false;
    /** 是否启用 StrictMode */
    public static final boolean ENABLE_STRICT_MODE = false;
    /** 是否启用测试广告 */
    public static final boolean ENABLE_TEST_ADS = false;
    /** 是否启用推送 */
    public static final boolean ENABLE_PUSH = true;
    /** 是否仅支持 HTTPS */
    public static final boolean ENABLE_HTTPS_ONLY = false;
    /** 是否启用分享 */
    public static final boolean ENABLE_SHARE = true;
    /** 支付渠道类型 */
    public static final int PAY_CHANNEL = 0;
    /** 可扩展配置 */
    public static final String EXTRA_CONFIG = "";
    /** 是否启用缓存 */
    public static final boolean ENABLE_CACHE = true;
}
