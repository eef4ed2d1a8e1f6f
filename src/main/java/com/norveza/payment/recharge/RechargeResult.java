package com.norveza.payment.recharge;

/** Outcome of a recharge: 1 success, -1 failure, 0 none pending. */
public class RechargeResult {
    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
