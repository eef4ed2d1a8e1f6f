/*
 * Works in two steps: the book-wide fields are copied first, then a new current chapter is built
 * from the bookmark fields. Counts and states that arrive as text are parsed to ints, with 0 as
 * the fallback. Neither argument is checked, so both must be non-null.
 */
package com.norveza.y4;

import com.norveza.android.utils.StringUtil;
import com.norveza.model.bean.BookContentInfo;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;

/**
 * Copies an entry point's {@link BookContentInfo} into the reader's {@link Y4BookInfo}; the
 * current chapter starts at the bookmark's chapter, percent and byte offset.
 */
public class Y4BookInfoHelper {

    public static void fillContentInfo(Y4BookInfo bookInfo, BookContentInfo info) {
        bookInfo.setBookType(info.getType());
        bookInfo.setBookID(info.getBookId());
        bookInfo.setUserID(info.getUid());
        bookInfo.setBookName(info.getBookname());
        bookInfo.setBookAuthor(info.getAuthor());
        bookInfo.setAuthorId(info.getAuthorId());
        bookInfo.setBookDesc(info.getBookDesc());
        bookInfo.setImageUrl(info.getImageUrl());
        bookInfo.setSourceID(info.getSourceId());
        bookInfo.setBookExternalId(info.getExternalBookId());
        // FliePath is the accessor spelling on both sides.
        bookInfo.setFliePath(info.getFliePath());
        bookInfo.setShareUrl(info.getShareUrl());
        bookInfo.setTitlePageIntro(info.getTitlePageIntro());
        bookInfo.setOffsetType(info.getOffsetType());
        bookInfo.setBookDownSize(info.getBookDownSize());
        bookInfo.setTryReadSize(info.getTryReadSize());
        bookInfo.setNeedBuy(info.isNeedBuy());
        bookInfo.setMonthPay(info.isMonthPay());
        bookInfo.setSupportVipCoupon(info.isSupportVipCoupon());
        bookInfo.setHide(info.isHide());
        bookInfo.setOpen(info.isOpen());
        bookInfo.setCatalogSortAsc(info.isCatalogSortAsc());
        // Discount, batch and privilege values are copied as given; nothing is recomputed here.
        bookInfo.setDisType(info.getDisType());
        bookInfo.setDouPrice(info.getDouPrice());
        bookInfo.setDiscount(info.getDiscount());
        bookInfo.setBatchBuy(info.getBatchBuy());
        bookInfo.setBatchDiscount(info.getBatchDiscount());
        bookInfo.setPrivilege(info.isPrivilege());
        bookInfo.setPrivilegePrice(info.getPrivilegePrice());
        bookInfo.setPrivilegeType(info.getPrivilegeType());
        bookInfo.setPrivilegeDay(info.getPrivilegeDay());
        bookInfo.setPrivilegeHour(info.getPrivilegeHour());
        bookInfo.setPrivilegeMinute(info.getPrivilegeMinute());
        bookInfo.setPrivilegeSecond(info.getPrivilegeSecond());
        bookInfo.setTransactionstatus(info.getTransactionstatus());
        // These four counts and states, and the read count below, are strings in the source; each
        // is parsed with 0 as the default, so "12" becomes 12.
        bookInfo.setCommentCount(StringUtil.parseInt(info.getCommentCount(), 0));
        bookInfo.setRewardState(StringUtil.parseInt(info.getRewardState(), 0));
        bookInfo.setRecommendTicketState(StringUtil.parseInt(info.getRecommendTicketState(), 0));
        bookInfo.setMonthTicketState(StringUtil.parseInt(info.getMonthTicketState(), 0));
        bookInfo.setRelateBid(info.getRelateBid());
        bookInfo.setRelateAudioBid(info.getRelateAudioBid());
        // The value is read through getRealteTopClass, the source's own spelling.
        bookInfo.setRelateTopClass(info.getRealteTopClass());
        bookInfo.setReadCount(StringUtil.parseInt(info.getReadCount(), 0));

        // A fresh chapter replaces whatever current chapter bookInfo held. Only the six bookmark
        // fields are set; all others keep the Y4ChapterInfo defaults.
        Y4ChapterInfo chapter = new Y4ChapterInfo();
        chapter.setCid(info.getCurChapterCid());
        chapter.setName(info.getCurChapterName());
        chapter.setPayMode(info.getCurChapterPayMode());
        chapter.setContentKey(info.getCurChapterContentKey());
        chapter.setPercent1(info.getPercent1());
        chapter.setBookmarkByteOffset(info.getBookmarkByteOffset());
        bookInfo.setCurChapter(chapter);
    }
}
