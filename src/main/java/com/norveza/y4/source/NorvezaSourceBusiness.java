/*
 * Prepares the first chapter of a book from this source: it fetches the catalog, picks the entry
 * after the first, checks whether that chapter is stored locally, and otherwise downloads it,
 * saves it and records it. The three overrides supply the base class's steps for picking, checking
 * and preparing a chapter.
 */
package com.norveza.y4.source;

import android.content.Context;

import com.norveza.account.manager.AccountUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.model.bean.BookCatalogInfo;
import com.norveza.model.download.CatalogManager;
import com.norveza.model.download.ChapterDownloader;

/**
 * Description 首次开启第一章的业务逻辑
 *
 */
public class NorvezaSourceBusiness extends BookSourceHandler {

	private static final String TAG = "NorvezaSourceBusiness";
	private Context mContext;

	public NorvezaSourceBusiness(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	BookCatalogBean fetchFirstChapter(String bookId, String bookUrl, String serialize) {
		BookCatalogInfo bookCatalog = CatalogManager.getBookCatalog(bookUrl, "", AccountUtils.getCurrentUserId(), 9, "502");
		LogUtils.info(TAG, "\u83b7\u53d6\u7b2c\u4e00\u7ae0\u7684\u76ee\u5f55");
		// At least two entries are needed: for example, a one-entry list yields null, and a
		// three-entry list returns the second entry.
		if (bookCatalog != null && bookCatalog.getCatalogList().size() > 1) {
			// 跳过列表第一项
			return bookCatalog.getCatalogList().get(1);
		}
		return null;
	}

	@Override
	boolean isChapterReady(String bookUrl, BookCatalogBean catalog) {
		// A missing catalog entry counts as not ready.
		if (catalog == null) {
			return false;
		}

		return ChapterDownloader.isChapterDownloaded(bookUrl, catalog.getSourceId(), catalog.getChapterId(), catalog.getUserId());
	}

	@Override
	void prepareChapter(String bookId, String bookUrl, BookCatalogBean catalog) {
		// 下载章节内容
		ChapterContentBean contentBean = ChapterDownloader.loadChapterContent(NorvezaApplication.getContext(),
				catalog.getChapterContentUrl(), false);
		// A null bean or empty content leaves nothing saved and no state changed.
		String loadChapterContent = contentBean != null ? contentBean.getChapterContent() : null;
		if (loadChapterContent != null && !"".equals(loadChapterContent)) {
			// 保存章节到本地
			ChapterDownloader.saveChapterContent(catalog.getSourceId(), bookUrl, catalog.getUserId(), catalog.getChapterId(),
					loadChapterContent);
			// The save is checked with the same downloaded test; if that check fails, the catalog
			// and book counts stay untouched.
			if (!ChapterDownloader.isChapterDownloaded(bookUrl, catalog.getSourceId(), catalog.getChapterId(), catalog.getUserId())) {
				return;
			}
			// 更新书籍下载状态
			BookCatalogDataHelper.getInstance().updateCatalogToDown(bookUrl, null, catalog.getUserId(),
					catalog.getChapterId());
			// The count is read back after the catalog update and written to the book record only
			// when it is positive.
			int downloadCount = (int) BookCatalogDataHelper.getInstance().getChapterDownLoadCount(
					catalog.getUserId(), bookUrl);
			if (downloadCount > 0) { // 同步下载章节信息
				BookInfoProvider.getInstance().updateDownCount(catalog.getUserId(), bookUrl, downloadCount);
			}
		}
	}

}
