/*
 * Places a whole-book purchase and returns the shared purchase result. buy picks act "full_direct"
 * for direct pay or "full" otherwise and signs timestamp, user_id and act. It builds the request
 * map with price, coupon, bean and discount fields plus the common params, then posts it with
 * SingleBookBuyRequest to the spend URLs. A 200 reply is converted through BuyBookInfo.getResult,
 * and unexpected states and missing replies go to statistics. Any unparsed outcome is returned as
 * code 10005 with the timeout message.
 */
package com.norveza.buy.singlebook;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.android.net.NetResponse;
import com.norveza.base.common.CommonParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.StatisticsReporter;
import com.norveza.base.statistics.model.StatResult;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.base.statistics.log.NetErrorStatistics;
import com.norveza.buy.SingleBookBuyRequest;
import com.norveza.buy.BuyInterface;
import com.norveza.config.AppConfig;
import com.norveza.recharge_buy.R;
import com.norveza.security.GeneralSignType;
import com.norveza.security.SecuritySigner;

import java.util.HashMap;

/**
 * 全本购买
 *
 */
public class SingleBookBuyListener implements BuyInterface {

    public static final String TAG = "BuySingleBookListener";

    @Override
    public NetResponse<com.norveza.android.bean.buy.BuyBookInfo> buy(Context context, BuyInfo buyInfo) {
        final String uid = buyInfo.getUserId();
        final String bookId = buyInfo.getBookId();
        final String price = buyInfo.getPrice();
        final String act;

        // The chosen act is both signed and sent, so the two values must match.
        if (buyInfo.isDirectPay()) {
            act = "full_direct";
        } else {
            act = "full";
        }

        String defaultBeanIds = buyInfo.getBeanInfoIds();

        // This timestamp is in milliseconds, unlike the seconds-based one of the batch chapter
        // purchase; the same value is signed and sent.
        final long timestamp = System.currentTimeMillis();
        String vipCouponCount = String.valueOf(buyInfo.getVipCouponCount());
        //月票额外折扣
        String monthExtraDiscount = buyInfo.getMonthExtraDiscount();
        //上次购买时间
        final String lastBuyTime = String.valueOf(buyInfo.getLastBuyTime());

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("timestamp", String.valueOf(timestamp));
        hashMap.put("user_id", uid);
        hashMap.put("act", act);
        String sign = SecuritySigner.sign(GeneralSignType.APPEND_BOOK_KEY_TYPE, hashMap);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", uid);
        params.put("bookId", bookId);
        params.put("act", act);
        params.put("buy", "true");

        params.put("price", price);
        //会员代金券
        params.put("vipCouponCount", vipCouponCount);

        params.put("timestamp", String.valueOf(timestamp));
        params.put("sign", sign);
        //订阅使用的书币ID
        params.put("beanId", defaultBeanIds);
        //上次购买时间
        params.put("lastBuyTime", lastBuyTime);
        if (!TextUtils.isEmpty(monthExtraDiscount)) {
            params.put("monthExtraDiscount", monthExtraDiscount);
        }

        // Put last, so common parameters replace any same-named value set above.
        params.putAll(CommonParams.getParams());
        LogUtils.info(TAG, "params is =" + params);

        // Also rejects uid "8000000". Validation runs after logging, and a null context is refused
        // here because the failure path calls context.getString.
        if (context == null || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(uid) || "8000000".equals(uid)) {
            throw new IllegalArgumentException("bookId is null or uid is illegal");
        }

        String[] urls = AccountStore.getInstance().getUrls(
                "spend", AppConfig.getBuyUrlPath());
        SingleBookBuyRequest request = new SingleBookBuyRequest(urls, params);
        NetResponse<BuyBookInfo> response = request.execute();

        NetResponse<com.norveza.android.bean.buy.BuyBookInfo> netResponse = new NetResponse<>();

        // Remains 0 unless a 200 reply carried a body. Code 10103 is reported to statistics but
        // still ends in the failure block.
        int processResult = 0;
        if (response.getCode() == 200) {
            final BuyBookInfo buyBookInfo = response.getResult();
            if (buyBookInfo != null) {
                // BuyBookInfo.getResult maps the server's code to the response code, for example
                // "10" to 20001, so a 200 here does not mean the purchase succeeded.
                netResponse = buyBookInfo.getResult();
                netResponse.getResult().setUserId(uid);
                // A state other than "200" still returns normally, but it is also reported to
                // statistics with the url and params.
                if (!TextUtils.equals(String.valueOf(200), buyBookInfo.getState())) {
                    // 统计点
                    StatisticsReporter.report(new StatResult(buyBookInfo.getState(), params, request.getRequestUrl(), uid, netResponse.getException()));
                }
                processResult = 1;
            } else {
                // 统计点
                StatisticsReporter.report(new StatResult("1001010", params, request.getRequestUrl(), uid, response.getException()));
            }
        } else if (response.getCode() == 10103) {
            // 统计点
            StatisticsReporter.report(new StatResult(String.valueOf(10103), params, request.getRequestUrl(), uid, response
                    .getException()));
        }

        // Reports against the host of the first URL, so urls needs at least one entry, and then
        // marks the empty response as a timeout.
        if (processResult == 0) {
            // 加入网络打点
            NetErrorStatistics.reportNetErrorDirect("ne_b_sb_f1", 10001, NetErrorStatistics
                    .getHost(urls[0]));
            netResponse.setMsg(context.getString(R.string.net_timeout));
            netResponse.setCode(10005);
        }
        return netResponse;
    }
}
