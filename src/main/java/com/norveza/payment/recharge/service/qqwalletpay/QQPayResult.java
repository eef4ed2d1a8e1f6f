/*
 * Wraps a raw QQ wallet return code and maps it onto three values: 0 stays success, -1 stays
 * canceled, and every other code becomes failure (1).
 */
package com.norveza.payment.recharge.service.qqwalletpay;

/**
 * @Description: QQ充值结果类
 */
public class QQPayResult {

    /** 腾讯充值支付成功 **/
    public static final int ERROR_CODE_SUCCESS = 0;
    /** 腾讯充值支付失败 **/
    public static final int ERROR_CODE_FAILURE = 1;
    /** 腾讯充值支付取消 **/
    public static final int ERROR_CODE_CANCELED = -1;
    /** 充值错误码 **/
    private final int mErrorCode;
    // 标识
    private Object mTag;

    /**
     * Package-private; QQWalletPayService builds one from PayResponse.retCode only to call
     * getErrorCode.
     */
    QQPayResult(final int errorCode) {
        mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        return "QQPayResult  errorCode = { " + mErrorCode
                + " }";
    }

    public Object getTag() {
        return mTag;
    }

    /**
     * 转义后的错误Code
     *
     * @return
     */
    public int getErrorCode() {
        // Failure is the default, so for example retCode 5 or -2 returns 1.
        int code = ERROR_CODE_FAILURE;
        if (mErrorCode == 0) {
            code = ERROR_CODE_SUCCESS;
        }
        else if (mErrorCode == -1) {
            code = ERROR_CODE_CANCELED;
        }
        return code;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }
}
