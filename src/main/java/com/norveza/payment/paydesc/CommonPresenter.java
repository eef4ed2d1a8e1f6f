package com.norveza.payment.paydesc;

import android.content.Context;
import android.os.Handler;

import com.norveza.account.api.AccountApi;
import com.norveza.account.api.AccountCallback;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.model.PaymentCalculator;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The data side of the payment dialog's common part: the coupons (beans) of the order, whether the
 * balance covers it, and refreshing the balance from the account server.
 */
public class CommonPresenter {

    /** Messages sent to the balance handler. */
    static final int MSG_BALANCE_REFRESHED = 1;
    static final int MSG_BALANCE_NO_NETWORK = 2;
    static final int MSG_BALANCE_REFRESHED_CHECK_PAYABLE = 6;

    private final Context mContext;
    private List<ChapterBatchBeanInfo> beanList = new ArrayList<>();
    private List<ChapterBatchBeanInfo> selectedBeans = new ArrayList<>();

    /** The listener is the host's; the balance is read back through it by the view. */
    public CommonPresenter(Context context, CallExternalListenerImpl listener) {
        mContext = context;
    }

    /** The beans that the coupon match offered for the order, and those the order uses now. */
    public void initBeanList(PaymentInfo paymentInfo) {
        beanList = paymentInfo.getBeanInfoList() != null ? paymentInfo.getBeanInfoList()
                : new ArrayList<ChapterBatchBeanInfo>();
        List<ChapterBatchBeanInfo> used = paymentInfo.getOrderInfo() != null
                ? paymentInfo.getOrderInfo().getBeanList() : null;
        selectedBeans = used != null ? used : new ArrayList<ChapterBatchBeanInfo>();
    }

    public List<ChapterBatchBeanInfo> getBeanList() {
        return beanList;
    }

    /** Those of the beans that the order already uses (they start selected). */
    public List<ChapterBatchBeanInfo> processBeanList(List<ChapterBatchBeanInfo> beans) {
        List<ChapterBatchBeanInfo> selected = new ArrayList<>();
        for (ChapterBatchBeanInfo bean : beans) {
            for (ChapterBatchBeanInfo used : selectedBeans) {
                if (used.getBeanId() == bean.getBeanId()) {
                    selected.add(bean);
                    break;
                }
            }
        }
        return selected;
    }

    public PayableResult checkPayable(float balance, float beanPrice, float price) {
        return PaymentCalculator.calculatePayable(balance, beanPrice, price);
    }

    /**
     * Fetches the account (and so the balance) again and then tells the handler: 6 when the
     * payable state is to be checked again, else 1; 2 when offline or the fetch failed. Without
     * refresh the handler is told at once.
     */
    public void requestBalance(boolean refresh, final boolean checkPayable, final Handler handler) {
        final int done = checkPayable ? MSG_BALANCE_REFRESHED_CHECK_PAYABLE : MSG_BALANCE_REFRESHED;
        if (!refresh) {
            handler.sendEmptyMessage(done);
            return;
        }
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            handler.sendEmptyMessage(MSG_BALANCE_NO_NETWORK);
            return;
        }
        AccountApi.fetchAccountInfo(UserInfoManager.getUserInfo(mContext).getUserId(), new AccountCallback() {
            @Override
            public void onResult(int status, String message, JSONObject data) {
                UserInfo user = status == 200 && data != null ? AccountApi.parseUserInfo(data) : null;
                if (user == null) {
                    handler.sendEmptyMessage(MSG_BALANCE_NO_NETWORK);
                    return;
                }
                UserInfoManager.saveUserInfo(mContext, user);
                handler.sendEmptyMessage(done);
            }

            @Override
            public void onError(int errorCode) {
                handler.sendEmptyMessage(MSG_BALANCE_NO_NETWORK);
            }
        });
    }
}
