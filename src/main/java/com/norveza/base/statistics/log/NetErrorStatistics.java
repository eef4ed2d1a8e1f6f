/*
 * Reports failed network requests as "NetErrorActivity" statistics events. reportNetError maps a
 * request URL to a short event name by finding one of the fixed path fragments inside it and drops
 * URLs matching none, while reportNetErrorDirect uses the URL itself as the name; both skip
 * reporting when the device is offline. sendErrorReport attaches the error code and domain only
 * when they carry a value. getErrorCode and getHost let callers derive those two inputs from an
 * exception and a URL.
 */
package com.norveza.base.statistics.log;

import android.text.TextUtils;

import com.norveza.android.app.BaseApplication;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.statistics.StatisticsAgent;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * 网络错误代码统计
 */
public class NetErrorStatistics {
    private static final String TAG = "NetErrorStatisticsUtils";
    /**
     * Keys are substrings searched for in the full URL and values are the event names sent; some
     * keys include query text, so the URL must contain that exact text in that order.
     */
    private final static Map<String, String> ERROR_NAME_MAP = new HashMap<String, String>();

    static {

        ERROR_NAME_MAP.put("/api/ticket/ticketlist", "ne_dt_lst_f");
        ERROR_NAME_MAP.put("/api/ticket/remind", "ne_dt_di_f");
        ERROR_NAME_MAP.put("/api/ticket/getticket", "ne_dt_fch_f");
        ERROR_NAME_MAP.put("/andapi/book/checkup", "ne_bs_cu_f");
        ERROR_NAME_MAP.put("/novel/i.php?do=is_check", "ne_sm_bu_f");

        ERROR_NAME_MAP.put("/appapi/ppuser/ppuser_app_vcode.php", "ne_ma_pv_f");
        ERROR_NAME_MAP.put("/appapi/ppuser/ppuser_app_bind_server.php", "ne_lg_ab_f");
        ERROR_NAME_MAP.put("/appapi/ppuser/ppuser_three_jb_server.php", "ne_lg_anb_f");
        ERROR_NAME_MAP.put("/appapi/ppuser/ppuser_updt_mobile_bd.php", "ne_ma_udbp_f");
        ERROR_NAME_MAP.put("/appapi/ppuser/ppuser_email_upd_pwd_server.php", "ne_ma_efp_f");
        ERROR_NAME_MAP.put("/appapi/ppuser/ppuser_app_mobile_backpwd.php", "ne_ma_pfp_f");
        ERROR_NAME_MAP.put("/appapi/login_server/app_mobile_validate_pwd_server.php", "ne_mav_ldp_f");
        ERROR_NAME_MAP.put("/appapi/ppuser/ppuser_upd_pwd_server.php", "ne_ma_mp_f");
        ERROR_NAME_MAP.put("/appapi/login_server/app_login_out_server.php", "ne_ma_lo_f");

        ERROR_NAME_MAP.put("/andapi/verifyorder/index", "ne_b_dp_f");
        ERROR_NAME_MAP.put("/andapi/createorder/index", "ne_b_dp_o_f");
        ERROR_NAME_MAP.put("/andapi/chapterbatchbuy/index", "ne_b_bc_bi_f");
        ERROR_NAME_MAP.put("/api/android/info/index/v1?data=1&method=getFastPay", "ne_r_fp_f");
        ERROR_NAME_MAP.put("/api/android/wxpay?method=orderCreate", "ne_rg_wx_o_f");
        ERROR_NAME_MAP.put("/api/android/alipay?method=orderCreate", "ne_rg_al_o_f");

        ERROR_NAME_MAP.put("/api/shuqiandroid/act/", "ne_s_bm_f");
    }

    private static void reportWithNameLookup(String url, int errorCode, String host) {

        if (ERROR_NAME_MAP != null && ERROR_NAME_MAP.size() > 0) {
            // Only URLs matching a key are reported; the rest are ignored.
            String name = findErrorName(url);
            if (!TextUtils.isEmpty(name))
                sendErrorReport(name, errorCode, host);
        }
    }


    private static String findErrorName(String url) {
        String name = null;
        for (Map.Entry<String, String> entry : ERROR_NAME_MAP.entrySet()) {
            if (url.contains(String.valueOf(entry.getKey()))) {
                name = String.valueOf(entry.getValue());
                break;
            }
        }
        return name;
    }

    /**
     * @param url:     完整链接
     * @param code:    错误码
     * @param domain:域名服务器
     */
    public static void reportNetError(String url, int code, String domain) {
        if (!TextUtils.isEmpty(url)) {
            if (NetworkUtils.isNetworkConnected(BaseApplication.getAppContext())) {
                // 匹配接口名字 上报
                reportWithNameLookup(url, code, domain);
            }
        }
    }

    /**
     * 直接拿url做名字
     *
     * @param url
     * @param code
     * @param domain
     */
    public static void reportNetErrorDirect(String url, int code, String domain) {
        if (!TextUtils.isEmpty(url)) {
            if (NetworkUtils.isNetworkConnected(BaseApplication.getAppContext())) {
                sendErrorReport(url, code, domain);
            }
        }
    }

    private static void sendErrorReport(String name, int code, String domain) {
        // With code 0 and no domain the event carries only the name; otherwise a map holds
        // whichever is present, e.g. code 10102 with an empty domain sends {code=10102}.
        if (code == 0 && TextUtils.isEmpty(domain)) {
            StatisticsAgent.onEvent("NetErrorActivity", name);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            if (code != 0)
                map.put("code", String.valueOf(code));
            if (!TextUtils.isEmpty(domain))
                map.put("domain", domain);

            StatisticsAgent.onEventWithParams("NetErrorActivity", name, map);
        }
    }

    /**
     * 获取网络访问错误码
     *
     * @param throwable 异常
     * @return 如果异常为null，返回10006；
     *         如果异常为UnknownHostException，返回10102；
     *         如果异常为SocketTimeoutException，返回10101；
     *         如果为其他，返回10001
     */
    public static int getErrorCode(Throwable throwable) {
        // Starts at 10001, so any exception not singled out below, including interrupted and
        // execution failures, keeps the generic code.
        int errorCode = 10001;
        if (throwable == null) {
            errorCode = 10006;
        } else if (throwable instanceof UnknownHostException) {
            errorCode = 10102;
        } else if (throwable instanceof SocketTimeoutException) {
            errorCode = 10101;
        } else if (throwable instanceof InterruptedException) {
        } else if (throwable instanceof ExecutionException) {
        }
        return errorCode;
    }

    public static String getHost(String url) {
        String host = "";
        // Null, empty or blank input returns an empty string without parsing.
        if (TextUtils.isEmpty(url) || "".equals(url.trim())) {
            return host;
        }
        try {
            // Unparseable text falls back to an empty string, but a URL that parses without a
            // host, such as "/api/x", makes getHost return null.
            URI u = new URI(url);
            host = u.getHost();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return host;
    }
}
