/*
 * Returns fixed Migu endpoints, both relative paths without a host and full WAP URLs; most of the
 * WAP URLs go through MiguConfig.toWapUrl, so a host property can redirect them.
 */
package com.norveza.migu;

/**
 * 用于获取url
 **/
public class MiguUrls {
    /**
     * 获取绑定咪咕账号的Path
     */
    public static String getMiguBindingPath() {
        return "/appapi/ppuser/ppuser_app_binding_migu.php";
    }

    /**
     * 获取ssoToken的Url
     */
    public static String getSsoTokenUrl() {
        // Returned as written, so the host property does not affect it.
        return "https://wap.cmread.com/sso/token4sdk";
    }

    /**
     * 获取消费记录的Url
     */
    public static String getConsumeRecordsUrl() {
        // Passed through toWapUrl, so a set host property replaces the wap.cmread.com prefix.
        return MiguConfig.toWapUrl("https://wap.cmread.com/r/p/consumedata.jsp");
    }

    /**
     * 获取消费记录的Path
     */
    public static String getConsumeRecordsPath() {
        return "/andapi/cmread/consumerecords";
    }

    /**
     * 获取充值的Url
     */
    public static String getChooseMoneyUrl() {
        return MiguConfig.toWapUrl("https://wap.cmread.com/r/p/choosemoney.jsp?vt=3");
    }

    /**
     * 获取查询书券余额的Path
     */
    public static String getSpacePath() {
        return "/andapi/cmread/space";
    }

    /**
     * 获取购买记录的Path
     */
    public static String getOrderLogPath() {
        // Unlike the other paths, this one already carries a query parameter.
        return "/api/android/info?method=mgOrderLog";
    }

    /**
     * 获取当前包期状态的Url
     */
    public static String getStatusUrl() {
        return MiguConfig.toWapUrl("https://wap.cmread.com/r/p/statusdata.jsp");
    }


    public static String getCheckUpdatePath() {
        return "/novel/i.php?do=mg_check";
    }

}
