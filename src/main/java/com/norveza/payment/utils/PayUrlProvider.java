package com.norveza.payment.utils;

import com.norveza.base.model.store.AccountStore;
import com.norveza.common.NorvezaUrls;

/**
 * Paths and pages of the payment module. Paths go after a server name ("spay", "spend") through
 * AccountStore; pages are full URLs on the "web" server.
 */
public class PayUrlProvider {

    /** Member-privilege match ("spend"). */
    public static String getSpendPath() {
        return "/api/buy/privilege/match";
    }

    /** Order query after a payment ("spay"). */
    public static String getPayUrl() {
        return "/api/android/charge?method=orderQuery";
    }

    /** QQ wallet order creation ("spay"). */
    public static String getQQWalletRechargeUrl() {
        return "/api/android/charge?method=qqWalletCreate";
    }

    public static String getMonthlyPrivilegeUrl() {
        return AccountStore.getInstance().buildUrl("web", "/monthly/privilege");
    }

    /** The SMS (RDO) recharge page. */
    public static String getRdoUrl() {
        return NorvezaUrls.getRdoUrl();
    }

    public static String getRechargeRecordUrl() {
        return NorvezaUrls.getRdoUrl();
    }

    /** The SMS (RDO) page for one remembered mode. */
    public static String buildRechargeRecordUrl(Object amount, Object channelId, Object feeCode, Object phone) {
        return NorvezaUrls.getRdoDetailsUrl(amount, channelId, feeCode, phone);
    }
}
