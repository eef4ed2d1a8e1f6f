/*
 * Holds the entrance of the current purchase or recharge in one static string, plus an entry type.
 * setEntr and recordEntry store the string with type 1, and clear resets both. The getters split
 * the string at its first colon into an entrance and an extra. The event methods send the entrance
 * with the order fields to StatisticsAgent.
 */
package com.norveza.base.statistics;

import java.util.HashMap;

/**
 * Where the user entered the current purchase or recharge from: a web page hands its entrance
 * ("source" or "source:extra") with {@link #setEntr}, screens with {@link #recordEntry}. The
 * events of the order and the entry carry it.
 */
public class EntrManager {

    /**
     * Guarded by the class lock together with sEntryType. It is never null, because setEntr maps
     * null to "" and clear resets it to "".
     */
    private static String sEntr = "";
    private static int sEntryType;

    public static synchronized void setEntr(String entr) {
        sEntr = entr == null ? "" : entr;
        sEntryType = 1;
    }

    public static void recordEntry(String entr) {
        setEntr(entr);
    }

    public static synchronized void clear() {
        sEntr = "";
        sEntryType = 0;
    }

    public static synchronized String getEntr() {
        return sEntr;
    }

    public static synchronized int getEntryType() {
        return sEntryType;
    }

    public static synchronized void setEntryType(int type) {
        sEntryType = type;
    }

    /** The entrance without its extra. */
    public static String getEntrance() {
        String entr = getEntr();
        // Splits at the first colon only: "web:banner:2" gives entrance "web" and extra
        // "banner:2". Without a colon the whole string is the entrance and the extra is "".
        int i = entr.indexOf(':');
        return i < 0 ? entr : entr.substring(0, i);
    }

    /** The part after "source:", or "". */
    public static String getEntranceExtra() {
        String entr = getEntr();
        int i = entr.indexOf(':');
        return i < 0 ? "" : entr.substring(i + 1);
    }

    public static String getEntranceDetail() {
        return getEntranceExtra();
    }

    public static String getSource() {
        return getEntrance();
    }

    public static String getSourceExtra() {
        return getEntranceExtra();
    }

    public static String getEntrySource() {
        return getEntrance();
    }

    public static String getEntryExtra() {
        return getEntranceExtra();
    }

    public static void onEntryEvent(String page, String action, String entrance, String orderId, String way,
                                    String extra) {
        // The keys entr, orderid, rcway and ext carry entrance, orderId, way and extra; a null
        // argument goes into the map as null.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("entr", entrance);
        params.put("orderid", orderId);
        params.put("rcway", way);
        params.put("ext", extra);
        StatisticsAgent.onEvent(page, action, params);
    }

    public static void onOrderEvent(String page, String action, String entrance, String orderId, String way,
                                    String extra) {
        onEntryEvent(page, action, entrance, orderId, way, extra);
    }

    public static void recordEntrance(String page, String action, String entrance, String orderId, String way,
                                      String extra) {
        onEntryEvent(page, action, entrance, orderId, way, extra);
    }

    public static void reportAction(String page, String action, String entrance, String orderId, String way,
                                    String extra) {
        onEntryEvent(page, action, entrance, orderId, way, extra);
    }
}
