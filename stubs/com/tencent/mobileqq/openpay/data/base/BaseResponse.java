// Stand-in for the QQ wallet SDK (a payment service, not rebuilt): an answer from QQ.
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {
    public int retCode;
    public String retMsg;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
