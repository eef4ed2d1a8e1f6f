/*
 * Report cache for spend records. It keeps records in report_spend.txt, signs uploads with the
 * book key type, and posts to the first URL that AccountStore returns under "spend", or null if
 * there is none.
 */
package com.norveza.recharge.report;

import com.norveza.base.model.store.AccountStore;
import com.norveza.common.NorvezaUrls;
import com.norveza.security.GeneralSignType;

public class SpendReportCache extends ReportCache {
    public SpendReportCache() {
        init("report_spend.txt", getReportUrl(), GeneralSignType.APPEND_BOOK_KEY_TYPE);
    }

    @Override
    protected String getReportUrl() {
        String urls[] = AccountStore.getInstance().getUrls("spend", NorvezaUrls.getSpendReportUrl());

        if (urls != null && urls.length > 0) {

            return urls[0];
        }

        return null;
    }
}
