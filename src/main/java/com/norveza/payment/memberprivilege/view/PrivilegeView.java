/*
 * Payment dialog row for member chapter privileges, with three display modes chosen by
 * privilegeType. Whole-book and chapter modes use a checkbox that sets the count to 1 or 0 and
 * tell changedListener. Batch mode makes the row open PrivilegeSelectDialog, and a choice there
 * sends a match request through PrivilegeMatchModel. The returned VIP chapter count updates the
 * detail text, and the full result goes to matchResultListener. setPaymentInfo must come first: it
 * creates the BatchBenefitsInfo that the setters and requests write into, and that object is
 * shared with the order.
 */
package com.norveza.payment.memberprivilege.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.payment.R;
import com.norveza.payment.bean.MemberBenefitsInfo;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.util.TextHelper;
import com.norveza.payment.listener.PaymentDialogAdapter;
import com.norveza.payment.listener.PaymentDialogListener;
import com.norveza.payment.memberprivilege.PrivilegeSelectListener;
import com.norveza.payment.memberprivilege.model.PrivilegeMatchModel;
import com.norveza.payment.memberprivilege.bean.BatchBenefitsInfo;
import com.norveza.payment.memberprivilege.bean.PrivilegeMatchResultInfo;

import java.util.List;

public class PrivilegeView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Values for privilegeType; refreshView chooses its layout from them.
     */
    public static final int TYPE_WHOLE = 0;  //整本购买章节
    public static final int TYPE_CHAPTER = 1; //章节购买章节
    public static final int TYPE_BATCH = 2; //特权类型

    /**
     * In checkbox modes, mSelectedVipChapterCount holds one of these values. STATE_CHECKED is
     * compared against it to set the check state.
     */
    public static final int STATE_UNCHECKED = 0;
    public static final int STATE_CHECKED = 1;
    public static final int STATE_NONE = 0;


    private static final String TAG = CommonUtils.buildTag("PrivilegeView");

    private int privilegeType = 0;

    /**
     * The VIP chapter count in use. It is set by the dialog, the server result, the checkbox or
     * MemberBenefitsInfo, and is copied into batchBenefitsInfo before requests and refreshes.
     */
    private int mSelectedVipChapterCount = 0;
    private RelativeLayout contentLayout;
    // Ui
    private CheckBox checkBox;
    private TextView detailText;
    private TextView remindText;
    private TextView titleText;

    /**
     * Starts at 0 and becomes 1 once the user picks a count in the dialog. It is sent with each
     * match request.
     */
    private int isCustomVipChapter = 0;

    private MatchResultListener matchResultListener;
    private PrivilegeMatchModel matchModel;
    private PaymentDialogListener paymentDialogListener;
    private PaymentInfo paymentInfo;

    /**
     * The number of chapters in the batch. It is the dialog's upper limit and is sent as
     * chapterCount.
     */
    private int mSelectBatchChapterCount = 0;

    /**
     * Created in setPaymentInfo and attached to the order info, so its values are visible through
     * the order.
     */
    private BatchBenefitsInfo batchBenefitsInfo;

    LinearLayout container;

    public interface SelectedChangeListener {
        void onSelectedChanged(int num);
    }
    private SelectedChangeListener changedListener;

    public interface MatchResultListener {
        void onMatchResult(PrivilegeMatchResultInfo privilegeMatchResultInfo, String beanIds);
    }
    //全本购买的总特权
    private int totalNum;
    private Context mContext;

    /**
     * init(false) is called here, so nothing is refreshed until a setter calls refreshView.
     */
    public PrivilegeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(false);
    }

    /**
     * Each call replaces the BatchBenefitsInfo on the order with a fresh one. Settings written
     * into the earlier object stay with that object.
     */
    public void setPaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;

        OrderInfo orderInfo = paymentInfo.getOrderInfo();

        batchBenefitsInfo = new BatchBenefitsInfo();
        orderInfo.setBatchBenefitsInfo(batchBenefitsInfo);
    }

    /**
     * 设置特权类型
     */
    public void setPrivilegeType(int privilegeType) {
        this.privilegeType = privilegeType;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum =  totalNum;
    }

    /**
     * Like setSelectedNum and setBatchChapterCount, this writes into batchBenefitsInfo and so
     * needs setPaymentInfo to have run.
     */
    public void setIsCustomVipChapter(int isCustomVipChapter) {
        this.isCustomVipChapter = isCustomVipChapter;
        batchBenefitsInfo.setIsCustomVipChapter(this.isCustomVipChapter);
    }

    /**
     * 设置已选特权
     */
    public void setSelectedNum(int selectedNum) {
        this.mSelectedVipChapterCount = selectedNum;
        batchBenefitsInfo.setSelectedVipChapterCount(this.mSelectedVipChapterCount);
    }

    /**
     * 设置点击监听
     */
    public void setChangedListener(SelectedChangeListener changedListener) {
        this.changedListener = changedListener;
    }

    public void setPrivilegeMatchInfoListener(MatchResultListener matchResultListener) {
        this.matchResultListener = matchResultListener;
    }

    public void setPaymentDialogInsideListener(PaymentDialogListener paymentDialogInsideListener) {
        this.paymentDialogListener = paymentDialogInsideListener;
    }

    @Override
    public void onClick(View v) {
        if (R.id.buy_batch_privilege_content == v.getId()) {
            showPrivilegeSelectDialog();
        }
    }

    /**
     * 获取章节特权的值
     */
    private int getPrivilegeNum() {
        return mSelectBatchChapterCount;
    }

    /**
     * The dialog's limit is the batch chapter count, its starting value is the current VIP count,
     * and totalNum caps the limit.
     */
    private void showPrivilegeSelectDialog() {
        new PrivilegeSelectDialog.Builder(getContext()).configure(getPrivilegeNum(), mSelectedVipChapterCount, totalNum,
                new PrivilegeSelectListener() {

                    @Override
                    public void onSelected(int privilegeNum) {
                        // A dialog choice marks the count as custom and asks the server to price
                        // it right away.
                        mSelectedVipChapterCount = privilegeNum;
                        isCustomVipChapter = 1;
                        requestPrivilegeMatch(getBeanIds());
                        StatisticsAgent.onEvent("ReadActivity", "pay_p_d", null);
                    }
                }).show();
    }

    /**
     * 请求章节特权接口
     */
    private void requestPrivilegeMatch(String beanIds) {
        // Without a network connection, the user sees a toast and no request or state change is
        // made.
        if(!NetworkUtils.isNetworkConnected(getContext())){
            ToastUtils.show(mContext.getString(R.string.net_error_text));
            return;
        }
        if (paymentInfo == null) {
            return;
        }

        // The model is created once, holding the listener set at that moment. A later
        // setPrivilegeMatchInfoListener does not reach an existing model.
        if (matchModel == null) {
            matchModel = new PrivilegeMatchModel(paymentInfo, matchResultListener);
        }
        // The current selection is mirrored into batchBenefitsInfo so the order reflects what is
        // being requested.
        batchBenefitsInfo.setIsCustomVipChapter(isCustomVipChapter);
        batchBenefitsInfo.setSelectedVipChapterCount(mSelectedVipChapterCount);
        batchBenefitsInfo.setSelectBatchChapterCount(mSelectBatchChapterCount);
        matchModel.prepareMatchInfo(paymentInfo.getOrderInfo(), beanIds, isCustomVipChapter, mSelectedVipChapterCount,
                mSelectBatchChapterCount, batchBenefitsInfo.getChapterBatchType());
        // A new adapter is set on every request. It maps loading on and off to this view's outer
        // dialog listener.
        matchModel.setPaymentDialogInsideListener(new PaymentDialogAdapter() {

            @Override
            public void showMessage(boolean isRequesting, String jumpChapter) {
                if (isRequesting) {
                    showLoadingView();
                } else {
                    hideLoadingView();
                }
            }

            @Override
            public void onEvent(Object selectedNum) {
                // The server's VIP count replaces the local choice. If it cannot be parsed, the
                // previous count is kept, and the text is still refreshed.
                try {
                    mSelectedVipChapterCount = Integer.parseInt(selectedNum.toString());
                } catch (NumberFormatException e) {
                    LogUtils.error(TAG, "onEvent" + e);
                }
                updateDetailText(mSelectedVipChapterCount);
            }
        });
        matchModel.startMatch();
    }

    /**
     * 获取完整的beanIds列表
     */
    private String getBeanIds() {
        StringBuilder stringBuilder = new StringBuilder();
        List<ChapterBatchBeanInfo> beanList = paymentInfo.getOrderInfo().getBeanList();
        if (beanList != null) {
            for (int i = 0; i < beanList.size(); i++) {
                stringBuilder.append(String.valueOf(beanList.get(i).getBeanId()));
                stringBuilder.append("_");
            }
            // Only the trailing separator is removed, and only when at least one id was appended.
            if (stringBuilder.toString().endsWith("_")) {
                stringBuilder.deleteCharAt(stringBuilder.lastIndexOf("_"));
            }
        }
        return stringBuilder.toString();
    }

    private void showLoadingView() {
        if (paymentDialogListener != null) {
            paymentDialogListener.showMessage(true, "");
        }
    }

    private void hideLoadingView() {
        if (paymentDialogListener != null) {
            paymentDialogListener.showMessage(false, "");
        }
    }

    /**
     * The layout is inflated into this view itself. The views found here are used by refreshView
     * and updateDetailText.
     */
    public void init(boolean isDarkMode) {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.view_payment_dialog_privilege, this);
        contentLayout = (RelativeLayout) view.findViewById(R.id.buy_batch_privilege_content);
        checkBox = (CheckBox) view.findViewById(R.id.privilege_item_checkbox);
        detailText = (TextView) view.findViewById(R.id.buy_batch_privilege_detail_text);
        remindText = (TextView) view.findViewById(R.id.buy_batch_privilege_remind_text);
        titleText = (TextView) view.findViewById(R.id.buy_batch_privilege_title);
        if(isDarkMode){
            refreshView();
        }
    }

    /**
     * 刷新章节特权
     */
    public void setBatchChapterCount(int count) {
        mSelectBatchChapterCount = count;
        batchBenefitsInfo.setSelectBatchChapterCount(mSelectBatchChapterCount);
        if(paymentInfo != null){
            OrderInfo orderInfo = paymentInfo.getOrderInfo();
            if(orderInfo != null){
                MemberBenefitsInfo memberBenefitsInfo = orderInfo.getMemberBenefitsInfo();
                if (memberBenefitsInfo != null) {
                    mSelectedVipChapterCount = memberBenefitsInfo.getChapterBenefitChoosed();
                    totalNum = memberBenefitsInfo.getChapterBenefitTotal();
                    LogUtils.debug(TAG, "mSelectedNum=" + mSelectedVipChapterCount + ";mTotalNum=" + totalNum);
                }
            }
        }
        refreshView();
    }

    /**
     * 更新文案
     */
    public void updateDetailText(int checkNum) {
        // A count of 0 or less shows the unused tip instead of a chapter count.
        if(checkNum > 0){
            detailText.setText(mContext.getString(R.string.privilege_chapter_num_hint, checkNum));
        } else {
            detailText.setText(R.string.unuse_beaninfo_tip);
        }
    }

    /**
     * The checkbox listener is set after setChecked. CompoundButton only reports real changes, so
     * the setChecked inside onCheckedChanged does not fire again. In batch mode the remind text
     * shows when totalNum is 0 or less.
     */
    public void refreshView() {
        if (privilegeType == TYPE_WHOLE) {
            remindText.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            detailText.setVisibility(View.GONE);
            checkBox.setChecked(mSelectedVipChapterCount == STATE_CHECKED);
            titleText.setText(TextHelper.format(mContext.getString(R.string.privilege_whole_privilege_hint, totalNum)));
            checkBox.setOnCheckedChangeListener(this);
        } else if (privilegeType == TYPE_CHAPTER) {
            remindText.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            detailText.setVisibility(View.GONE);
            checkBox.setChecked(mSelectedVipChapterCount == STATE_CHECKED);
            detailText.setText(mContext.getString(R.string.privilege_chapter_num_hint, mSelectedVipChapterCount));
            titleText.setText(TextHelper.format(mContext.getString(R.string.privilege_item_chapter_hint, totalNum)));
            checkBox.setOnCheckedChangeListener(this);
        } else if (privilegeType == TYPE_BATCH) {
            checkBox.setVisibility(View.GONE);
            detailText.setVisibility(View.VISIBLE);
            // Batch mode writes the count back into the shared benefits info on every refresh, so
            // the order keeps the displayed value.
            batchBenefitsInfo.setSelectedVipChapterCount(mSelectedVipChapterCount);
            if(mSelectedVipChapterCount > STATE_NONE){
                detailText.setText(mContext.getString(R.string.privilege_chapter_num_hint, mSelectedVipChapterCount));
            } else {
                detailText.setText(R.string.unuse_beaninfo_tip);
            }
            if(totalNum > 0) {
                remindText.setVisibility(View.GONE);
            } else {
                remindText.setVisibility(View.VISIBLE);
            }
            titleText.setText(TextHelper.format(mContext.getString(R.string.privilege_item_chapter_hint, totalNum)));
            contentLayout.setOnClickListener(this);
        }
        LogUtils.debug(TAG, " refreshView = " + mSelectedVipChapterCount);
    }

    /**
     * A checkbox change maps to count 1 or 0. The row is redrawn, then changedListener receives
     * the new count.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mSelectedVipChapterCount = isChecked ? STATE_CHECKED : STATE_UNCHECKED;
        refreshView();
        if (changedListener != null) {
            changedListener.onSelectedChanged(mSelectedVipChapterCount);
        }
    }
}
