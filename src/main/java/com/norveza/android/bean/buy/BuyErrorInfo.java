/*
 * Holds a failure code and message, with two names for each accessor. getErrorCode and getFailCode
 * read the same field, and setErrorMsg and setErrorMessage write the same one.
 */
package com.norveza.android.bean.buy;

import java.io.Serializable;

/**
 * Why a purchase failed: a code and a message.
 */
public class BuyErrorInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int errorCode;
    private String errorMsg;

    public int getErrorCode() {
        return errorCode;
    }

    public int getFailCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The only reader of the message; it is null until set.
     */
    public String getFailMessage() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setErrorMessage(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
