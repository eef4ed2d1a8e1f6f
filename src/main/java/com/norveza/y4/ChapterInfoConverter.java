package com.norveza.y4;

import com.norveza.core.bean.BookCatalogBean;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterInfoBean;
import com.norveza.database.model.SMCatalogInfo;
import com.norveza.y4.chapter.ChapterDownloadInfo;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;

/**
 * Turns the reading core's beans into the reader's ones and back.
 */
public class ChapterInfoConverter {

    /** The reader's chapter from the core's; an empty chapter when the core has none. */
    public static Y4ChapterInfo convertChapterInfo(int bookType, int bookSubType, ChapterInfoBean bean) {
        Y4ChapterInfo chapter = new Y4ChapterInfo();
        if (bean == null) {
            return chapter;
        }
        chapter.setCid(bean.getCurChapterCid());
        chapter.setName(bean.getCurChapterName());
        chapter.setOid(bean.getCurChapterOid());
        chapter.setChapterIndex(Math.max(bean.getCurChapterOid() - 1, 0));
        chapter.setChapterType(bean.getCurChapterType());
        chapter.setChapterContent(bean.getChapterContent());
        chapter.setContentKey(bean.getCurChapterContentKey());
        chapter.setValidSourceUrl(bean.getCurValidSourceUrl());
        chapter.setPayMode(bean.getCurChapterPayMode());
        chapter.setDiscountPrice(bean.getCurChapterPrice());
        chapter.setOriginalPrice(bean.getCurChapterOriginalPrice());
        return chapter;
    }

    /**
     * Copies the stored book's details into the reader's book; nothing when none is stored. Its
     * discount state (disType, batch buy) is the reader's discount answer's, not overwritten here.
     */
    public static void fillBookInfo(Y4BookInfo bookInfo, BookInfoBean bean) {
        if (bookInfo == null || bean == null) {
            return;
        }
        bookInfo.setBookName(bean.getBookName());
        bookInfo.setBookAuthor(bean.getBookAuthorName());
        bookInfo.setAuthorId(bean.getAuthorId());
        bookInfo.setBookDesc(bean.getBookIntro());
        bookInfo.setImageUrl(bean.getBookCoverImgUrl());
        bookInfo.setBookSerializeState(bean.getBookStatus());
        bookInfo.setLastChapterUpdateTime(bean.getBookUpdateTime());
        bookInfo.setBookDownSize(bean.getFsize());
        bookInfo.setBookDownUrl(bean.getFurl());
        bookInfo.setTryReadSize(bean.getTsize());
        bookInfo.setShareUrl(bean.getShareUrl());
        bookInfo.setTitlePageIntro(bean.getTitlePageIntro());
        bookInfo.setSupportVipCoupon(bean.getIsSupportVipCoupon() == 1);
    }

    /** A ShenMa catalog entry as a reader catalog entry. */
    public static Y4CatalogInfo convertCatalogInfo(SMCatalogInfo info) {
        Y4CatalogInfo catalog = new Y4CatalogInfo();
        catalog.setChapterId(info.getChapterId());
        catalog.setChapterName(info.getChapterName());
        catalog.setChapterIndex(info.getItemIndex());
        catalog.setChapterKey(info.getContentKey());
        catalog.setStartIndex(info.getIndexStart());
        catalog.setEndIndex(info.getIndexEnd());
        catalog.setLocalPath(info.getOfflineFilePath());
        catalog.setChapterSourceUrl(info.getValidUrl());
        catalog.setChapterState(1);
        return catalog;
    }

    /** A published epub's chapter, as the engine lists it, as a stored catalog entry. */
    public static BookCatalogBean convertDownloadInfo(ChapterDownloadInfo info) {
        BookCatalogBean catalog = new BookCatalogBean();
        catalog.setBookId(info.getBookID());
        catalog.setChapterId(String.valueOf(info.getChapterIndex()));
        catalog.setOId(info.getChapterIndex() + 1);
        catalog.setDownloadState(info.getDownloadState());
        catalog.setPayMode(info.getPayMode());
        catalog.setChapterSourceUrl(info.getSourcePath());
        catalog.setChapterWordCount(info.getByteSize());
        catalog.setChapterState(1);
        return catalog;
    }
}
