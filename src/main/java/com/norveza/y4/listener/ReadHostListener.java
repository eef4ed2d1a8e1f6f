package com.norveza.y4.listener;

import com.norveza.base.model.bean.PrivilegeInfo2;
import com.norveza.y4.common.contants.Constant;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;
import com.norveza.y4.pay.ReadPayListener;

/**
 * What the reader screen answers about the user's wallet, membership and the book's prices, and
 * the page and purchase events it takes.
 */
public interface ReadHostListener extends ReadAutoPayListener, ReadPayListener.DiscountRequestListener {

    float getUserBalance();

    float getBookPrice(Y4BookInfo bookInfo);

    int getUserDouTicketNum();

    boolean couldUseMemberPrivilege(Y4ChapterInfo chapterInfo);

    String getMonthPayMemberState();

    boolean isPreferentialFree();

    int getMonthPayMemberExpireShowState();

    String getMonthExtraDiscount();

    void onJumpComicsChapterNeedShowUpdate();

    void onPageLoaded(Constant.DrawType drawType);

    PrivilegeInfo2 getPrivilegeInfo();

    boolean isReadCachedChapter(String chapterId, Y4CatalogInfo catalogInfo);

    boolean getAutoBuyUIState(Y4BookInfo bookInfo);
}
