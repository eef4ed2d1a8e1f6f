package com.norveza.core.reader;

import android.text.TextUtils;

import com.norveza.core.bean.BookCatalogBean;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.core.bean.ChapterInfoBean;
import com.norveza.core.bean.ChapterRequest;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.migu.account.MiguAccountManager;
import com.norveza.migu.download.DownloadMiguBookManager;
import com.norveza.model.bean.BookCatalogInfo;
import com.norveza.model.download.CatalogManager;
import com.norveza.model.download.ChapterDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading core over the stored catalog and chapter files: a chapter that is free, a gift or
 * paid for is read from the device or fetched from its content URL and stored; a chapter still to
 * be paid comes back with type "-4" and no content; a chapter that cannot be had, with an empty
 * type. The server's states "20" (book closed), "21" (closed for good) and "-8" (auto-buy limit
 * reached, asked for only when the book buys automatically) come back as the type.
 */
public class ReadCoreImpl implements ReadCore {

    static final String TYPE_READABLE = "1";
    static final String TYPE_NEED_PAY = "-4";

    private DataListener mDataListener;
    /** A Migu book's id at Migu: its catalog and chapters come from Migu. */
    private String mMiguBookId;

    public void setMiguBookId(String miguBookId) {
        mMiguBookId = miguBookId;
    }

    /** A comic: its catalog is the comics' one, and a readable chapter's pictures are the engine's to fetch. */
    private boolean mComic;

    public void setComic(boolean comic) {
        mComic = comic;
    }

    /** An audio book: its catalog comes from the audio catalog request. */
    private boolean mAudio;

    public void setAudio(boolean audio) {
        mAudio = audio;
    }

    @Override
    public void setDataListener(DataListener listener) {
        mDataListener = listener;
    }

    @Override
    public ChapterInfoBean getChapterContent(ChapterRequest request) {
        String userId = request.getUserId();
        String bookId = request.getBookId();
        String sourceId = request.getSourceId();
        BookCatalogBean chapter = findChapter(request);
        ChapterInfoBean info = buildChapterInfo(request, chapter);
        if (chapter == null) {
            return info;
        }
        // Migu tells itself: a chapter free or bought there gives its text.
        boolean migu = !TextUtils.isEmpty(mMiguBookId);
        if (!isReadable(chapter) && !migu) {
            info.setCurChapterType(TYPE_NEED_PAY);
            if (!request.isNeedBuy() && !TextUtils.isEmpty(chapter.getChapterContentUrl())) {
                setServerState(info, ChapterDownloader.loadChapterContent(request.getContext(),
                        chapter.getChapterContentUrl() + "&autoBuy=1", true));
            }
            return info;
        }
        if (mComic) {
            info.setCurChapterType(TYPE_READABLE);
            return info;
        }
        String cid = chapter.getChapterId();
        String content = ChapterDownloader.getChapterContent(userId, bookId, cid);
        if (TextUtils.isEmpty(content)) {
            if (migu) {
                // The stored address holds the Migu token of the catalog's moment: bind, then build it now.
                MiguAccountManager.getInstance().bindAccountIfNeeded(false, false, null);
                content = DownloadMiguBookManager.getChapterContent(DownloadMiguBookManager.buildChapterUrl(mMiguBookId, cid));
            } else {
                ChapterContentBean bean = ChapterDownloader.loadChapterContent(request.getContext(), chapter.getChapterContentUrl(), true);
                setServerState(info, bean);
                content = bean != null ? bean.getChapterContent() : null;
            }
            if (!TextUtils.isEmpty(content)) {
                ChapterDownloader.saveChapterContent(sourceId, bookId, userId, cid, content);
                BookCatalogDataHelper.getInstance().updateCatalogToDown(bookId, sourceId, userId, cid);
            }
        }
        if (!TextUtils.isEmpty(content)) {
            info.setChapterContent(content);
            info.setCurChapterType(TYPE_READABLE);
        } else if (!isReadable(chapter)) {
            info.setCurChapterType(TYPE_NEED_PAY);
        }
        return info;
    }

    @Override
    public ChapterInfoBean getHeadChapterContent(ChapterRequest request) {
        BookCatalogBean chapter = findChapter(request);
        ChapterInfoBean info = buildChapterInfo(request, chapter);
        String head = ChapterDownloader.getReadHead(request.getUserId(), request.getBookId(),
                chapter != null ? chapter.getChapterId() : request.getChapterId());
        if (!TextUtils.isEmpty(head)) {
            info.setChapterContent(head);
            info.setCurChapterType(TYPE_READABLE);
        }
        return info;
    }

    /** 0 when the chapter can be read, -4 when it is still to be paid, -1 when it is unknown. */
    @Override
    public int getChapterStatus(String userId, String bookId, String sourceId, String chapterId) {
        BookCatalogBean chapter = BookCatalogDataHelper.getInstance().getBookCatalogBeanByCid(userId, bookId, sourceId, chapterId);
        if (chapter == null) {
            return -1;
        }
        return isReadable(chapter) ? 0 : -4;
    }

    @Override
    public long getChapterPayState(String userId, String bookId, String sourceId, String chapterId) {
        BookCatalogBean chapter = BookCatalogDataHelper.getInstance().getBookCatalogBeanByCid(userId, bookId, sourceId, chapterId);
        return chapter != null ? chapter.getPayState() : 0;
    }

    /**
     * Fetches the book's catalog from the back end (a Migu book's from Migu, an audio book's from the
     * audio catalog) into the store, then
     * tells the data listener.
     */
    @Override
    public void syncCatalog(final String userId, final String bookId, final String sourceId, String chapterId) {
        if (!TextUtils.isEmpty(mMiguBookId)) {
            List<BookCatalogBean> catalog = DownloadMiguBookManager.getCatalogFromNetwork(userId, bookId, mMiguBookId);
            if (catalog != null && !catalog.isEmpty() && mDataListener != null) {
                mDataListener.onCatalogSynced(userId, bookId, sourceId);
            }
            return;
        }
        if (mAudio) {
            if (CatalogManager.fetchAudioCatalog(userId, bookId, sourceId, null, null, -1, null) != null
                    && mDataListener != null) {
                mDataListener.onCatalogSynced(userId, bookId, sourceId);
            }
            return;
        }
        final boolean[] loaded = new boolean[1];
        CatalogManager.refreshCatalog(bookId, sourceId, userId, mComic ? "666" : "", new CatalogManager.CatalogCallback() {
            @Override
            public void onCatalogLoaded(BookCatalogInfo catalogInfo) {
                loaded[0] = true;
            }

            @Override
            public void onCatalogFailed() {
            }
        }, true);
        if (loaded[0] && mDataListener != null) {
            mDataListener.onCatalogSynced(userId, bookId, sourceId);
        }
    }

    private static void setServerState(ChapterInfoBean info, ChapterContentBean bean) {
        if (bean != null && (bean.getCode() == 20 || bean.getCode() == 21 || bean.getCode() == -8)) {
            info.setCurChapterType(String.valueOf(bean.getCode()));
        }
    }

    /** Free (0), a gift (3) or paid (pay state 1). */
    static boolean isReadable(BookCatalogBean chapter) {
        return chapter.getPayMode() == 0 || chapter.getPayMode() == 3 || chapter.getPayState() == 1;
    }

    private BookCatalogBean findChapter(ChapterRequest request) {
        BookCatalogBean chapter = lookUpChapter(request);
        if (chapter == null) {
            syncCatalog(request.getUserId(), request.getBookId(), request.getSourceId(), request.getChapterId());
            chapter = lookUpChapter(request);
        }
        return chapter;
    }

    /** The chapter the request names; a request naming none (a mark without a chapter) gets the first. */
    private static BookCatalogBean lookUpChapter(ChapterRequest request) {
        BookCatalogDataHelper helper = BookCatalogDataHelper.getInstance();
        if (TextUtils.isEmpty(request.getChapterId())) {
            return helper.getBookCatalogByChapterIndex(request.getUserId(), request.getBookId(), request.getSourceId(), 0);
        }
        return helper.getBookCatalogBeanByCid(request.getUserId(), request.getBookId(),
                request.getSourceId(), request.getChapterId());
    }

    /** The chapter and its neighbours among the catalog's chapters (volumes left out). */
    private ChapterInfoBean buildChapterInfo(ChapterRequest request, BookCatalogBean chapter) {
        ChapterInfoBean info = new ChapterInfoBean();
        info.setBookId(request.getBookId());
        info.setUid(request.getUserId());
        info.setCurChapterCid(request.getChapterId());
        info.setCurChapterType("");
        if (chapter == null) {
            return info;
        }
        info.setCurChapterCid(chapter.getChapterId());
        info.setCurChapterName(chapter.getChapterName());
        info.setCurChapterOid(chapter.getOId());
        info.setCurValidSourceUrl(chapter.getChapterContentUrl());
        info.setCurChapterPayMode(String.valueOf(chapter.getPayMode()));
        info.setCurChapterPrice(chapter.getChapterPrice());
        info.setCurChapterOriginalPrice(chapter.getOriginalPrice());
        List<BookCatalogBean> all = BookCatalogDataHelper.getInstance().getAllCatalog(request.getUserId(),
                request.getBookId(), request.getSourceId());
        List<BookCatalogBean> chapters = new ArrayList<BookCatalogBean>();
        if (all != null) {
            for (BookCatalogBean bean : all) {
                if (bean.getChapterState() != 0) {
                    chapters.add(bean);
                }
            }
        }
        int index = -1;
        for (int i = 0; i < chapters.size(); i++) {
            if (TextUtils.equals(chapters.get(i).getChapterId(), chapter.getChapterId())) {
                index = i;
                break;
            }
        }
        if (index > 0) {
            BookCatalogBean pre = chapters.get(index - 1);
            info.setPreChapterCid(pre.getChapterId());
            info.setPreChapterName(pre.getChapterName());
            info.setPreChapterOid(pre.getOId());
        }
        if (index >= 0 && index + 1 < chapters.size()) {
            BookCatalogBean next = chapters.get(index + 1);
            info.setNextChapterCid(next.getChapterId());
            info.setNextChapterName(next.getChapterName());
            info.setNextChapterOid(next.getOId());
        }
        return info;
    }
}
