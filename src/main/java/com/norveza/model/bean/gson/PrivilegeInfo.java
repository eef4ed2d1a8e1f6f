package com.norveza.model.bean.gson;

/**
 * A book's member privilege (discount) as the server returns it.
 */
public class PrivilegeInfo {
    private boolean isActivity;
    private boolean isCharge;
    private PrivilegeInfoTransactionInfo transactionInfo;
    private String disCount;
    private String minDiscount;

    public String getDisCount() {
        return disCount;
    }

    public String getMinDiscount() {
        return minDiscount;
    }

    public boolean getIsActivity() {
        return isActivity;
    }

    public boolean isCharge() {
        return isCharge;
    }

    public PrivilegeInfoTransactionInfo getTransactionInfo() {
        return transactionInfo;
    }
}
