package com.norveza.y4.comics.reader;

import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.norveza.account.manager.AccountManager;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.utils.ImageUtils;
import com.norveza.database.dao.impl.BookInfoDao;
import com.norveza.database.model.BookInfo;
import com.norveza.y4.comics.beans.ComicsPicInfo;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.model.domain.ComicPage;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.service.ReadViewBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The reader engine of comics: its pages are the chapters' pictures, loaded by address; a paid
 * chapter shows the purchase page, which reads its price, balance and buttons from here.
 */
public class ComicReaderModel extends ReadViewBase implements ComicReaderEngine {

    /** Button types of the purchase page (see ComicPurchasePage). */
    private static final int BUTTON_BUY_CHAPTER = 0;
    private static final int BUTTON_BUY_BOOK_PRIVILEGE = 6;
    private static final int BUTTON_COUPON = 12;
    private static final int BUTTON_BATCH_BUY = 13;
    private static final int BUTTON_NONE = -1;

    private final List<OnReadViewEventListener> mEventListeners = new CopyOnWriteArrayList<OnReadViewEventListener>();
    private int mBottomChapterIndex = -1;

    public ComicReaderModel(Context context) {
        super(context);
    }

    @Override
    public void addReadViewListener(OnReadViewEventListener listener) {
        if (listener != null && !mEventListeners.contains(listener)) {
            mEventListeners.add(listener);
        }
    }

    @Override
    public OnReadViewEventListener getReadViewEventListener() {
        return mEventListeners.isEmpty() ? null : mEventListeners.get(0);
    }

    @Override
    public void setMarginBottom(int chapterIndex) {
        mBottomChapterIndex = chapterIndex;
    }

    /** The chapter that the list keeps at its bottom while it reloads, or -1. */
    public int getMarginBottom() {
        return mBottomChapterIndex;
    }

    @Override
    public String getPicUrl(ComicPage page) {
        return page == null || page.getPicInfo() == null ? null : page.getPicInfo().getPicUrl();
    }

    @Override
    public void setPicInfo(ComicPage page, NetImageView.ImageLoadListener callback) {
        String url = getPicUrl(page);
        if (TextUtils.isEmpty(url)) {
            callback.onLoadingFailed(url, null, new FailReason(FailReason.FailType.UNKNOWN, null));
            return;
        }
        ImageUtils.getImageLoader().loadImage(url, callback);
    }

    @Override
    public void loadComicPic(ComicsPicInfo picInfo, ComicPage page, String chapterId, String aesKey,
                             NetImageView.ImageLoadListener listener) {
        setPicInfo(page, listener);
    }

    @Override
    public void loadPicture(ComicsPicInfo picInfo, ComicPage page, String chapterId, String aesKey,
                            NetImageView.ImageLoadListener listener) {
        loadComicPic(picInfo, page, chapterId, aesKey, listener);
    }

    @Override
    public Y4CatalogInfo getChapterInfo(int chapterIndex) {
        List<Y4CatalogInfo> catalog = getCatalogList();
        return catalog != null && chapterIndex >= 0 && chapterIndex < catalog.size() ? catalog.get(chapterIndex) : null;
    }

    /** First: the whole book at its privilege price, a coupon, or the chapter; second: batch buy. */
    @Override
    public int getButtonIndex(boolean first, boolean landscape, int chapterIndex) {
        if (!first) {
            Y4BookInfo bookInfo = getBookInfo();
            return !isPriceOnly() && bookInfo != null && "1".equals(bookInfo.getBatchBuy()) ? BUTTON_BATCH_BUY
                    : BUTTON_NONE;
        }
        if (isPriceOnly()) {
            return BUTTON_BUY_BOOK_PRIVILEGE;
        }
        return getCouponCount(chapterIndex) > 0 ? BUTTON_COUPON : BUTTON_BUY_CHAPTER;
    }

    @Override
    public String[] getPriceInfo(int chapterIndex) {
        Y4CatalogInfo chapter = getChapterInfo(chapterIndex);
        if (chapter == null || TextUtils.isEmpty(chapter.getChapterPrice())) {
            return null;
        }
        String balance = AccountManager.getInstance().getCurrentAccount().getBalance();
        return new String[]{chapter.getChapterPrice(), TextUtils.isEmpty(balance) ? "0" : balance};
    }

    /** A privilege book with a privilege price is sold whole only. */
    @Override
    public boolean isPriceOnly() {
        Y4BookInfo bookInfo = getBookInfo();
        return bookInfo != null && bookInfo.isPrivilege() && !TextUtils.isEmpty(bookInfo.getPrivilegePrice());
    }

    /** The book's stored auto-buy state of the current account. */
    @Override
    public boolean isAutoBuy() {
        Y4BookInfo bookInfo = getBookInfo();
        if (bookInfo == null) {
            return false;
        }
        BookInfo stored = BookInfoDao.getInstance().getBookInfo(AccountManager.getInstance().getCurrentAccount()
                .getUserId(), bookInfo.getBookID(), null);
        return stored != null && stored.getBookAutoBuyState() == 1;
    }

    @Override
    public boolean hasMonthPay() {
        return !TextUtils.isEmpty(getMonthPayMemberState());
    }

    /** 4 for a month-pay book, else 0; privilege members are told by the privilege info. */
    @Override
    public int getMemberType() {
        Y4BookInfo bookInfo = getBookInfo();
        return bookInfo != null && bookInfo.isMonthPay() ? 4 : 0;
    }

    /** Comics take no reading coupons. */
    @Override
    public int getCouponCount(int chapterIndex) {
        return 0;
    }
}
