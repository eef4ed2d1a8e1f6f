/*
 * Declares how the reader screen asks for purchases and how results come back to it. Most purchase
 * entry points take the same settings, book, current chapter, success listener and member
 * benefits. The nested listeners are chained by inheritance: each sub-interface either widens its
 * parent or uses default methods to forward the parent's callbacks to its own names. An
 * implementer of a sub-interface with such defaults only has to write the new methods.
 */
package com.norveza.y4.pay;

import android.app.Activity;

import com.norveza.android.bean.buy.BuyErrorInfo;
import com.norveza.payment.bean.BuyFromType;
import com.norveza.payment.bean.MemberBenefitsInfo;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;

import java.util.List;

/**
 * Buying in the reader: chapters, batches, whole books, direct (privilege) orders, coupons and
 * the monthly offer. The nested listeners carry the results back to the reader screen; where the
 * same result has two names, the second hands on to the first.
 */
public interface ReadPayListener {

    /**
     * Receives the hosting activity together with the book being read.
     */
    void onInit(Activity activity, Y4BookInfo y4BookInfo);

    void onResume(Y4BookInfo y4BookInfo);

    void onPause();

    /**
     * The isPay flag and the benefits info travel with the click. The outcome comes back through
     * readPaySuccessListener, whose only required callback is onReadPayChapterSuccess with the
     * chapter id.
     */
    void onBuyChapterButtonClick(boolean isPay, ReadSettings.SettingsData settingsData, Y4BookInfo bookInfo, Y4ChapterInfo currentChapter, ReadPaySuccessListener readPaySuccessListener, MemberBenefitsInfo benefitsInfo);

    void onBuyMemberBenefitsButtonClick(boolean isPay, ReadSettings.SettingsData settingsData, Y4BookInfo bookInfo, Y4ChapterInfo currentChapter, ReadPaySuccessListener readPaySuccessListener, MemberBenefitsInfo benefitsInfo);

    void onBuyBatchButtonClick(ReadSettings.SettingsData settingsData, Y4BookInfo bookInfo, Y4ChapterInfo currentChapter, ReadPaySuccessListener onReadPaySucessListener, MemberBenefitsInfo benefitsInfo, BuyFromType buyFromType);

    void onDirectBuyChapterButtonClick(ReadSettings.SettingsData settingsData, Y4BookInfo bookInfo, Y4ChapterInfo currentChapter, ReadPaySuccessListener mOnReadPaySucessListener, MemberBenefitsInfo benefitsInfo);

    void onBuyBookButtonClick(ReadSettings.SettingsData settingsData, Y4BookInfo bookInfo, Y4ChapterInfo currentChapter, ReadPaySuccessListener mReadPaySucessListener, MemberBenefitsInfo benefitsInfo);

    /**
     * buyBatchKey is the same kind of key that getCurChapterBatchBarginCount takes, so a coupon
     * click and the count shown for it can refer to one batch.
     */
    void onBuyCouponButtonClick(ReadSettings.SettingsData settingsData, String buyBatchKey, Y4BookInfo bookInfo, Y4ChapterInfo currentChapter, ReadPaySuccessListener readPaySuccessListener);

    int getCurChapterBatchBarginCount(String buyBatchKey);

    void onBatchDownloadButtonClick(ReadSettings.SettingsData settingsData, Y4BookInfo bookInfo, Y4ChapterInfo currentChapter, ReadPaySuccessListener readPaySuccessListener);

    /**
     * Both this and checkPrice are keyed by book and user, so an answer for one user does not
     * carry over to another.
     */
    boolean isManualBuy(String bookId, String userId);

    /**
     * The result is delivered through DiscountRequestListener.onRequestDiscountFinish. The
     * isNetAvailable flag is passed in by the caller rather than looked up.
     */
    void checkBookDiscountAndPrivilegeOnLine(DiscountRequestListener mRequesrDiscountListener, Y4BookInfo y4BookInfo, boolean isNetAvailable);

    void requestBookDesc(Y4BookInfo mY4BookInfo);

    boolean checkPrice(String bookId, String userId);

    void setEpubBookPrice(String bookId, String userId, Y4ChapterInfo chapterInfo);

    void handlePayResult(int resultCode, Y4BookInfo mY4BookInfo, Object object);

    void handleOpenMonthly(int resultCode, PaymentInfo mPaymentInfo);

    void onDestroy();

    String getMonthPayMemberState();

    String getMonthExtraDiscount();

    void onMonthClick(String fromType, boolean isLogin);

    void disMissBuyDialog();

    /**
     * The listener is registered against a book info, and unregisterPreferentialListener takes the
     * same book info to detach it.
     */
    boolean registerPreferentialListener(PreferentialListener mPreferentialListener, Y4BookInfo mPreferentialBookInfo);

    void unregisterPreferentialListener(Y4BookInfo mPreferentialBookInfo);

    /**
     * Two listeners report back separately: directPayOrderListener for the order itself and the
     * success listener for the chapter.
     */
    void requestDirectPayOrder(ReadSettings.SettingsData settingsData, Y4BookInfo mPreferentialBookInfo, DirectPayOrderListener directPayOrderListener, ReadPaySuccessListener mReadPaySucessListener, MemberBenefitsInfo benefitsInfo);

    void requestRefresh(Y4BookInfo bookInfo, DirectPayOrderListener directPayOrderListener);

    /**
     * Answers arrive through BatchCouponCallback, either onCouponResult or onNoCoupon.
     */
    void pullRecommendInfoFromDouTicket(String userId, String bookId, String cid, BatchCouponCallback batchCouponCallback);

    void resetBookPayType(Y4BookInfo bookInfo);

    void onJumpToCover(String bookId);

    /** A chapter was paid (from the reader, or from a partner's pay page). */
    interface PayListener {
        void onReadPayChapterSuccess(String cid);
    }

    interface ReadPaySuccessListener extends PayListener {
    }

    /**
     * Extends the chapter success callback, so an implementer must also supply
     * onReadPayChapterSuccess alongside the book and failure callbacks.
     */
    interface PayResultListener extends ReadPaySuccessListener {
        void onReadPayBookSuccess();

        void onBuyFail(BuyErrorInfo errorInfo);
    }

    /** The reader screen's pay buttons. */
    interface PayButtonListener {
    }

    /** The discount check ended. */
    interface CheckPrivilegeListener {
        void checkPrivilegeOnFinish(DiscountInfo discountInfo);
    }

    interface PrivilegeListener extends CheckPrivilegeListener {
    }

    interface DiscountRequestListener {
        void onRequestDiscountFinish(DiscountInfo discountInfo);
    }

    /** A book's privilege time left (ms) and its order status. */
    interface PreferentialListener {
        void onPreferentialUpdate(long remainTime, int status);

        /**
         * Lets callers use the privilege name while implementers only write onPreferentialUpdate;
         * both values pass through unchanged.
         */
        default void onPrivilegeStatus(long remainTime, int status) {
            onPreferentialUpdate(remainTime, status);
        }
    }

    /** A direct order was paid, or its offer ended. */
    interface DirectPayOrderListener {
        void onOrderSuccess();

        void onOrderFinished();
    }

    interface DirectPayListener extends DirectPayOrderListener {
        void onPaySuccess();

        void onPayCancel();

        void onPayFailed();

        @Override
        default void onOrderSuccess() {
            onPaySuccess();
        }

        @Override
        default void onOrderFinished() {
            onPayFailed();
        }
    }

    /** Coupons matching a chapter: its batch count and the chapters priced differently. */
    interface BatchCouponCallback {
        void onCouponResult(String cid, int batchCount, List<String> diffCids, boolean hasNewTicket);

        void onNoCoupon();
    }

    interface RecommendInfoListener extends BatchCouponCallback {
        void onRecommendInfo(String cid, int douPrice, List<String> diffCids, boolean needRefresh);

        void onRecommendFailed();

        @Override
        default void onCouponResult(String cid, int batchCount, List<String> diffCids, boolean hasNewTicket) {
            onRecommendInfo(cid, batchCount, diffCids, hasNewTicket);
        }

        @Override
        default void onNoCoupon() {
            onRecommendFailed();
        }
    }
}
