/*
 * Monthly-subscription payment dialog that shows the package picker (MonthlyPayPatchView) above a
 * pay-mode grid and starts the purchase from onCancelClick. The purchase goes through
 * MonthlyPayModel, which either pays from the balance or starts an external payment whose outcome
 * returns through onPayFinished. A successful external payment is polled with queryPayResult, and
 * the answer reaches onInfoLoaded, which passes it to the model on the main handler. Selecting a
 * package or changing the recharge amount re-runs checkPayable, which decides whether the pay-mode
 * grid is shown. On success, failure, cancel or price change, the model closes the dialog through
 * dialogListener.
 */
package com.norveza.payment.monthly;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.android.launch.AppContextHolder;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyErrorInfo;
import com.norveza.android.net.NetResponse;
import com.norveza.android.ui.WrapContentGridView;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.bean.BookBuyInfo;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.bean.MonthlyBean;
import com.norveza.payment.R;
import com.norveza.payment.ticket.BeanListPresenter;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.bean.PaymentType;
import com.norveza.payment.utils.PayUrlProvider;
import com.norveza.payment.listener.BuyResultAdapter;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.PaymentListener;
import com.norveza.payment.recharge.service.api.PayCallback;
import com.norveza.payment.recharge.service.api.PayResult;
import com.norveza.payment.view.PaymentDialog;

import java.util.ArrayList;
import java.util.List;

public class MonthlyPayView extends PaymentDialog
        implements MonthlyPayCallback, PayModeAdapter.OnModeClickListener, PayCallback {
    private MonthlyPayPatchView patchView;
    private List<BookBuyInfo> modeList = new ArrayList<>();
    private TextView noticeView;
    private View gapView;
    private WrapContentGridView payModeGrid;
    private PayModeAdapter payModeAdapter;
    private MonthlyPayModel monthlyModel;
    /**
     * Passed to the model as its dialog listener. Both callbacks hide the loading view and close
     * the dialog, so the model's result handlers all end here.
     */
    private BuyResultAdapter dialogListener = new BuyResultAdapter() {

        @Override
        public void onRequestSent(NetResponse<BuyBookInfo> request) {
            dismissLoadingView();
            dismiss();
        }

        @Override
        public void onBuyInfoLoaded(BuyErrorInfo buyErrorInfo) {
            dismissLoadingView();
            dismiss();
        }
    };

    /**
     * The model receives dialogListener so that its success, failure, cancel and price-change
     * handlers can close this dialog.
     */
    public MonthlyPayView(Context context, PaymentInfo paymentInfo, String categoryId,
                          MonthlyPayPatch.MonthlyInfoCallback callback,
                          boolean showBatchFlag, PaymentListener paymentListener, CallExternalListenerImpl callListener) {
        super(context, paymentInfo);
        setPaymentListener(paymentListener);
        this.showBatchFlag = showBatchFlag;
        patchView = new MonthlyPayPatchView(mContext, callListener);
        patchView.bindData(callback, showBatchFlag, categoryId, paymentListener, this);
        monthlyModel = new MonthlyPayModel(context, paymentInfo, dialogListener, paymentListener, callListener);
    }

    /**
     * The views are looked up and the grid initialised before refreshPayMode, because
     * refreshPayMode toggles the visibility of those same views.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = super.createContentView(inflater, container);
        commonView.updatePaymentInfo(paymentInfo);
        setTopView(rootView, patchView);
        noticeView = rootView.findViewById(R.id.monthly_paymode_notice);
        gapView = rootView.findViewById(R.id.monthly_paymode_gap2);
        payModeGrid = rootView.findViewById(R.id.monthly_pay_mode_gridview);
        payModeGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        initPayModeGrid();
        refreshPayMode();
        return rootView;
    }

    /**
     * Vertical layouts use one column, others three. Only mode "1" is listed, which matches the
     * model's starting payMode.
     */
    private void initPayModeGrid() {
        boolean vertical = paymentInfo.getPaymentViewData().isVertical();
        payModeGrid.setNumColumns(vertical ? 1 : 3);

        BookBuyInfo bookBuyInfo = new BookBuyInfo();
        bookBuyInfo = new BookBuyInfo();
        bookBuyInfo.setModeId("1");
        modeList.add(bookBuyInfo);

        payModeAdapter = new PayModeAdapter(mContext, vertical, modeList);
        payModeAdapter.setOnModeClickListener(this);
        payModeGrid.setAdapter(payModeAdapter);
    }

    /**
     * Copies the clicked mode id into the model; an id other than "4", "1" or "8" leaves the
     * current pay mode unchanged.
     */
    @Override
    public void onModeClick(int position) {
        BookBuyInfo selectedModeBookBuyInfo = modeList.get(position);
        String modeId = selectedModeBookBuyInfo.getModeId();
        if (TextUtils.equals("4", modeId)) {
            monthlyModel.setPayMode("4");
        } else if (TextUtils.equals("1", modeId)) {
            monthlyModel.setPayMode("1");
        } else if (TextUtils.equals("8", modeId)) {
            // QQ支付
            monthlyModel.setPayMode("8");
        }
    }

    /**
     * An expired package shows the super text for monthly type 1 or the plain text otherwise, and
     * stops; without a network connection it stops too. monthType 1 always pays externally. Other
     * types pay from the balance, with a loading view, when checkPayable is true, and externally
     * when it is false.
     */
    @Override
    protected void onCancelClick() {
        MonthlyPayPatch.MonthlyItem selectedInfo = paymentInfo.getSelectedMonthlyInfo();
        if (selectedInfo != null && selectedInfo.isPatchOverTime()) {
            int stateId = selectedInfo.getMonthlyType();
            int stringId = stateId == 1 ? R.string.monthlypay_super_patch_over_time : R.string.monthlypay_patch_over_time;
            ToastUtils.showToast(getContext().getString(stringId));
            return;
        }

        if (!NetworkUtils.isNetworkConnected(mContext)) {
            dismissLoadingView();
            ToastUtils.showToast(mContext.getResources().getString(R.string.net_error_text));
            return;
        }
        if (paymentInfo.getOrderInfo().getMonthType() == 1) {
            monthlyModel.startMonthlyPay(paymentInfo, this, mCallExternalListenerImpl);
            StatisticsAgent.onEvent("MonthlyPayDialog", "sm_d_s_s_o");
        } else {
            boolean payable = monthlyModel.checkPayable(paymentInfo);
            if (payable) {
                showLoadingView();
                monthlyModel.bindPayment(paymentInfo);
            } else {
                monthlyModel.startMonthlyPay(paymentInfo, this, mCallExternalListenerImpl);
            }
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setRightText(getContext().getString(R.string.monthly_right_top_button));
        // Opens the privilege page through the external listener when one is set, and logs a
        // statistics event either way.
        setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallExternalListenerImpl != null) {
                    mCallExternalListenerImpl.openActivity(mContext, 1008,
                            mContext.getString(R.string.monthly_privilege_title), PayUrlProvider.getMonthlyPrivilegeUrl());
                }
                StatisticsAgent.onEvent("MonthlyPayDialog", "sm_d_c_p");
            }
        });
    }

    /**
     * The flag is inverted: true hides the notice, gap and grid, false shows them. Callers pass
     * the payable result, so the grid appears only when the order is not payable, and always for
     * monthType 1.
     */
    private void setPayModeVisible(boolean visible) {
        noticeView.setVisibility(visible ? View.GONE : View.VISIBLE);
        gapView.setVisibility(visible ? View.GONE : View.VISIBLE);
        payModeGrid.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * The model's paymentInfo is updated at the end, so its success and price-change handling use
     * the newly selected package.
     */
    @Override
    public void onPaymentSelected(PaymentInfo newPaymentInfo) {
        paymentInfo = newPaymentInfo;
        paymentInfo.setPaymentType(PaymentType.PAYMENT_BUY_MONTHLY_TYPE);
        setPaymentInfo(paymentInfo);
        initTitleBar();
        commonView.updatePaymentInfo(paymentInfo);
        initBottomView();
        if (newPaymentInfo.getOrderInfo().getMonthType() == 1) {
            setPayModeVisible(false);
        } else {
            boolean payable = monthlyModel.checkPayable(paymentInfo);
            setPayModeVisible(payable);
        }
        refreshPayAutoSetView();
        monthlyModel.updatePaymentInfo(paymentInfo);
    }

    /**
     * The response is handled on the main handler. A null response, result or status fails. "8888"
     * carries the final pay result, "2" fails and "201" cancels. When the last poll still returned
     * "200", only the message is toasted and the dialog stays open, as it does for any other code.
     */
    @Override
    public void onInfoLoaded(final NetResponse<MonthlyBean> response) {
        AppContextHolder.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (response == null || response.getResult() == null
                        || response.getResult().getStatus() == null) {
                    monthlyModel.onPayFailed(null);
                    return;
                }
                switch (response.getResult().getStatus().getCode()) {
                    case "8888":
                        monthlyModel.dispatchPayResult(response.getResult());
                        break;
                    case "200":
                        String msg = response.getMsg();
                        ToastUtils.showToast(msg);
                        break;
                    case "2":  // 状态返回失败
                        monthlyModel.onPayFailed(null);
                        break;
                    case "201":  // 取消
                        monthlyModel.onRechargeCancelled();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Error code 0 starts polling with times 2, so at most two order-state queries run. On any
     * other code, the loading view is hidden and the message is toasted if present. The soft
     * keyboard is hidden after 200 ms, and the dialog closes only when isShowLoading is true.
     */
    @Override
    public void onPayFinished(PayResult payResult) {
        if (payResult.getErrorCode() == 0) {
            monthlyModel.queryPayResult(payResult, this, 2);
        } else {// 支付失败
            dismissLoadingView();
            String msg = payResult.getErrorMsg();
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showToast(msg);
            }

            CommonUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetworkUtils.hideSoftInput(getContext(), getDialog().getContentView());
                }
            }, 200L);

            if (payResult.isShowLoading()) {
                dismiss();
            }
        }
    }

    @Override
    protected void onRefreshBalanceFinished() {
        super.onRefreshBalanceFinished();
        initBottomView();
    }

    /**
     * A recharge changes the amount checkPayable compares against, so grid visibility is decided
     * again.
     */
    @Override
    protected void updateRechargeAmount(String amount) {
        super.updateRechargeAmount(amount);
        refreshPayMode();
    }

    /**
     * The user-message request on balanceListener runs before balance is read, so any update it
     * makes to balance reaches the bean-list presenter. This dialog is registered as that
     * presenter's monthly listener.
     */
    @Override
    protected void showBatchPaymentDialog(List<ChapterBatchBeanInfo> selectBatchList, List<ChapterBatchBeanInfo> batchList) {
        if (mCallExternalListenerImpl != null) {
            mCallExternalListenerImpl.getUserMessage(balanceListener);
        }
        BeanListPresenter presenter =
                new BeanListPresenter(mContext, selectBatchList, batchList, paymentInfo, balance);
        presenter.setMonthlyListener(this);
        presenter.showBeanDialog();
    }

    /**
     * monthType 1 always shows the grid, and other types show it only when checkPayable is false.
     * checkPayable also stores a fresh PayableResult on paymentInfo.
     */
    private void refreshPayMode() {
        if (paymentInfo.getOrderInfo().getMonthType() == 1) {
            setPayModeVisible(false);
        } else {
            boolean payable = monthlyModel.checkPayable(paymentInfo);
            setPayModeVisible(payable);
        }
    }

}
