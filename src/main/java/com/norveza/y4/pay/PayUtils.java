package com.norveza.y4.pay;

import android.text.TextUtils;

import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.controller.main.R;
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
    /** The state of a membership that has run out. */
    private static final String MEMBER_EXPIRED = "3";
    /** The discount type of a book that super members read free. */
    private static final String SUPER_MEMBER_BOOK = "5";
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
     * super member, 1 monthly member, null without one. A membership counts while it runs ("2")
     * or once it has expired ("3"); a running one before an expired one, the super one first. An
     * expired one carries its expiry text, to be pointed out once, until UserPrivilegeDao records
     * the prompt.
     */
    public static com.norveza.base.model.bean.PrivilegeInfo2 getPrivilegeContent(String userId) {
        UserInfo user = com.norveza.account.manager.AccountManager.getInstance().getUserInfo();
        if (user == null || !TextUtils.equals(userId, user.getUserId())) {
            return null;
        }
        String superState = user.getSuperMonthlyPaymentState();
        String monthlyState = user.getMonthlyPaymentState();
        String state;
        com.norveza.base.model.bean.PrivilegeInfo2 info = new com.norveza.base.model.bean.PrivilegeInfo2();
        if (MONTHLY_ACTIVE.equals(superState)
                || (MEMBER_EXPIRED.equals(superState) && !MONTHLY_ACTIVE.equals(monthlyState))) {
            state = superState;
            info.setType(2);
        } else if (MONTHLY_ACTIVE.equals(monthlyState) || MEMBER_EXPIRED.equals(monthlyState)) {
            state = monthlyState;
            info.setType(1);
        } else {
            return null;
        }
        boolean expired = MEMBER_EXPIRED.equals(state);
        if (expired) {
            info.setDescription(getString(info.getType() == 2 ? R.string.privilege_super_user_expire_prompt
                    : R.string.privilege_monthly_expire_prompt));
        }
        info.setExpireNotified(!expired
                || com.norveza.database.dao.impl.UserPrivilegeDao.getInstance().isExpirePromptUnable(userId));
        return info;
    }

    /**
     * The reader's privilege pop-up for the book: an expired membership's text while its prompt
     * is due, or, for a running one, what it gives on this book (a monthly book for a monthly
     * member, a super-member book, disType "5", for a super member). Null when there is nothing
     * to say.
     */
    public static com.norveza.base.model.bean.PrivilegeInfo2 getPrivilegePromptContent(String userId, Y4BookInfo bookInfo) {
        com.norveza.base.model.bean.PrivilegeInfo2 info = bookInfo == null ? null : getPrivilegeContent(userId);
        if (info == null) {
            return null;
        }
        if (!TextUtils.isEmpty(info.getDescription())) {
            // Expired.
            return info.shouldPromptExpire() ? info : null;
        }
        boolean superMember = info.getType() == 2;
        if (superMember ? SUPER_MEMBER_BOOK.equals(bookInfo.getDisType()) : bookInfo.isMonthPay()) {
            info.setDescription(getString(superMember ? R.string.privilege_super_book_prompt
                    : R.string.privilege_monthly_book_prompt));
            return info;
        }
        return null;
    }

    private static String getString(int resId) {
        return com.norveza.app.NorvezaApplication.getContext().getString(resId);
    }
}
