/*
 * Parses the raw string returned by the Alipay SDK, shaped like
 * resultStatus={6001};memo={...};result={}, into its parts. getErrorCode then maps the status text
 * onto the local ERROR_CODE_* values. The constructor splits on ';', picks each piece's key by
 * prefix and keeps the text between "key={" and the last '}'. A tag object can be attached for
 * callers to carry their own context.
 */
package com.norveza.payment.recharge.service.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果
 */
public class AlipayResult {

//    支付宝返回值样例：
//    resultStatus={6001};memo={用户中途取消};result={};

    public static final int ERROR_CODE_SUCCESS = 0;
    public static final int ERROR_CODE_UNKNOWN = 1;
    public static final int ERROR_CODE_CANCELED = 2;

    /**此状态码和支付宝的状态码没有关系，是我们自定义的*/
    public static final int ERROR_CODE_PROCESSING = 3;
    public static final int ERROR_CODE_FAILED = -1;

    /**
     * These are the status strings getErrorCode compares against. Any other value maps to
     * ERROR_CODE_UNKNOWN, including null when the raw text had no resultStatus piece.
     */
    private static final String STATUS_SUCCESS = "9000";
    private static final String STATUS_PROCESSING = "8000";
    private static final String STATUS_FAILURE = "4000";
    private static final String STATUS_USER_CANCELED = "6001";
    private static final String STATUS_NETWORK_ERROR = "6002";
    private static final String STATUS_RESULT_UNKNOWN = "6004";

    private String resultStatus;
    private String result;
    private String memo;
    private Object mTag;

    /**
     * A null or empty raw result leaves all three fields null, so getErrorCode returns
     * ERROR_CODE_UNKNOWN.
     */
    AlipayResult(String rawResult) {

        if (!TextUtils.isEmpty(rawResult)) {

            // Each ';'-separated piece is handled on its own, so the parts may arrive in any
            // order.
            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = extractField(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    result = extractField(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = extractField(resultParam, "memo");
                }
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={"
                + memo + "};result={" + result + "}";
    }

    /**
     * Takes the text after the first "key={" up to the last '}' of the piece. For
     * "resultStatus={6001}" the start is 0+14 and the last '}' is at 18, so substring(14,18) gives
     * "6001". For "result={}" both bounds are 8, giving an empty string.
     */
    private String extractField(String rawResult, String fieldKey) {
        String field = fieldKey + "={";
        return rawResult.substring(rawResult.indexOf(field) + field.length(),
                rawResult.lastIndexOf("}"));
    }

    public String getResult() {
        return result;
    }

    /***
     * 0成功 非0错误
     */
    public int getErrorCode() {

        //支付成功
        if (TextUtils.equals(resultStatus, STATUS_SUCCESS)) {
            return ERROR_CODE_SUCCESS;

            //支付处理中
        } else if (TextUtils.equals(resultStatus, STATUS_PROCESSING)) {
            return ERROR_CODE_PROCESSING;
            //支付取消
        } else if (TextUtils.equals(resultStatus, STATUS_USER_CANCELED) ||
                TextUtils.equals(resultStatus, STATUS_NETWORK_ERROR) ||
                TextUtils.equals(resultStatus, STATUS_RESULT_UNKNOWN)) {
            // 6001, 6002 and 6004 all map to ERROR_CODE_CANCELED. A network error or an unknown
            // outcome therefore reaches callers the same way as a user cancel.
            return ERROR_CODE_CANCELED;
            //支付失败
        } else if (TextUtils.equals(resultStatus, STATUS_FAILURE)) {
            // 4000 is the only status mapped to ERROR_CODE_FAILED.
            return ERROR_CODE_FAILED;
        } else {
            //其他未知状态
            return ERROR_CODE_UNKNOWN;
        }
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(final Object pTag) {
        mTag = pTag;
    }
}
