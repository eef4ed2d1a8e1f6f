package com.norveza.y4.comics.data;

import com.norveza.android.ui.NetImageView;
import com.norveza.base.model.bean.PrivilegeInfo2;
import com.norveza.y4.comics.beans.ComicsPicInfo;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.model.domain.ComicPage;
import com.norveza.y4.model.domain.ReadSettings.SettingsData;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;

/**
 * What the comic reader model tells its purchase page: the book, the chapter's price and the
 * user's balance, the buy buttons, month-pay and privilege state, and the chapter's head picture.
 */
public interface ComicBuyData {

    Y4BookInfo getBookInfo();

    SettingsData getSettingsData();

    Y4CatalogInfo getChapterInfo(int chapterIndex);

    /** The button type of the first (or second) buy button of the chapter. */
    int getButtonIndex(boolean first, boolean landscape, int chapterIndex);

    /** Price at index 0 and balance at index 1, or null. */
    String[] getPriceInfo(int chapterIndex);

    boolean isPriceOnly();

    boolean isAutoBuy();

    boolean hasMonthPay();

    String getMonthPayMemberState();

    String getMonthExtraDiscount();

    int getMemberType();

    PrivilegeInfo2 getPrivilegeInfo();

    int getCouponCount(int chapterIndex);

    OnReadViewEventListener getReadViewEventListener();

    void addReadViewListener(OnReadViewEventListener listener);

    void loadPicture(ComicsPicInfo picInfo, ComicPage comicPage, String chapterId, String aesKey,
                     NetImageView.ImageLoadListener listener);
}
