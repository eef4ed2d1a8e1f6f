/*
 * Serializable state of one order in the payment dialog: the user, book and chapter identity,
 * prices and balance held as strings, the pay mode, batch and monthly details, and member
 * benefits. Most members are plain accessors. The derived methods read paymentBusinessType and the
 * nested MemberBenefitsInfo to report how many benefits the order uses and whether it is paid with
 * them. The transient fields (bean list, batch benefits, result parser and recharge callback) are
 * dropped on serialization and come back null, while memberBenefitsInfo travels with the order.
 */
package com.norveza.payment.bean;

import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.payment.memberprivilege.bean.BatchBenefitsInfo;
import com.norveza.payment.recharge.RechargeController;
import com.norveza.payment.recharge.ResponseParser;

import java.io.Serializable;
import java.util.List;

/**
 * The order shown in the payment dialog: what is bought, its prices and the user's balance.
 */
public class OrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String bookId;
    private String bookName;
    private String chapterId;
    private String firstChapterId;
    private String lastChapterId;
    private String lastChapterName;
    private int chapterCount;
    /**
     * Prices and balance stay strings as received; nothing in this class parses or compares them.
     */
    private String price;
    private String originalPrice;
    private String balance;
    private int discount;
    private float beanPrice;
    private transient List<ChapterBatchBeanInfo> beanList;
    private String ticketDeductPrice;
    private int isDefaultPrice;
    /**
     * No method here reads payMode; the buy checks below go by paymentBusinessType instead.
     */
    private int payMode;
    private String orderDetail;
    private String preventUnauthorizedOrderId;
    private boolean batchBuyBook;
    private int batchType;
    /**
     * Null until set, and while it is null neither isSingleBookBuy nor isSingleChapterBuy is true.
     */
    private PaymentBusinessType paymentBusinessType;
    private MemberBenefitsInfo memberBenefitsInfo;
    private transient BatchBenefitsInfo batchBenefitsInfo;
    private String month;
    private String monthId;
    private int monthType;
    private int givenType;
    private float givenAmout;
    private float money;
    /**
     * The parser and callback are transient, so an order restored from serialized form has neither
     * until they are set again.
     */
    private transient ResponseParser orderResultParser;
    private transient RechargeController.PayResultCallback rechargeResult;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public String getBookName() { return bookName; }
    public void setBookName(String bookName) { this.bookName = bookName; }
    public String getChapterId() { return chapterId; }
    public void setChapterId(String chapterId) { this.chapterId = chapterId; }
    public String getFirstChapterId() { return firstChapterId; }
    public void setFirstChapterId(String firstChapterId) { this.firstChapterId = firstChapterId; }
    public String getLastChapterId() { return lastChapterId; }
    public void setLastChapterId(String lastChapterId) { this.lastChapterId = lastChapterId; }
    public String getLastChapterName() { return lastChapterName; }
    public void setLastChapterName(String lastChapterName) { this.lastChapterName = lastChapterName; }
    public int getChapterCount() { return chapterCount; }
    public void setChapterCount(int chapterCount) { this.chapterCount = chapterCount; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getOriginalPrice() { return originalPrice; }
    public void setOriginalPrice(String originalPrice) { this.originalPrice = originalPrice; }
    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
    public int getDiscount() { return discount; }
    public void setDiscount(int discount) { this.discount = discount; }
    public float getBeanPrice() { return beanPrice; }
    public void setBeanPrice(float beanPrice) { this.beanPrice = beanPrice; }
    public List<ChapterBatchBeanInfo> getBeanList() { return beanList; }
    public void setBeanList(List<ChapterBatchBeanInfo> beanList) { this.beanList = beanList; }
    public String getTicketDeductPrice() { return ticketDeductPrice; }
    public void setTicketDeductPrice(String ticketDeductPrice) { this.ticketDeductPrice = ticketDeductPrice; }
    public int getIsDefaultPrice() { return isDefaultPrice; }
    public void setIsDefaultPrice(int isDefaultPrice) { this.isDefaultPrice = isDefaultPrice; }
    public int getPayMode() { return payMode; }
    public void setPayMode(int payMode) { this.payMode = payMode; }
    public String getOrderDetail() { return orderDetail; }
    public void setOrderDetail(String orderDetail) { this.orderDetail = orderDetail; }
    public String getPreventUnauthorizedOrderId() { return preventUnauthorizedOrderId; }
    public void setPreventUnauthorizedOrderId(String id) { this.preventUnauthorizedOrderId = id; }
    public boolean isBatchBuyBook() { return batchBuyBook; }
    public void setBatchBuyBook(boolean batchBuyBook) { this.batchBuyBook = batchBuyBook; }
    public int getBatchType() { return batchType; }
    public void setBatchType(int batchType) { this.batchType = batchType; }
    public PaymentBusinessType getPaymentBusinessType() { return paymentBusinessType; }
    public void setPaymentBusinessType(PaymentBusinessType type) { this.paymentBusinessType = type; }
    public MemberBenefitsInfo getMemberBenefitsInfo() { return memberBenefitsInfo; }
    public void setMemberBenefitsInfo(MemberBenefitsInfo info) { this.memberBenefitsInfo = info; }
    public BatchBenefitsInfo getBatchBenefitsInfo() { return batchBenefitsInfo; }
    public void setBatchBenefitsInfo(BatchBenefitsInfo info) { this.batchBenefitsInfo = info; }
    public String getMonth() { return month; }
    public void setMonth(String month) { this.month = month; }
    public String getMonthId() { return monthId; }
    public void setMonthId(String monthId) { this.monthId = monthId; }
    public int getMonthType() { return monthType; }
    public void setMonthType(int monthType) { this.monthType = monthType; }
    public int getGivenType() { return givenType; }
    public void setGivenType(int givenType) { this.givenType = givenType; }
    public float getGivenAmout() { return givenAmout; }
    public void setGivenAmout(float givenAmout) { this.givenAmout = givenAmout; }
    public float getMoney() { return money; }
    public void setMoney(float money) { this.money = money; }
    public ResponseParser getOrderResultParser() { return orderResultParser; }
    public void setOrderResultParser(ResponseParser parser) { this.orderResultParser = parser; }
    public RechargeController.PayResultCallback getRechargeResult() { return rechargeResult; }
    public void setRechargeResult(RechargeController.PayResultCallback result) { this.rechargeResult = result; }

    /**
     * Declared after the accessors, but serialized like the other non-transient fields; it
     * defaults to false.
     */
    private boolean comics;

    public boolean isComics() { return comics; }
    public void setComics(boolean comics) { this.comics = comics; }

    /** Book benefits used for this order (0 or 1). */
    public int getBookBenefitsCnt() {
        // Reads only the selection flag, not the support type or business type, so a selected book
        // benefit counts as 1 even on a chapter order; with no benefits info the result is 0.
        return memberBenefitsInfo != null ? memberBenefitsInfo.getBookBenefitChoosed() : 0;
    }

    /** Chapter benefits used for this order. */
    public int getChapterBenefitsCnt() {
        // Returns whatever count is stored, including 0; with no benefits info the result is 0.
        return memberBenefitsInfo != null ? memberBenefitsInfo.getChapterBenefitChoosed() : 0;
    }

    /** The chapter benefits that the privilege match granted. */
    public void setChapterBenfitsCnt(int count) {
        // Creates the benefits holder on demand, so a count can be stored before a holder was set.
        // A holder made here has supportBenefit false, so even with a count of 3,
        // isUseSingleChapterBenefitsBuy returns false until support and type are set.
        if (memberBenefitsInfo == null) {
            memberBenefitsInfo = new MemberBenefitsInfo();
        }
        memberBenefitsInfo.setChapterBenefitChoosed(count);
    }

    /** Whole book (pay mode 1) paid with a book benefit. */
    public boolean isUseBookBenefitsBuy() {
        // All four conditions must hold: a buy-book order, a holder with support on and type 1,
        // and the book benefit selected. Changing only the type to 0 makes the result false.
        return isSingleBookBuy() && memberBenefitsInfo != null && memberBenefitsInfo.isSupportBookType()
                && memberBenefitsInfo.isBookBenefitSelected();
    }

    /** Single chapter (pay mode 2) paid with chapter benefits. */
    public boolean isUseSingleChapterBenefitsBuy() {
        // Example: a single-chapter order with support on, type 0 and 2 chapters chosen gives
        // true; with 0 chosen it gives false.
        return isSingleChapterBuy() && memberBenefitsInfo != null && memberBenefitsInfo.isSupportChapterType()
                && memberBenefitsInfo.getChapterBenefitChoosed() > 0;
    }

    /** Pay mode 1: the whole book is bought. */
    public boolean isSingleBookBuy() {
        // Compares the business type only; a null type gives false.
        return paymentBusinessType == PaymentBusinessType.PAYMENT_BUSINESS_BUY_BOOK;
    }

    /** Pay mode 2: a single chapter is bought. */
    public boolean isSingleChapterBuy() {
        // Makes the same check against the single-chapter business type, so the two buy checks are
        // never true together.
        return paymentBusinessType == PaymentBusinessType.PAYMENT_BUSINESS_BUY_SINGLE_BOOK;
    }
}
