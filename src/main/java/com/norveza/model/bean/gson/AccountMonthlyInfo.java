package com.norveza.model.bean.gson;

/**
 * A user's monthly subscription state as the server returns it.
 */
public class AccountMonthlyInfo {
    private String expiredTime;
    private String monthlyMsg;
    private String monthlyType;
    private boolean monthlyAutoRenewSwitch;
    private boolean remind;

    public String getExpiredTime() {
        return expiredTime;
    }

    public String getMonthlyMsg() {
        return monthlyMsg;
    }

    public String getMonthlyType() {
        return monthlyType;
    }

    public boolean isMonthlyAutoRenewSwitch() {
        return monthlyAutoRenewSwitch;
    }

    public boolean isRemind() {
        return remind;
    }

    /** A copy of the pay answer's monthly state, as the account's monthly info; null stays null. */
    public static AccountMonthlyInfo convert(AccountMonthlyInfo from) {
        if (from == null) {
            return null;
        }
        AccountMonthlyInfo info = new AccountMonthlyInfo();
        info.expiredTime = from.expiredTime;
        info.monthlyMsg = from.monthlyMsg;
        info.monthlyType = from.monthlyType;
        info.monthlyAutoRenewSwitch = from.monthlyAutoRenewSwitch;
        info.remind = from.remind;
        return info;
    }
}
