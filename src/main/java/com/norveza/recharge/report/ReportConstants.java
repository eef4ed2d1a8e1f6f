/*
 * Constants shared by the report classes: the two report types that ReportManager dispatches on,
 * and the 5-minute (300,000 ms) resend interval that ReportCache uses.
 */
package com.norveza.recharge.report;

public class ReportConstants {
    /**
     * 充值
     */
    public static final int RECHARGE_TYPE = 1;

    /**
     * 花费
     */
    public static final int SPEND_TYPE = 2;

    public static final String SUCCESS_CODE = "201";

    /**
     * 默认上传类型：充值
     */
    public static final String DEFAULT_TYPE = "1";

    /**
     * 两次重发届限制空间，单位ms
     */
    public static final long RESEND_INTERVAL_MS = 5 * 60 * 1000l;
}
