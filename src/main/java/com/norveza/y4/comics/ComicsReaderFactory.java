package com.norveza.y4.comics;

import android.content.Context;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.ui.NetImageView;
import com.norveza.base.model.bean.PrivilegeInfo2;
import com.norveza.database.model.UserInfo;
import com.norveza.y4.comics.beans.ComicsPicInfo;
import com.norveza.y4.comics.reader.ComicReaderEngine;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.model.domain.ComicPage;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.service.ReadViewController;
import com.norveza.y4.model.service.ReaderEngine;

/** Creates the reader engine of comics. */
public class ComicsReaderFactory {

    public static ReaderEngine create(Context context) {
        return new ComicReadModel(context);
    }

    /**
     * The comic engine: chapters come and turn like the text engine's, and its paid chapters
     * feed the comic purchase page from the catalog and the signed-in account.
     */
    static class ComicReadModel extends ReadViewController implements ComicReaderEngine {

        private OnReadViewEventListener mEventListener;

        ComicReadModel(Context context) {
            super(context);
        }

        @Override
        public Y4CatalogInfo getChapterInfo(int chapterIndex) {
            return getCatalogItem(chapterIndex);
        }

        /** -1 for a bought chapter; a whole-book chapter offers the book (5), others the chapter (0) and more (1). */
        @Override
        public int getButtonIndex(boolean first, boolean landscape, int chapterIndex) {
            Y4CatalogInfo catalog = getChapterInfo(chapterIndex);
            if (catalog == null || catalog.getPayState() == 1) {
                return -1;
            }
            if (catalog.getPayMode() == 1) {
                return first ? 5 : -1;
            }
            return first ? 0 : 1;
        }

        @Override
        public String[] getPriceInfo(int chapterIndex) {
            Y4CatalogInfo catalog = getChapterInfo(chapterIndex);
            UserInfo user = AccountManager.getInstance().getUserInfo();
            if (catalog == null || user == null) {
                return null;
            }
            return new String[]{catalog.getChapterPrice(), user.getBalance()};
        }

        @Override
        public boolean isPriceOnly() {
            Y4CatalogInfo catalog = getCurrentCatalog();
            return catalog != null && catalog.getPayMode() == 1;
        }

        @Override
        public boolean isAutoBuy() {
            Y4BookInfo book = getBookInfo();
            return book != null && !book.isNeedBuy();
        }

        @Override
        public boolean hasMonthPay() {
            Y4BookInfo book = getBookInfo();
            return book != null && book.isMonthPay();
        }

        @Override
        public int getMemberType() {
            PrivilegeInfo2 privilege = getPrivilegeInfo();
            return privilege == null ? 0 : privilege.getType();
        }

        @Override
        public int getCouponCount(int chapterIndex) {
            UserInfo user = AccountManager.getInstance().getUserInfo();
            return user == null ? 0 : user.getChapterCouponNum();
        }

        @Override
        public OnReadViewEventListener getReadViewEventListener() {
            return mEventListener;
        }

        @Override
        public void addReadViewListener(OnReadViewEventListener listener) {
            mEventListener = listener;
        }

        @Override
        public void loadPicture(ComicsPicInfo picInfo, ComicPage comicPage, String chapterId, String aesKey,
                                NetImageView.ImageLoadListener listener) {
            loadComicPic(picInfo, comicPage, chapterId, aesKey, listener);
        }

        /** The pages are drawn one at a time here, so there is no list margin to keep. */
        @Override
        public void setMarginBottom(int chapterIndex) {
        }
    }
}
