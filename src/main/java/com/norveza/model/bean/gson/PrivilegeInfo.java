package com.norveza.model.bean.gson;

import java.util.HashMap;

/**
 * A book's member privilege (discount) as the server returns it.
 */
public class PrivilegeInfo {
    private boolean isActivity;
    private boolean isCharge;
    private PrivilegeInfoTransactionInfo transactionInfo;
    private String disCount;
    private String minDiscount;
    /** The book's running activities by type ("501" is the privilege timer). */
    private HashMap<String, PrivilegeBookInfo> activityInfo;

    public String getDisCount() {
        return disCount;
    }

    public String getMinDiscount() {
        return minDiscount;
    }

    public HashMap<String, PrivilegeBookInfo> getActivityInfo() {
        return activityInfo;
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
