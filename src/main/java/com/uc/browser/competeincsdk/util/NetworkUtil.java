package com.uc.browser.competeincsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Classifies the current connection as wifi, a mobile APN-style name, or a 2G to 4G generation.
 * Each public query passes cacheNetwork false to a private fetch method, which queries
 * ConnectivityManager synchronously. With cacheNetwork true, the method instead returns the last
 * result, or starts a background NetworkRefreshTask and returns null. Before either path, the
 * fetch methods return fields of networkCache when it is set, checking again under the class lock.
 * fetchNetworkInfo is the one place that reads the system service and records lastNetworkInfo.
 */
public class NetworkUtil {

    public static final int NETWORK_TYPE_UNKNOWN = 0;
    public static final int NETWORK_TYPE_2G = 1;
    public static final int NETWORK_TYPE_2_5G = 2;
    public static final int NETWORK_TYPE_2_75G = 3;
    public static final int NETWORK_TYPE_3G = 4;
    public static final int NETWORK_TYPE_WIFI = 5;
    public static final int NETWORK_TYPE_4G = 6;

    /**
     * When non-null, overrides live queries for wifi, connected, type and NetworkInfo.
     */
    private static NetworkCache networkCache = null;
    /**
     * True while a background refresh has been started and has not finished; it keeps the cached
     * path from starting a second thread.
     */
    private static boolean fetchingNetwork = false;
    /**
     * Result of the most recent live lookup, possibly null, returned by the cached path.
     */
    private static NetworkInfo lastNetworkInfo = null;

    public static int getNetworkCode(Context context) {
        return resolveNetworkCode(false, context);
    }

    public static int getNetworkClass(Context ctx) {
        // The codes differ from the NETWORK_TYPE constants: 3 for wifi, 1 for any 2G subtype, 2
        // for 3G or 4G, and 0 otherwise, such as no network.
        return isWifi(ctx) ? 3 : (is2GNetwork(ctx) ? 1
                : (is3GOrBetter(ctx) ? 2 : 0));
    }

    private static int resolveNetworkCode(boolean cacheNetwork, Context context) {
        if (isWifiConnected(cacheNetwork, context)) {
            return NETWORK_TYPE_WIFI;
        }
        // The strings "-1" (no network), "-2" (no cached info yet) and "0" (unrecognised subtype)
        // match none of the tests below and fall through to NETWORK_TYPE_UNKNOWN.
        String subtypeName = fetchSubtypeName(cacheNetwork, context);
        if (subtypeName != null) {
            if ("2G".equalsIgnoreCase(subtypeName)) {
                return NETWORK_TYPE_2G;
            } else if ("2.5G".equalsIgnoreCase(subtypeName)) {
                return NETWORK_TYPE_2_5G;
            } else if ("2.75G".equalsIgnoreCase(subtypeName)) {
                return NETWORK_TYPE_2_75G;
            } else if ("3G".equalsIgnoreCase(subtypeName)) {
                return NETWORK_TYPE_3G;
            } else if ("4G".equalsIgnoreCase(subtypeName)) {
                return NETWORK_TYPE_4G;
            }
        }
        return NETWORK_TYPE_UNKNOWN;
    }

    public static boolean isWifi(Context context) {
        return isWifiConnected(false, context);
    }

    private static boolean isWifiConnected(boolean cacheNetwork,
                                           Context context) {
        // The unlocked test keeps the common case lock-free; the re-check under the lock guards
        // against the field being cleared between the two reads.
        if (networkCache != null) {
            synchronized (NetworkUtil.class) {
                if (networkCache != null) {
                    return networkCache.wifiConnected;
                }
            }
        }
        // Non-mobile connections other than wifi, such as ethernet, also report "wifi" from
        // fetchNetworkType and so count here.
        return "wifi".equals(fetchNetworkType(cacheNetwork, context));
    }

    static NetworkInfo fetchNetworkInfo(boolean cacheNetwork, Context ctx) {
        if (networkCache != null) {
            synchronized (NetworkUtil.class) {
                if (networkCache != null) {
                    return networkCache.networkInfo;
                }
            }
        }
        // Cached mode never blocks: it returns the previous result, or starts one refresh thread
        // and returns null until that thread records a result.
        if (cacheNetwork) {
            if (lastNetworkInfo != null) {
                return lastNetworkInfo;
            } else if (!fetchingNetwork) {
                fetchingNetwork = true;
                Thread networkRefreshThread = new Thread(
                        new NetworkRefreshTask(ctx));
                networkRefreshThread.start();
            }
            return null;
        }
        NetworkInfo activeNetworkInfo = null;
        try {
            android.net.ConnectivityManager mgr = (android.net.ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mgr == null) {
                return null;
            }
            activeNetworkInfo = mgr.getActiveNetworkInfo();
            // When the active network is missing or not connected, the first connected entry from
            // getAllNetworkInfo is used instead.
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                NetworkInfo[] allNetworkInfos = mgr.getAllNetworkInfo();
                if (allNetworkInfos != null) {
                    for (int i = 0; i < allNetworkInfos.length; i++) {
                        if (allNetworkInfos[i] != null
                                && allNetworkInfos[i].isConnected()) {
                            activeNetworkInfo = allNetworkInfos[i];
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early null return and exceptions, so
            // lastNetworkInfo may be set to null and the fetching flag is always released.
            lastNetworkInfo = activeNetworkInfo;
            fetchingNetwork = false;
        }
        return activeNetworkInfo;
    }

    public static boolean hasNetwork(Context context) {
        if (networkCache != null) {
            synchronized (NetworkUtil.class) {
                if (networkCache != null) {
                    return networkCache.connected;
                }
            }
        }
        String netType = getNetworkType(context);
        // Any other type string, including a lowercased extra-info name, counts as connected.
        return !"unknown".equals(netType)
                && !"no_network".equals(netType);
    }

    private static String fetchNetworkType(boolean cacheNetwork, Context ctx) {
        if (networkCache != null) {
            synchronized (NetworkUtil.class) {
                if (networkCache != null) {
                    return networkCache.networkType;
                }
            }
        }
        String net;
        NetworkInfo netInfo;
        if (cacheNetwork) {
            netInfo = getCachedNetworkInfo(ctx);
            if (netInfo == null) {
                // No cached info yet returns "nocache", which differs from "no_network" for a live
                // lookup with no connection.
                return "nocache";
            }
        } else {
            netInfo = getActiveNetworkInfo(ctx);
        }
        if (netInfo == null) {
            net = "no_network";
        } else {
            int netType = netInfo.getType();
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                net = "wifi";
            } else {
                if (netInfo.getExtraInfo() != null) {
                    // Mobile types take the lowercased extra info, e.g. "CMNET" becomes "cmnet";
                    // text containing none of the keywords below is returned as is, and a null
                    // extra leaves "unknown".
                    net = netInfo.getExtraInfo().toLowerCase();
                } else {
                    net = "unknown";
                }
                if (netType == ConnectivityManager.TYPE_MOBILE) {
                    if (net.contains("cmwap")) {
                        net = "cmwap";
                    } else if (net.contains("cmnet")) {

                        net = "cmnet";
                    } else if (net.contains("uniwap")) {
                        net = "uniwap";
                    } else if (net.contains("uninet")) {
                        net = "uninet";
                    } else if (net.contains("3gwap")) {
                        net = "3gwap";
                    } else if (net.contains("3gnet")) {
                        net = "3gnet";
                    } else if (net.contains("ctwap")) {
                        net = "ctwap";
                    } else if (net.contains("ctnet")) {
                        net = "ctnet";
                    }
                } else {
                    // Any connected type that is neither TYPE_WIFI nor TYPE_MOBILE is reported as
                    // "wifi".
                    net = "wifi";
                }
            }

        }

        return net;
    }

    public static boolean is2GNetwork(Context ctx) {
        String subtypeName = getNetworkSubtype(ctx);
        // Exact, case-sensitive comparison against the strings fetchSubtypeName produces; "-1" and
        // "0" are not counted as 2G.
        return "2G".equals(subtypeName) || "2.5G".equals(subtypeName)
                || "2.75G".equals(subtypeName);
    }

    private static String fetchSubtypeName(boolean cacheNetwork, Context ctx) {
        NetworkInfo netInfo;
        if (cacheNetwork) {
            netInfo = getCachedNetworkInfo(ctx);
            if (netInfo == null) {
                return "-2";
            }
        } else {
            netInfo = getActiveNetworkInfo(ctx);
        }
        String subtypeName;
        if (netInfo == null) {
            subtypeName = "-1";
        } else {
            // Subtypes not listed here give "0"; 1xRTT and EDGE are grouped together as "2.75G".
            switch (netInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    subtypeName = "2.75G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    subtypeName = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    subtypeName = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    subtypeName = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    subtypeName = "2.5G";
                    break;
                default:
                    subtypeName = "0";
                    break;
            }
        }
        return subtypeName;
    }

    public static boolean is3GOrBetter(Context ctx) {
        String subtypeName = getNetworkSubtype(ctx);
        // Works by exclusion, so "3G", "4G" and any string not listed count as 3G or better.
        return !"-1".equals(subtypeName) && !"0".equals(subtypeName)
                && !"2G".equals(subtypeName) && !"2.5G".equals(subtypeName)
                && !"2.75G".equals(subtypeName);
    }

    public static NetworkInfo getActiveNetworkInfo(Context ctx) {
        return fetchNetworkInfo(false, ctx);
    }

    public static String getNetworkType(Context ctx) {
        return fetchNetworkType(false, ctx);
    }

    public static String getNetworkSubtype(Context ctx) {
        return fetchSubtypeName(false, ctx);
    }

    public static String getSimOperatorName(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telManager.getSimOperator();
        // A null operator code gives "UNKNOW"; only the four listed codes map to fixed labels, and
        // every other code also gives "UNKNOW".
        if (operator == null) {
            return "UNKNOW";
        }
        if (operator.equals("46000") || operator.equals("46002")) {
            return "移动";
        } else if (operator.equals("46001")) {
            return "联通";
        } else if (operator.equals("46003")) {
            return "电信";
        }
        return "UNKNOW";
    }

    private static NetworkInfo getCachedNetworkInfo(Context ctx) {
        // Non-blocking variant used by the cacheNetwork branches; it may return null while a
        // refresh is in flight.
        return fetchNetworkInfo(true, ctx);
    }
}
