/*
 * Sends a batch chapter purchase to the server and turns the reply into the app's shared purchase
 * result; it also offers a separate query for batch bargain details. buy reads the BuyInfo fields,
 * signs timestamp, user_id and act, and builds the request map. It posts that map with
 * BatchBuyRequest to the spend URLs and converts the BuyChapterInfo reply through its getResult.
 * Unexpected states and missing replies are reported to statistics, and any path without a parsed
 * reply ends with code 10005 and the timeout message. getBatchBargainInfo runs its own request and
 * never returns null.
 */
package com.norveza.buy.batch;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.android.net.NetResponse;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.CommonParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.StatisticsReporter;
import com.norveza.base.statistics.model.StatResult;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.base.statistics.log.NetErrorStatistics;
import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.buy.ChapterBargainRequest;
import com.norveza.buy.BatchBuyRequest;
import com.norveza.buy.BuyInterface;
import com.norveza.buy.singlechapter.BuyChapterInfo;
import com.norveza.config.AppConfig;
import com.norveza.recharge_buy.R;
import com.norveza.security.GeneralSignType;
import com.norveza.security.SecuritySigner;

import java.util.HashMap;

/**
 * 批量购买时的网络请求
 */
public class BatchChapterBuyModel implements BuyInterface {

    private static final String TAG = CommonUtils.makeLogTag("BuyBatchChapterModel");

    @Override
    public NetResponse<BuyBookInfo> buy(Context context, BuyInfo buyInfo) {
        final String bookId = buyInfo.getBookId();
        final String uid = buyInfo.getUserId();
        final String chapterId = buyInfo.getChapterId();
        // An empty or null count becomes 0. Otherwise Integer.parseInt is used, so "20" gives 20,
        // and a non-numeric string throws NumberFormatException before any request is made.
        final int chapterCount = TextUtils.isEmpty(buyInfo.getChapterCount()) ? 0 : Integer.parseInt(buyInfo
                .getChapterCount());
        final int discount = TextUtils.isEmpty(buyInfo.getDiscount()) ? 0 : Integer.parseInt(buyInfo.getDiscount());
        final String price = buyInfo.getPrice();
        final String defaultBeanIds = buyInfo.getBeanInfoIds();
        final String lastBuyTime = String.valueOf(buyInfo.getLastBuyTime());
        final String vipCouponCount = String.valueOf(buyInfo.getVipCouponCount());

        // This value is in seconds, not milliseconds: 12345678 ms gives "12345". The same string
        // is both signed and sent, so the two must stay in step.
        final String timestamp = "" + System.currentTimeMillis() / 1000;
        HashMap<String, String> map = new HashMap<>();
        map.put("timestamp", String.valueOf(timestamp));
        map.put("user_id", uid);
        map.put("act", "chapter");
        // Only timestamp, user_id and act go into this signature; the other request fields are not
        // signed here.
        String sign = SecuritySigner.sign(GeneralSignType.APPEND_BOOK_KEY_TYPE, map);
        //月票额外折扣
        String monthExtraDiscount = buyInfo.getMonthExtraDiscount();

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", uid);
        params.put("bookId", bookId);
        params.put("act", "chapter");
        //批量购买类型
        params.put("batchType", String.valueOf(buyInfo.getBatchType()));
        //向后的第一章id
        params.put("firstPayCid", chapterId);
        //批量购买的章节数
        params.put("chapterCount", String.valueOf(chapterCount));
        //批量购买的折扣
        params.put("discount", String.valueOf(discount));
        //是购买行为（购买为true，非购买行为则是false）
        params.put("buy", "true");

        // 书币出售价格
        params.put("price", price);
        //会员代金券
        params.put("vipCouponCount", vipCouponCount);

        params.put("timestamp", timestamp);
        params.put("sign", sign);
        //订阅使用的书币ID
        params.put("beanId", defaultBeanIds);
        //上次购买时间
        params.put("lastBuyTime", lastBuyTime);
        if (!TextUtils.isEmpty(monthExtraDiscount)) {
            params.put("monthExtraDiscount", monthExtraDiscount);
        }

        //是否默认价格
        params.put("isDefaultPrice", String.valueOf(buyInfo.getIsDefaultPrice()));

        // Added last, so any same-named entry from the common parameters replaces the value set
        // above.
        params.putAll(CommonParams.getParams());

        LogUtils.info(TAG, "params is =" + params);

        // Checked after the map is built and logged, so a bad call still logs its params before
        // the exception. A null context has to be refused here because the failure path below
        // calls context.getString.
        if (context == null || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(uid)) {
            throw new IllegalArgumentException("bookId is null or uid is illegal");
        }

        String[] urls = AccountStore.getInstance().getUrls(
                "spend", AppConfig.getBuyUrlPath());

        BatchBuyRequest request = new BatchBuyRequest(urls, params);
        NetResponse<BuyChapterInfo> response = request.execute();

        NetResponse<BuyBookInfo> netResponse = new NetResponse<>();

        // Stays 0 unless a 200 reply carried a non-null body; code 10103 and every other code fall
        // through to the failure block.
        int processResult = 0;
        if (response.getCode() == 200) {
            final BuyChapterInfo buyChapterInfo = response.getResult();
            if (buyChapterInfo != null) {
                // The outgoing response is replaced by the one BuyChapterInfo.getResult returns,
                // and the user id is stamped onto its result.
                netResponse = buyChapterInfo.getResult();
                netResponse.getResult().setUserId(uid);
                // A state other than "200" is still returned to the caller, but it is also
                // reported to statistics with the request url and params.
                if (!TextUtils.equals(String.valueOf(200), buyChapterInfo.getState())) {
                    // 统计点
                    StatisticsReporter.report(new StatResult(buyChapterInfo.getState(), params, request.getRequestUrl(), uid, netResponse.getException()));
                }
                processResult = 1;
            } else {
                // 统计点
                StatisticsReporter.report(new StatResult("1001010", params, request.getRequestUrl(), uid, response.getException()));
            }
        } else if (response.getCode() == 10103) {
            // 统计点
            StatisticsReporter.report(new StatResult(String.valueOf(10103), params, request.getRequestUrl(), uid, response.getException()));
        }

        // Overwrites msg and code on the empty response created above and logs a network error
        // against the host of the first URL, so urls must hold at least one entry.
        if (processResult == 0) {
            netResponse.setMsg(context.getString(R.string.net_timeout));
            netResponse.setCode(10005);
            NetErrorStatistics.reportNetErrorDirect("ne_b_sc_f1",
                    10001, NetErrorStatistics.getHost(urls[0]));
        }

        return netResponse;
    }

    /**
     * Requests bargain info for batchType and chapterCount starting at chapter cid. It returns the
     * server object only for a 200 reply with a body; otherwise it returns a fresh object with
     * state 10103 and a retry message, so callers check the state instead of null.
     */
    public WrapChapterBatchBarginInfo getBatchBargainInfo(String bookId, String userId, String cid, String
            batchType, String chapterCount) {
        ChapterBargainRequest request = new ChapterBargainRequest();
        request.setBookId(bookId)
                .setBatchType(batchType)
                .setUserId(userId)
                .setChapterId(cid)
                .setChapterCount(chapterCount);

        NetResponse<WrapChapterBatchBarginInfo> netResponse = request.execute();
        if (netResponse.getCode() == 200) {
            WrapChapterBatchBarginInfo batchBarginInfo = netResponse.getResult();
            if (batchBarginInfo != null) {
                return batchBarginInfo;
            }
        }
        WrapChapterBatchBarginInfo errorInfo = new WrapChapterBatchBarginInfo();
        errorInfo.setMessage("网络不给力，请重试");
        errorInfo.setState(10103);
        return errorInfo;
    }
}
