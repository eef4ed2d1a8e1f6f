/*
 * Static entry point that lazily creates one recharge and one spend ReportCache and routes records
 * to them by type. report wraps the parameter map in a ReportRecord. flushAll passes null records,
 * which upload whatever is cached without adding data. release drops both instances, so the next
 * call creates new ones that reuse the same cache files.
 */
package com.norveza.recharge.report;

import java.util.Map;

public class ReportManager {
    static private ReportCache rechargeReporter;
    static private ReportCache spendReporter;

    private static void createRechargeReporter() {
        rechargeReporter = new RechargeReportCache();

    }

    private static void createSpendReporter() {
        spendReporter = new SpendReportCache();
    }

    public static void flushAll() {
        flushRecharge();
        flushSpend();
    }

    private static void flushRecharge() {
        if (rechargeReporter == null) {
            createRechargeReporter();

        }
        rechargeReporter.record(null);
    }

    private static void flushSpend() {
        if (spendReporter == null) {
            createSpendReporter();

        }
        spendReporter.record(null);
    }

    /**
     * Types other than RECHARGE_TYPE and SPEND_TYPE are silently ignored.
     */
    public static void report(Map<String, String> params, int type) {
        if (ReportConstants.RECHARGE_TYPE == type) {
            if (rechargeReporter == null) {
                createRechargeReporter();

            }
            dispatch(rechargeReporter, params);
        } else if (ReportConstants.SPEND_TYPE == type) {
            if (spendReporter == null) {
                createSpendReporter();

            }
            dispatch(spendReporter, params);
        }

    }

    private static void dispatch(ReportCache reporter, Map<String, String> params) {
        ReportRecord reportRecord = new ReportRecord();
        reportRecord.putParams(params);
        reporter.report(reportRecord);
    }

    public static void release() {
        if (rechargeReporter != null) {
            rechargeReporter = null;
        }
        if (spendReporter != null) {
            spendReporter = null;
        }
    }
}
