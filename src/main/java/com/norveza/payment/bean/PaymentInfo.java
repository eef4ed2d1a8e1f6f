/*
 * Serializable bundle carried into a payment screen: the screen type, book kind, order, view
 * options, the purchase's starting point, book status and the batch-download flag. Screen-only
 * data, such as the payable check, reward, Migu config, batch bargain info, bean list and monthly
 * items, is transient. A copy restored from serialized form therefore keeps the order and options
 * but has that data as null. BatchItemsView reads the book kind and the bargain info from here.
 */
package com.norveza.payment.bean;

import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.payment.migu.MiguRechargeConfig;
import com.norveza.payment.monthly.MonthlyPayPatch;
import com.norveza.payment.reward.RewardData;

import java.io.Serializable;
import java.util.List;

/**
 * Everything a payment screen needs: which screen, for what kind of book, the order, the view
 * options and the last payable check.
 */
public class PaymentInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private PaymentType paymentType;
    /**
     * Starts as the default kind, so BatchItemsView labels prices with its default unit unless the
     * Migu kind is set.
     */
    private PaymentBookType paymentBookType = PaymentBookType.PAYMENT_DEFAULT_BOOK_TYPE;
    /**
     * Serialized along with this object; OrderInfo's own transient fields are dropped in the
     * process.
     */
    private OrderInfo orderInfo;
    private PaymentViewData paymentViewData;
    private transient PayableResult payableResult;
    private transient RewardData rewardData;
    private transient MiguRechargeConfig miguOrderInfo;
    /**
     * Transient, so after serialization BatchItemsView finds it null and builds no batch items.
     */
    private transient WrapChapterBatchBarginInfo.ChapterBatchBarginInfo chapterBatchBarginInfo;
    private transient List<ChapterBatchBeanInfo> beanInfoList;
    private transient MonthlyPayPatch.MonthlyItem selectedMonthlyInfo;
    private transient MonthlyPayPatch.MonthlyItem[] monthlyInfo;
    private BuyFromType buyFromType;
    private String bookStatus;
    /**
     * Defaults to false; its setter is named setIsBatchDownload.
     */
    private boolean batchDownload;

    public PaymentType getPaymentType() { return paymentType; }
    public void setPaymentType(PaymentType paymentType) { this.paymentType = paymentType; }
    public PaymentBookType getPaymentBookType() { return paymentBookType; }
    public void setPaymentBookType(PaymentBookType type) { this.paymentBookType = type; }
    public OrderInfo getOrderInfo() { return orderInfo; }
    public void setOrderInfo(OrderInfo orderInfo) { this.orderInfo = orderInfo; }
    public PaymentViewData getPaymentViewData() { return paymentViewData; }
    public void setPaymentViewData(PaymentViewData data) { this.paymentViewData = data; }
    public void setPayableResult(PayableResult payableResult) { this.payableResult = payableResult; }
    public RewardData getRewardData() { return rewardData; }
    public void setRewardData(RewardData rewardData) { this.rewardData = rewardData; }
    public MiguRechargeConfig getMiguOrderInfo() { return miguOrderInfo; }
    public void setMiguOrderInfo(MiguRechargeConfig miguOrderInfo) { this.miguOrderInfo = miguOrderInfo; }
    public WrapChapterBatchBarginInfo.ChapterBatchBarginInfo getChapterBatchBarginInfo() { return chapterBatchBarginInfo; }
    public void setChapterBatchBarginInfo(WrapChapterBatchBarginInfo.ChapterBatchBarginInfo info) { this.chapterBatchBarginInfo = info; }
    public List<ChapterBatchBeanInfo> getBeanInfoList() { return beanInfoList; }
    public void setBeanInfoList(List<ChapterBatchBeanInfo> beanInfoList) { this.beanInfoList = beanInfoList; }
    public MonthlyPayPatch.MonthlyItem getSelectedMonthlyInfo() { return selectedMonthlyInfo; }
    public void setSelectedMonthlyInfo(MonthlyPayPatch.MonthlyItem item) { this.selectedMonthlyInfo = item; }
    public void setMonthlyInfo(MonthlyPayPatch.MonthlyItem[] monthlyInfo) { this.monthlyInfo = monthlyInfo; }
    public BuyFromType getBuyFromType() { return buyFromType; }
    public void setBuyFromType(BuyFromType buyFromType) { this.buyFromType = buyFromType; }
    public String getBookStatus() { return bookStatus; }
    public void setBookStatus(String bookStatus) { this.bookStatus = bookStatus; }
    public boolean isBatchDownload() { return batchDownload; }
    public void setIsBatchDownload(boolean batchDownload) { this.batchDownload = batchDownload; }
}
