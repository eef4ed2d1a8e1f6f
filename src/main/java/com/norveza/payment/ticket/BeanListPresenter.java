/*
 * Drives ticket selection for a payment. showBeanDialog opens either the ticket choice dialog or,
 * when there are no tickets, a plain notice dialog, and a flag cleared on dismiss keeps two
 * dialogs from opening at once. On confirmation, onBeanSelected gathers the tagged tickets and an
 * underscore-joined id string. It then either runs a member-benefit match that recalculates the
 * price in its callback, or recalculates immediately and tells the payment dialog and monthly
 * listener to continue. The PaymentInfo given to the constructor is shared with
 * BeanPaymentProcessor, which writes the selected tickets and the payable result into it.
 */
package com.norveza.payment.ticket;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.dialog.ListDialog;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.payment.R;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentDialogViewType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.listener.PaymentDialogAdapter;
import com.norveza.payment.memberprivilege.bean.BatchBenefitsInfo;
import com.norveza.payment.memberprivilege.model.PrivilegeMatchModel;
import com.norveza.payment.memberprivilege.view.PrivilegeView;
import com.norveza.payment.monthly.MonthlyPayCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 书票弹框管理类，输出为最终选择的书票
 *
 */
public class BeanListPresenter {

    public static final String TAG = CommonUtils.toTag("BeanListPresenter");

    /**
     * 弹框无选择
     */
    private static final int SELECT_MODE_NONE = 0;

    /**
     * 弹框单选模式
     */
    public static final int SELECT_MODE_SINGLE = 1;

    /**
     * 批量订阅时选择书票弹框个数限制，大于等于这个值，则可以进行多选
     */
    private static final int BEAN_COUNT_LIMIT = 3;

    private Context mContext;
    /**
     * 个人书票列表
     */
    private List<ChapterBatchBeanInfo> beanList;
    /**
     * 默认选中的个人书票
     */
    private List<ChapterBatchBeanInfo> presetBeans;
    /**
     * 支付组件信息
     */
    private PaymentInfo paymentInfo;
    /**
     * Handed to the processor unchanged, where it is parsed as a float, so it must be empty or
     * numeric.
     */
    private String priceText;
    /**
     * True from show until the dismiss callback; while true, showBeanDialog does nothing.
     */
    private boolean dialogShowing;
    /**
     * Created lazily on the first benefit match and reused afterwards, keeping whichever match
     * listener was set at that moment.
     */
    private PrivilegeMatchModel memberBenefitHelper;
    private MonthlyPayCallback monthlyListener;
    private PaymentDialogAdapter paymentDialogListener;
    private PrivilegeView.MatchResultListener privilegeMatchListener;
    private BeanPaymentProcessor paymentProcessor;

    public BeanListPresenter(Context context, List<ChapterBatchBeanInfo> personList,
                             List<ChapterBatchBeanInfo> defaultList, PaymentInfo paymentInfo,
                             String compareText) {
        this.mContext = context;
        this.beanList = personList;
        this.presetBeans = defaultList;
        this.paymentInfo = paymentInfo;
        this.priceText = compareText;
        // The processor holds the same PaymentInfo, so its writes are visible through this
        // presenter's reference.
        paymentProcessor = new BeanPaymentProcessor(context, paymentInfo);
    }

    public void setMonthlyListener(MonthlyPayCallback monthlyListener) {
        this.monthlyListener = monthlyListener;
    }

    public void setPaymentDialogInsideListener(PaymentDialogAdapter paymentDialogListener) {
        this.paymentDialogListener = paymentDialogListener;
    }

    /**
     * 显示书票dialog
     */
    public void showBeanDialog() {
        // The flag is set just after show() and cleared only in onDismiss, so a second call before
        // dismissal is ignored.
        if (dialogShowing == false) {
            if (beanList != null && !beanList.isEmpty()) {
                // The maximum selection is 2, and multiple choice is enabled only with at least
                // BEAN_COUNT_LIMIT (3) tickets. For example, 2 tickets give single choice.
                new BeanInfoDialog.Builder(mContext).setBeanList(beanList)
                        .setPresetBeans(presetBeans)
                        .setOnSelectListener(new ListDialog.OnSelectListener() {
                            @Override
                            public void onSelect(Map<Integer, ListDialog.ChoiceItem> items) {
                                // Receives the base dialog's selected map, keyed by ticket id,
                                // whose ChoiceItem tags are the tickets.
                                onBeanSelected(items);
                            }
                        })
                        .setMaxSelectCount(2)
                        .setSelectMode(SELECT_MODE_SINGLE)
                        .setTitle(R.string.payment_dialog_select_bean_tip)
                        .setGravity(Gravity.CENTER)
                        .setSelectable(true)
                        .setMultipleChoice(beanList.size() >= BEAN_COUNT_LIMIT ? true : false) // 当可用书票大于等于3个的时候，才可以进行多选
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialogShowing = false;
                            }
                        })
                        .show();
                dialogShowing = true;

                // This event fires only when more than one ticket is preset.
                if ((presetBeans != null) && (presetBeans.size() > 1)) {
                    StatisticsAgent.onEvent("ReadActivity", "r_bms");
                }
            } else {
                // 当没有可用书票时
                View view = View.inflate(mContext, R.layout.dialog_no_bean, null);
                new AlertDialog2.AlertDialogBuilder(mContext).setSelectMode(SELECT_MODE_SINGLE)
                        .setTitle(R.string.payment_dialog_select_bean_tip).setCancelable(true)
                        .setContentView(view).setCanceledOnTouchOutside(false)
                        .setGravity(Gravity.CENTER).setShowConfirm(true)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialogShowing = false;
                            }
                        })
                        .show();
                dialogShowing = true;

                StatisticsAgent.onEventWithParams("ReadActivity", "r_s_nbd2", null);
            }
        }
    }

    /**
     * 设置会员权益匹配结果监听
     */
    public void setPrivilegeMatchInfoListener(PrivilegeView.MatchResultListener listener) {
        this.privilegeMatchListener = listener;
    }

    private void onBeanSelected(Map<Integer, ListDialog.ChoiceItem> items) {
        // A null map skips the payment work entirely and only logs the event below.
        if (null != items) {
            List<ChapterBatchBeanInfo> beanInfoList = new ArrayList<>();
            StringBuilder beanIds = new StringBuilder();
            Collection<ListDialog.ChoiceItem> collection = items.values();
            for (ListDialog.ChoiceItem i : collection) {
                ChapterBatchBeanInfo person = (ChapterBatchBeanInfo) i.getTag();
                beanInfoList.add(person);
                // Ids are joined with '_' in map iteration order and the trailing separator is
                // removed. For example, ids 12 and 34 give "12_34", and an empty map gives an
                // empty string.
                beanIds.append(String.valueOf(person.getBeanId())).append("_");
            }
            if (beanIds.toString().endsWith("_")) {
                beanIds.deleteCharAt(beanIds.lastIndexOf("_"));
            }

            // 批量权益选择免费章节时需要匹配会员权益
            if (paymentInfo.getOrderInfo().isBatchBuyBook() && (paymentInfo.getOrderInfo().getMemberBenefitsInfo() != null)
                    && paymentInfo.getOrderInfo().getMemberBenefitsInfo().getChapterBenefitTotal() > 0) {

                // Taken only for a batch order whose member benefits report a positive chapter
                // benefit total. The price is recalculated later in the match callback, and
                // onPaymentCompleted is not called on this path.
                payWithBatchBenefits(beanIds.toString(), beanInfoList);
            } else {
                // Recalculates synchronously before the payment view is restored and the listeners
                // are told.
                paymentProcessor.calculatePayable(beanInfoList, priceText);
                onPaymentCompleted();
            }
        }

        // One event fires for a null or empty map or for one containing id -1; any other selection
        // logs the other event.
        if (items == null || (items != null && (items.isEmpty() || items.containsKey(-1)))) {
            StatisticsAgent.onEvent("ReadActivity", "r_c_v_c72");
        } else {
            StatisticsAgent.onEvent("ReadActivity", "r_c_v_o71");
        }
    }

    /**
     * 书票权益匹配数量
     *
     * @param beanIds     用户选中的书票id
     * @param beanInfoList 用户选中的书票信息
     */
    private void payWithBatchBenefits(final String beanIds, final List<ChapterBatchBeanInfo> beanInfoList) {
        // When offline, shows a toast and returns before any order state is touched.
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            ToastUtils.showToast(mContext.getString(R.string.net_error_text));
            return;
        }

        if (paymentInfo == null) {
            return;
        }

        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (orderInfo == null) {
            return;
        }

        if (memberBenefitHelper == null) {
            memberBenefitHelper = new PrivilegeMatchModel(paymentInfo, privilegeMatchListener);
        }

        // Attaches a new BatchBenefitsInfo when the order lacks one, so the match always has an
        // object to read counts and type from.
        BatchBenefitsInfo batchBenefitsInfo = orderInfo.getBatchBenefitsInfo();
        if (batchBenefitsInfo == null) {
            batchBenefitsInfo = new BatchBenefitsInfo();
            orderInfo.setBatchBenefitsInfo(batchBenefitsInfo);
        }
        batchBenefitsInfo.setIsFromDouTicket(1);  // 标识首选使用书票进行操作
        // Both the match info and the dialog listener are set before startMatch, which is called
        // last.
        memberBenefitHelper.prepareMatchInfo(orderInfo, beanIds, batchBenefitsInfo.getIsCustomVipChapter(), batchBenefitsInfo.getSelectedVipChapterCount(),
                batchBenefitsInfo.getSelectBatchChapterCount(), batchBenefitsInfo.getChapterBatchType());
        memberBenefitHelper.setPaymentDialogInsideListener(new PaymentDialogAdapter() {
            @Override
            public void showMessage(boolean showLoading, String msg) {
                // Loading is shown or hidden through the outer payment dialog listener; the
                // message text is ignored.
                if (showLoading) {
                    showLoadingView();
                } else {
                    hideLoadingView();
                }
            }

            @Override
            public void onEvent(Object obj) {
                // The match result recalculates the price with the tickets chosen in this call;
                // the event object itself is not used.
                paymentProcessor.calculatePayable(beanInfoList, priceText);
            }
        });
        memberBenefitHelper.startMatch();
    }

    private void showLoadingView() {
        if (null != paymentDialogListener) {
            paymentDialogListener.showMessage(true, "");
        }
    }

    private void hideLoadingView() {
        if (null != paymentDialogListener) {
            paymentDialogListener.showMessage(false, "");
        }
    }

    /**
     * Switches the outer dialog back to the common payment view, then passes the updated
     * PaymentInfo to the monthly listener; either listener may be null.
     */
    private void onPaymentCompleted() {
        if (null != paymentDialogListener) {
            paymentDialogListener.showDialogView(PaymentDialogViewType.PAYMENT_COMMON_VIEW);
        }
        if (monthlyListener != null) {
            monthlyListener.onPaymentSelected(paymentInfo);
        }
    }
}
