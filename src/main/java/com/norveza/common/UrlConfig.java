package com.norveza.common;

import com.norveza.base.model.store.AccountStore;

/**
 * The writer's web pages and a few back-end paths of the monthly ticket and the uninstall
 * statistics.
 */
public class UrlConfig {

    public static String getRecommendTicketUrl() {
        return "/appapi/ticket/recommend";
    }

    public static String getDefaultUninstallUrl() {
        return AccountStore.getInstance().getUrl("uninstallStatistic");
    }

    public static String getWriterHomeUrl() {
        return AccountStore.getInstance().buildUrl("web", "/writer/home");
    }

    public static String getWriterPageUrl(String page) {
        return AccountStore.getInstance().buildUrl("web", "/writer/" + page);
    }

    public static String getWriterQuestionsUrl() {
        return getWriterPageUrl("questions");
    }

    public static String getWriterSearchUrl() {
        return getWriterPageUrl("search");
    }
}
