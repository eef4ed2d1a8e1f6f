/*
 * Report cache for recharge records. It stores records in report_recharge.txt, signs uploads with
 * the charge-and-collection key type, and posts to the first URL that AccountStore returns under
 * "spay", or null if there is none.
 */
package com.norveza.recharge.report;

import com.norveza.base.model.store.AccountStore;
import com.norveza.common.NorvezaUrls;
import com.norveza.security.GeneralSignType;

public class RechargeReportCache extends ReportCache {

    public RechargeReportCache() {
        init("report_recharge.txt", getReportUrl(), GeneralSignType.APPEND_CHARGE_AND_COLECTION_KEY_TYPE);
    }

    @Override
    protected String getReportUrl() {
        String urls[] = AccountStore.getInstance().getUrls("spay", NorvezaUrls.getRechargeReportUrl());

        if (urls != null && urls.length > 0) {

            return urls[0];
        }

        return null;
    }

}
