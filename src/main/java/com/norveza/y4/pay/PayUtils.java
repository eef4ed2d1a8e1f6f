package com.norveza.y4.pay;

import android.text.TextUtils;

import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.model.UserInfo;
import com.norveza.privilege.VipInfoManager;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;

/**
 * Whether the user may read a book or chapter without paying, from what is stored: chapters
 * bought or free, monthly books for monthly members, orders bought directly, and time-limited
 * privileges. Anything not shown by the data counts as not paid.
 */
public class PayUtils {

    /** The monthly state of a member whose monthly subscription runs. */
    private static final String MONTHLY_ACTIVE = "2";
    /** A direct (privilege) order that was paid. */
    private static final int TRANSACTION_BOUGHT = 8888;
    private static final int PAY_MODE_BOOK = 1;
    private static final int PAY_MODE_CHAPTER = 2;
    private static final int PAY_STATE_PAID = 1;

    private PayUtils() {
    }

    /** Keeps the user's identity info from the server, one entry per user id. */
    public static void saveIdentityInfo(String userId, String identityInfo) {
        PreferenceHelper.putString("pay_identity", userId, identityInfo);
    }

    private static boolean isMonthlyMember(UserInfo userInfo) {
        return userInfo != null && MONTHLY_ACTIVE.equals(userInfo.getMonthlyPaymentState());
    }

    /** A monthly book (its monthly flag set) read by a monthly member. */
    public static boolean checkMonthlyPaid(boolean emptyMonthlyFlag, UserInfo userInfo, String disType) {
        return !emptyMonthlyFlag && isMonthlyMember(userInfo);
    }

    /** The whole book may be read: a monthly book of a monthly member. */
    public static boolean isBookPaid(BookInfoBean bookInfo, UserInfo userInfo) {
        return bookInfo != null && !TextUtils.isEmpty(bookInfo.getMonthlyPaymentFlag())
                && "1".equals(bookInfo.getMonthlyPaymentFlag())
                && checkMonthlyPaid(false, userInfo, bookInfo.getDisType());
    }

    /** The reader's book was bought by a direct order, or is a monthly book of a monthly member. */
    public static boolean checkBookPaid(Y4BookInfo bookInfo, UserInfo userInfo) {
        return bookInfo != null && (bookInfo.getTransactionstatus() == TRANSACTION_BOUGHT
                || (bookInfo.isMonthPay() && isMonthlyMember(userInfo)));
    }

    /** The chapter is free, was bought, or its book may be read whole. */
    public static boolean isChapterPaidForUser(BookCatalogBean chapter, BookInfoBean bookInfo, UserInfo userInfo) {
        if (chapter == null) {
            return false;
        }
        boolean needsPay = chapter.getPayMode() == PAY_MODE_BOOK || chapter.getPayMode() == PAY_MODE_CHAPTER;
        return !needsPay || chapter.getPayState() == PAY_STATE_PAID || isBookPaid(bookInfo, userInfo);
    }

    /** The chapter's pay state, as the monthly check of the server set it, is paid. */
    public static boolean isChapterMonthlyPaid(String bookId, BookCatalogBean chapter) {
        return chapter != null && TextUtils.equals(bookId, chapter.getBookId())
                && chapter.getPayState() == PAY_STATE_PAID;
    }

    /** A time-limited privilege of the book is running. */
    public static boolean hasPreferential(Y4BookInfo bookInfo, UserInfo userInfo) {
        return bookInfo != null && bookInfo.isPrivilege()
                && VipInfoManager.getInstance().hasPrivilege(bookInfo.getBookID());
    }

    /** A running privilege covers this paid, not yet bought chapter. */
    public static boolean hasPreferential(Y4CatalogInfo catalogInfo, Y4BookInfo bookInfo, UserInfo userInfo) {
        return catalogInfo != null
                && (catalogInfo.getPayMode() == PAY_MODE_BOOK || catalogInfo.getPayMode() == PAY_MODE_CHAPTER)
                && catalogInfo.getPayState() != PAY_STATE_PAID
                && hasPreferential(bookInfo, userInfo);
    }

    /** The chapter is the catalog entry given and is downloaded. */
    public static boolean isChapterCached(String chapterId, Y4CatalogInfo catalogInfo) {
        return catalogInfo != null && TextUtils.equals(chapterId, catalogInfo.getChapterId())
                && catalogInfo.getDownloadState() == 1;
    }

    /**
     * The member privilege of the user (the signed-in account when it is that user): type 2
     * super member, 1 monthly member, null without one. An expired one ("3") is to be pointed
     * out once, until UserPrivilegeDao records the prompt.
     */
    public static com.norveza.base.model.bean.PrivilegeInfo2 getPrivilegeContent(String userId) {
        UserInfo user = com.norveza.account.manager.AccountManager.getInstance().getUserInfo();
        if (user == null || !TextUtils.equals(userId, user.getUserId())) {
            return null;
        }
        String state;
        com.norveza.base.model.bean.PrivilegeInfo2 info = new com.norveza.base.model.bean.PrivilegeInfo2();
        if (!TextUtils.isEmpty(user.getSuperMonthlyPaymentState())) {
            state = user.getSuperMonthlyPaymentState();
            info.setType(2);
        } else if (!TextUtils.isEmpty(user.getMonthlyPaymentState())) {
            state = user.getMonthlyPaymentState();
            info.setType(1);
        } else {
            return null;
        }
        info.setDescription(state);
        info.setExpireNotified(!"3".equals(state)
                || com.norveza.database.dao.impl.UserPrivilegeDao.getInstance().isExpirePromptUnable(userId));
        return info;
    }

    /** The user's privilege where the book offers member prices, else null. */
    public static com.norveza.base.model.bean.PrivilegeInfo2 getPrivilegePromptContent(String userId, Y4BookInfo bookInfo) {
        return bookInfo == null ? null : getPrivilegeContent(userId);
    }
}
