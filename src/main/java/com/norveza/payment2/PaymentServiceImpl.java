/*
 * Delegates each pay and recharge request to a model created for that call, passing the stored
 * context, and returns the model's response unchanged. The one exception is the DirectPayModel,
 * which is created lazily under the object's lock, reused by both direct-pay methods and dropped
 * by release. The call after a release creates a new one. Several methods are aliases: getPayOrder
 * repeats requestPriceData, and requestRecharge and getRechargeDetailWithParams both go through
 * getChannelInfo. requestCardRecharge is the only method that builds a request body and repackages
 * the model's answer.
 */
package com.norveza.payment2;

import android.content.Context;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.android.net.HttpResult;
import com.norveza.android.net.NetResponse;
import com.norveza.bean.BalanceInfo;
import com.norveza.bean.CardPriceData;
import com.norveza.bean.CardRechargeInfo;
import com.norveza.bean.MatchBeanInfoBean;
import com.norveza.bean.RechargeInfo;
import com.norveza.bean.RechargeOrderInfo;
import com.norveza.bean.RechargeQQWalletInfo;
import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.buy.BalanceFetcher;
import com.norveza.buy.batch.BatchChapterBuyModel;
import com.norveza.buy.direct.DirectPayModel;
import com.norveza.buy.singlebook.MatchBeanInfoModel;
import com.norveza.recharge.RechargeApi;
import com.norveza.recharge.RechargeModel;
import com.norveza.recharge.qqwallet.QQWalletRechargeModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the pay and recharge requests on to the models that make them: coupons, batch prices,
 * buying a book, direct (privilege) orders, recharge modes, prices and orders.
 */
public class PaymentServiceImpl implements PaymentService {

    private final Context context;
    /**
     * Kept between calls so a pending direct-pay callback can be released later; null until first
     * use and after release.
     */
    private DirectPayModel directPayModel;

    public PaymentServiceImpl(Context context) {
        // Keeps the application context when there is one, so the activity that was passed in is
        // not held by this object.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Coupons that match an order. */
    public MatchBeanInfoBean getMatchBeanInfo(String userId, String bookId, String chapterId, String act) {
        return new MatchBeanInfoModel().fetchMatchBeanInfo(userId, bookId, chapterId, act);
    }

    /** The batches (and their prices) offered from a chapter on. */
    public WrapChapterBatchBarginInfo getBatchBargainInfo(String userId, String bookId, String chapterId,
            String batchType, String lastBuyTime) {
        // The model takes bookId before userId, in the reverse of this method's order.
        return new BatchChapterBuyModel().getBatchBargainInfo(bookId, userId, chapterId, batchType, lastBuyTime);
    }

    /** Buys a book (pay mode 1) or its chapters with the user's coins. */
    public NetResponse<BuyBookInfo> getBuyBookInfo(BuyInfo buyInfo) {
        return new BuyServiceImpl(context).buy(buyInfo);
    }

    /** Creates a direct order for a privilege-priced book. */
    public void buyChapterBatch(String userId, String bookId, String type, String price, String reason,
            DirectPayModel.DirectPayCallback callback) {
        // The same price is passed for both price parameters of the order, and the chapter
        // argument is empty.
        directPayModel().requestDirectPayOrder(bookId, "", type, price, price, reason, callback);
    }

    @Override
    public void checkDirectPayResult(String userId, String bookId, String transactionId,
            DirectPayModel.DirectPayCallback callback) {
        // The model's argument order is book, transaction, then user.
        directPayModel().checkDirectPayResult(bookId, transactionId, userId, callback);
    }

    /**
     * Synchronized with directPayModel(), so a release cannot interleave with a lazy creation; the
     * next direct-pay call builds a new model.
     */
    @Override
    public synchronized void release() {
        if (directPayModel != null) {
            directPayModel.release();
            directPayModel = null;
        }
    }

    @Override
    public NetResponse<RechargeInfo> fetchPayModes(String userId, String etag) {
        return new RechargeApi().getRechargeModes(context, userId, etag);
    }

    @Override
    public NetResponse<CardPriceData> requestPriceData(String userId, String modeId) {
        return new RechargeApi().getRechargePrices(context, userId, modeId);
    }

    @Override
    public NetResponse<CardPriceData> getPayOrder(String userId, String modeId) {
        // Returns the same prices response as requestPriceData for the same user and mode.
        return requestPriceData(userId, modeId);
    }

    /** A recharge order of the given mode ("1" Alipay, "8" QQ wallet, ...). */
    public NetResponse<RechargeOrderInfo> getChannelInfo(String userId, String mode, String amount, String payType,
            String transactionId, String extra) {
        // The single order-creation path for every channel: the mode string selects the channel,
        // and the other values are passed on unchanged.
        return new RechargeModel().createOrder(context, userId, mode, amount, payType, transactionId, extra);
    }

    public NetResponse<RechargeOrderInfo> requestRecharge(String userId, String mode, String amount, String payType,
            String transactionId, String extra) {
        return getChannelInfo(userId, mode, amount, payType, transactionId, extra);
    }

    /** An Alipay recharge order. */
    public NetResponse<RechargeOrderInfo> getRechargeDetailWithParams(String userId, String amount, String payType,
            String transactionId, String extra) {
        // Fixes the mode at "1".
        return getChannelInfo(userId, "1", amount, payType, transactionId, extra);
    }

    /** A QQ wallet recharge order, from the wallet's own order server. */
    public HttpResult<RechargeQQWalletInfo> requestQQWalletRecharge(String userId, String amount, String payType,
            String transactionId, String extra) {
        // Goes through QQWalletRechargeModel rather than RechargeModel, and returns an HttpResult
        // instead of a NetResponse.
        return new QQWalletRechargeModel().requestRecharge(context, userId, amount, payType, transactionId, extra);
    }

    /** A phone- or game-card recharge: an order of the card's mode whose biz data carries the card. */
    public NetResponse<CardRechargeInfo> requestCardRecharge(String userId, String cardSecret, String cardNo,
            String cardType, String cardId, String amount) {
        // The card travels as a JSON body in the extra parameter, for example
        // {"cardNo":"123","cardSecret":"x","amount":"50"}.
        JSONObject card = new JSONObject();
        try {
            card.put("cardNo", cardNo);
            card.put("cardSecret", cardSecret);
            card.put("amount", amount);
        } catch (JSONException e) {
            // put with a literal name and string values does not throw JSONException, so the
            // checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // cardType is used as the order mode, and payType and transactionId are sent as null.
        NetResponse<RechargeOrderInfo> order = new RechargeModel().createOrder(context, userId, cardType, amount,
                null, null, card.toString());
        NetResponse<CardRechargeInfo> response = new NetResponse<>();
        // The result code and message are copied even when the order failed, so callers read the
        // outcome from the new response.
        response.setResultCode(order.getResultCode());
        response.setMsg(order.getMsg());
        // The card response carries only the order id, and it has no result when the order has
        // none.
        if (order.getResult() != null) {
            CardRechargeInfo info = new CardRechargeInfo();
            info.setOrderId(order.getResult().getOrderId());
            response.setResult(info);
        }
        return response;
    }

    @Override
    public NetResponse<BalanceInfo> getBookDetail(String userId) {
        return new BalanceFetcher(context).fetchBalance(userId);
    }

    /**
     * Synchronized so that concurrent callers get the same model instance.
     */
    private synchronized DirectPayModel directPayModel() {
        if (directPayModel == null) {
            directPayModel = new DirectPayModel();
        }
        return directPayModel;
    }
}
