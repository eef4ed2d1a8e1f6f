/*
 * Runs the two direct-pay network calls, placing an order and checking its result, on a background
 * task and reports back through a DirectPayCallback. Each public request stores its callback in
 * the shared field and builds a fresh handler bound to that callback. It then runs the request off
 * the calling thread and posts either the request's own message or a what=-100 failure message to
 * that handler. handleMessage routes what=100 to onSuccess and what=-100 to onError, and the
 * failure bundle's "action" value tells the caller which request failed.
 */
package com.norveza.buy.direct;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norveza.android.net.NetResponse;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.UiHandler;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.DirectPayInfo;
import com.norveza.bean.DirectPayResultInfo;
import com.norveza.buy.DirectPayOrderRequest;
import com.norveza.buy.DirectPayResultRequest;

/**
 *  RDO的请求 数据model
 *
 */

public class DirectPayModel implements UiHandler.HandlerCallback {

    private static final String TAG = "BuyRdoModel";

    /**
     * Callback for one request. Only requestDirectPayOrder invokes onStart, and it does so on the
     * calling thread.
     */
    public interface DirectPayCallback {
        void onStart();

        void onSuccess(Bundle data);

        void onError(Bundle msg);
    }

    /**
     * Action names written into the failure bundle under the "action" key, one for each request
     * type.
     */
    public static final String ACTION_REQUEST_ORDER = "requestDirectPayOrder";
    public static final String ACTION_CHECK_RESULT = "checkDirectPayResult";

    public static final String TYPE_ZERO = "0";
    public static final String TYPE_ONE = "1";

    /**
     * One shared field: each request overwrites it. Replies of each request go to the callback
     * supplied with that request.
     */
    private DirectPayCallback callback;

    /**
     * Each handler captures the callback given at creation, so a reply reaches the request that
     * made it even after a later call has replaced the shared field.
     */
    private Handler newUiHandler(final DirectPayCallback callback) {
        return new UiHandler(new UiHandler.HandlerCallback() {
            @Override
            public void handleMessage(Message msg) {
                DirectPayModel.this.handleMessage(msg, callback);
            }
        });
    }

    /**
     * Interface entry point that uses the shared field, which holds the callback of the latest
     * request.
     */
    @Override
    public void handleMessage(Message msg) {
        handleMessage(msg, callback);
    }

    private void handleMessage(Message msg, DirectPayCallback callback) {
        // Only 100 and -100 are handled, and any other what value is dropped. A null callback
        // turns both cases into no-ops.
        switch (msg.what) {
            case 100: {
                LogUtils.debug(TAG, "requestDirectPayOrder onSuccess");
                final Bundle bundle = msg.getData();
                if (callback != null) {
                    callback.onSuccess(bundle);
                }
                break;
            }
            case -100: {
                LogUtils.debug(TAG, "requestDirectPayOrder MSG_RESPONSE_ERROR");
                final Bundle bundle = msg.getData();
                if (callback != null) {
                    callback.onError(bundle);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 请求rdo 订单申请
     */
    public void requestDirectPayOrder(final String bookId,
            final String chapterId, final String type, final String price, final String bookPrice, final String
            autoBuy,
            DirectPayCallback callback) {
        // Called directly, so callback must not be null here, and onStart runs before the
        // background work is queued.
        callback.onStart();
        this.callback = callback;
        // A new handler per request, bound to this request's callback, so replies reach it.
        final Handler uiHandler = newUiHandler(callback);
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "RDO ORDER REQ.....");
                final DirectPayOrderRequest req = new DirectPayOrderRequest();
                req.setBookId(bookId)
                        .setChapterId(chapterId).setType(type).setPrice(price).setBookPrice(bookPrice).setAutoBuy(autoBuy);
                NetResponse<DirectPayInfo> response = req.execute();
                // Set only when the reply is 200 with a non-null body; every other outcome leads
                // to the failure message below.
                boolean processResult = false;
                //get result
                if (response.getCode() == 200) {
                    LogUtils.debug(TAG, "RDO ORDER REQ SUCC.....");
                    DirectPayInfo result = response.getResult();
                    if (result != null) {
                        processResult = true;
                        req.sendToHandler(uiHandler, ACTION_REQUEST_ORDER, result);
                    }
                }

                if (!processResult) {
                    LogUtils.debug(TAG, "RDO ORDER REQ FAIL.....");
                    // The message is obtained from this request's handler, and its bundle carries
                    // no error detail, only the action name.
                    final Message msg = uiHandler.obtainMessage();
                    msg.what = -100;
                    Bundle bundle = new Bundle();
                    bundle.putString("action", ACTION_REQUEST_ORDER);
                    msg.setData(bundle);
                    uiHandler.sendMessage(msg);
                }
            }
        }, false);
    }

    /**
     * 支付结果 rdo回调
     */
    public void checkDirectPayResult(final String bookId, final String cid, final String uid,
            DirectPayCallback callback) {
        // Unlike the order request, this one makes no onStart call. A null callback is allowed
        // here, and replies are then dropped by handleMessage.
        this.callback = callback;
        final Handler uiHandler = newUiHandler(callback);
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                final DirectPayResultRequest req = new DirectPayResultRequest();
                req.setBookId(bookId)
                        .setChapterId(cid).setUserId(uid);
                NetResponse<DirectPayResultInfo> response = req.execute();
                boolean processResult = false;
                if (response.getCode() == 200) {
                    DirectPayResultInfo result = response.getResult();
                    if (result != null) {
                        processResult = true;
                        req.sendToHandler(uiHandler, ACTION_CHECK_RESULT, result);
                    }
                }

                // This failure path mirrors the order request but tags the bundle with
                // ACTION_CHECK_RESULT.
                if (!processResult) {
                    final Message msg = uiHandler.obtainMessage();
                    msg.what = -100;
                    Bundle bundle = new Bundle();
                    bundle.putString("action", ACTION_CHECK_RESULT);
                    msg.setData(bundle);
                    uiHandler.sendMessage(msg);
                }
            }
        }, false);
    }

    public void release() {
    }

}
