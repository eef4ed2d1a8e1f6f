package com.norveza.controller.api.navigation;

/**
 * 导航操作接口
 */
public interface NavigationHandler {

    /**
     * 打开频道详情页
     *
     * @param context    上下文
     * @param channelId  频道ID
     */
    void openChannelDetail(android.content.Context context, String channelId);

    /**
     * 打开频道详情页（参数为 JSON）
     *
     * @param context    上下文
     * @param jsonInfo   含频道ID的JSON
     */
    void openChannelDetailFromJson(android.content.Context context, String jsonInfo);

    /**
     * 打开频道页
     *
     * @param context    上下文
     * @param channelId  频道ID
     */
    void openChannel(android.content.Context context, String channelId);

    /**
     * 打开频道页（参数为 JSON）
     *
     * @param context    上下文
     * @param jsonInfo   含频道ID的JSON
     */
    void openChannelFromJson(android.content.Context context, String jsonInfo);

    /**
     * 打开搜索页
     */
    void openSearchPage(android.content.Context context);

    /**
     * 打开分类页
     */
    void openCategoryPage(android.content.Context context);

    /**
     * 打开启动页
     */
    void openStartPage(android.content.Context context);

    /**
     * 打开网页
     *
     * @param context  上下文
     * @param title    网页标题
     * @param url      网页URL
     * @param status   状态值
     */
    void openWebPage(android.content.Context context, String title, String url, int status);

    /**
     * 打开外部页面
     *
     * @param context  上下文
     * @param url      外部链接
     */
    void openExternal(android.content.Context context, String url);
}
