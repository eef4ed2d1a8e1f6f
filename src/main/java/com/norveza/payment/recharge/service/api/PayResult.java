/*
 * Mutable result record that the recharge services fill in and pass to PayCallback.onPayFinished.
 * It carries one of the ERROR_CODE constants (or, on one QQ wallet path, a raw server status
 * code), a message, the server order ID and data, and a loading flag. A fresh instance starts at
 * ERROR_CODE_DEFAULT with an empty message.
 */
package com.norveza.payment.recharge.service.api;

public class PayResult {
    public static final int ERROR_CODE_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE = 1;
    public static final int ERROR_CODE_CANCELED = 2;
    public static final int ERROR_CODE_PENDING = 3;
    /**
     * Also the value a new instance starts with; the card service sets it for status 20113, and
     * the QQ wallet service for a QQ result that is neither success nor cancel.
     */
    public static final int ERROR_CODE_DEFAULT = -1;
    public static final int ERROR_CODE_UNAUTHORIZED = 4;
    // 充值错误信息
    private String errorMsg;
    // 充值错误码
    private int errorCode;
    // 标识
    private Object tag;
    // 充值订单ID
    private String orderId;
    /**
     * 充值结果信息
     */
    private String retMessage;
    /**
     * 后台返回JSON data数据
     */
    private String data;

    private boolean showLoading;

    public PayResult() {
        errorCode = ERROR_CODE_DEFAULT;
        errorMsg = "";
        showLoading = false;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getRetMessage() {
        return retMessage;
    }

    public void setRetMessage(String retMessage) {
        this.retMessage = retMessage;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
