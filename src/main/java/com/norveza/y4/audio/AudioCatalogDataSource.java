/*
 * Serves audio-book chapters and catalogs to the reader through the SourceDataHandler interface.
 * Chapter content is a bag URL or a local file path resolved through AudioBagManager. Intro,
 * duration, size and error codes are copied into a ChapterContentBean alongside it. Catalog lists
 * are read from BookCatalogDataHelper on a worker thread, delivered on the UI thread, then
 * optionally synced through the injected CatalogSyncer, and a registered change listener repeats
 * the read whenever the stored catalog changes. The lazily created TaskManager and the catalog
 * listener live until onDestroy, which cancels and unregisters them; many interface methods here
 * are empty or return fixed values.
 */
package com.norveza.y4.audio;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.CommonUtils;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.core.bean.ChapterInfoBean;
import com.norveza.core.catalog.CatalogSyncer;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.CatalogChangerListener;
import com.norveza.download.core.DownloadStateListener;
import com.norveza.model.bean.CatalogResult;
import com.norveza.model.bean.BookCatalogInfo;
import com.norveza.core.bean.ReadCatalogInfo;
import com.norveza.model.download.CatalogManager;
import com.norveza.model.download.DownloadBookManager;
import com.norveza.y4.Y4CatalogConverter;
import com.norveza.y4.audio.bean.AudioBagInfo;
import com.norveza.y4.listener.ReadDataListener;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.source.SourceDataHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AudioCatalogDataSource implements SourceDataHandler {
    private Y4BookInfo bookInfo;
    /**
     * Removed from DownloadBookManager in unregisterDownListener, but only when it is non-null.
     */
    private WeakDownloadListener downloadListener;
    /**
     * Created on the first loadCatalogList call and reused for later loads, so onDestroy can
     * cancel every queued catalog task through this one instance.
     */
    private TaskManager taskManager;
    /**
     * Used only by the third task of loadCatalogList, and only when syncCatalog is true.
     */
    private CatalogSyncer catalogSyncer;
    /**
     * Written by the callbacks in hasChapterContent and returned by that method.
     */
    private boolean loginResult = false;

    public AudioCatalogDataSource(Y4BookInfo bookInfo, CatalogSyncer catalogSyncer) {
        this.bookInfo = bookInfo;
        this.catalogSyncer = catalogSyncer;
    }

    @Override
    public ChapterContentBean loadChapter(Context context, String uId, int bookType, String bookId, String chapterId, boolean needPay) {
        // The cached intro is looked up for the current account's user, not the uId argument, and
        // is used only when the bag info carries no intro of its own.
        String chapterIntro = AudioBagManager.getChapterIntro(AccountManager.getInstance().getCurrentAccount().getUserId(), bookId,
                chapterId);
        AudioBagInfo audioBagInfo;
        // Paid chapters ask AudioBagManager online, passing true when no cached intro exists;
        // other chapters use only locally stored bag info.
        if (needPay) {
            audioBagInfo = AudioBagManager.getBagInfoOnline(bookId, chapterId, TextUtils.isEmpty(chapterIntro));
        } else {
            audioBagInfo = AudioBagManager.getBagInfoLocal(bookId, chapterId);
        }
        ChapterContentBean chapterContentBean = new ChapterContentBean();
        // When no bag info is found the bean is returned empty rather than null, so callers must
        // check its content.
        if (audioBagInfo != null) {
            // The content field holds the bag URL rather than chapter text.
            chapterContentBean.setChapterContent(audioBagInfo.getBagUrl());
            String intro = audioBagInfo.getIntro();
            if (!TextUtils.isEmpty(intro)) {
                chapterContentBean.setChapterIntro(audioBagInfo.getIntro());
            } else {
                chapterContentBean.setChapterIntro(chapterIntro);
            }
            chapterContentBean.setDuration(audioBagInfo.getDuration());
            chapterContentBean.setBagSize(audioBagInfo.getBagSize());
            fillChapterContent(audioBagInfo, chapterContentBean);
        }
        return chapterContentBean;
    }

    /**
     * Copies the fail reasons and the status code of the bag info into the content bean.
     */
    private void fillChapterContent(AudioBagInfo audioBagInfo, ChapterContentBean chapterContentBean) {
        // Fail reasons arrive as strings and are parsed to integers; one non-numeric entry, e.g.
        // ["12", "x"], throws on "x" and leaves no fail reason set, because the list is assigned
        // only after every entry parses.
        List<String> errorList = audioBagInfo.getFailReasons();
        if (null != errorList && !errorList.isEmpty()) {
            try {
                List<Integer> errorCode = new ArrayList<>();
                for (String error : errorList) {
                    errorCode.add(Integer.valueOf(error));
                }
                chapterContentBean.setFailReason(errorCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The status code is parsed separately so a bad fail-reason list does not stop it; a null
        // or non-numeric code is caught and leaves the code unset.
        try {
            chapterContentBean.setCode(Integer.valueOf(audioBagInfo.getCode()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ChapterContentBean loadChapterFallback(Context context, String uId, int bookType, String bookId, String
            chapterId) {
        return null;
    }

    @Override
    public boolean hasChapterContent(final String bookId, final String uid, String chapterId, int bookType) {
        // The returned value is whatever loginResult holds once fetchCatalogOnly returns: the
        // callbacks set it to true after a loaded catalog and false after a failure.
        CatalogManager.fetchCatalogOnly(uid, bookId, null, new CatalogManager.CatalogCallback() {
            @Override
            public void onCatalogLoaded(BookCatalogInfo catalogResult) {
                loginResult = true;
            }

            @Override
            public void onCatalogFailed() {
                loginResult = false;
            }
        });

        return loginResult;
    }

    @Override
    public void prefetchChapters(List<BookCatalogBean> bookCatalogBeanList, int bookType) {
    }

    @Override
    public boolean isCatalogSupported() {
        return false;
    }

    @Override
    public boolean isChapterBought(String uid, String bookId, String chapterId) {
        return false;
    }

    @Override
    public ChapterInfoBean getChapterInfo(String bookId, String uid, String cid) {
        // Only bought chapters are looked up; a missing record, or one without chapter data, gives
        // null.
        ReadCatalogInfo info = CatalogManager.getBoughtChapterInfo(uid, bookId, cid, null);
        if (info == null || info.chapter == null) {
            return null;
        }
        ChapterInfoBean chapterInfo = new ChapterInfoBean();
        chapterInfo.setBookId(bookId);
        chapterInfo.setUid(uid);
        chapterInfo.setCurChapterCid(info.chapter.getChapterId());
        chapterInfo.setCurChapterName(info.chapter.getChapterName());
        return chapterInfo;
    }

    @Override
    public void onChaptersLoaded(List<BookCatalogBean> chapterList, int bookType) {
    }

    @Override
    public void getCatalogList(Y4BookInfo bookInfo, final ReadDataListener.CatalogListener catalogListener,
                               final ReadDataListener.ProgressListener chapterListener,
                               final ReadDataListener.DownStateListener readDownloadListener) {
        // The first load syncs the catalog; the listener registered next makes later catalog
        // changes reload without syncing.
        loadCatalogList(bookInfo, catalogListener, chapterListener, readDownloadListener, true);
        bindCatalogChangeListener(bookInfo, catalogListener, chapterListener, readDownloadListener);
    }

    private void bindCatalogChangeListener(final Y4BookInfo bookInfo, final ReadDataListener.CatalogListener catalogListener,
                                           final ReadDataListener.ProgressListener chapterListener,
                                           final ReadDataListener.DownStateListener readDownloadListener) {
        CatalogChangerListener catalogChangerListener = new CatalogChangerListener() {
            @Override
            public void onCatalogChanger(String bookId, String userId, String sourceId) {
                // Reloads pass syncCatalog false, so a change notification never starts another
                // sync from here.
                loadCatalogList(bookInfo, new ReadDataListener.CatalogListener() {
                    @Override
                    public void onCatalogsLoaded(List<Y4CatalogInfo> y4CatalogList) {
                        if (catalogListener != null) {
                            catalogListener.onCatalogListLoaded(y4CatalogList);
                        }
                    }
                }, chapterListener, readDownloadListener, false);
            }
        };
        // Registered on the shared BookCatalogDataHelper singleton; onDestroy calls
        // unRegisterCataLogListener on the same singleton.
        BookCatalogDataHelper.getInstance().registerCataLogListener(catalogChangerListener);
    }

    private void loadCatalogList(final Y4BookInfo bookInfo, final ReadDataListener.CatalogListener
            catalogListener, final ReadDataListener.ProgressListener chapterListener,
                                 final ReadDataListener.DownStateListener readDownloadListener, final boolean
                                         syncCatalog) {
        // A null book skips the whole chain, so no listener is called at all.
        if (null != bookInfo) {
            if (null == taskManager) {
                taskManager = new TaskManager(CommonUtils.getTaskName("request_catalog_list"), true);
            }
            // The three tasks run in order: a database read on a worker thread, delivery on the UI
            // thread, then the sync on a worker thread, so listeners see the stored catalog before
            // any sync runs.
            taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskData onExecute(TaskData taskData) {
                    // Ids are read inside the task, so the values current when it runs are used.
                    String userID = bookInfo.getUserID();
                    String bookID = bookInfo.getBookID();
                    String sourceID = bookInfo.getSourceID();
                    List<BookCatalogBean> bookCatalogList = BookCatalogDataHelper.getInstance().getAllCatalog(userID, bookID, sourceID, true);
                    if (null != bookCatalogList && !bookCatalogList.isEmpty()) {
                        Y4CatalogInfo y4CatalogInfo;
                        List<Y4CatalogInfo> y4CatalogList = new ArrayList<>();
                        for (BookCatalogBean catalog : bookCatalogList) {
                            // Only entries with chapter state 1 are converted; the others stay in
                            // the database but are left out of the delivered list.
                            if (catalog.getChapterState() == 1) {
                                y4CatalogInfo = Y4CatalogConverter.toY4CatalogInfo(catalog);
                                y4CatalogList.add(y4CatalogInfo);
                            }
                        }

                        // Data is set only when the database returned rows; otherwise the next
                        // task sees no data and delivers an empty list.
                        taskData.setData(new Object[]{y4CatalogList});
                    }
                    return taskData;
                }
            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskData onExecute(TaskData taskData) {
                    Object[] objects = taskData.getData();
                    // Defaults to an empty list so the listener is always called with a non-null
                    // list, e.g. when the book has no stored chapters.
                    ArrayList<Y4CatalogInfo> y4CatalogList = new ArrayList<>();
                    if (objects != null && objects.length > 0) {
                        y4CatalogList = (ArrayList<Y4CatalogInfo>) objects[0];
                    }
                    if (null != catalogListener) {
                        catalogListener.onCatalogListLoaded(y4CatalogList);
                    }
                    if (syncCatalog) {
                    }
                    return taskData;
                }
            }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskData onExecute(TaskData taskData) {
                    if (syncCatalog) {
                        String userID = bookInfo.getUserID();
                        String bookID = bookInfo.getBookID();
                        String sourceID = bookInfo.getSourceID();
                        // The sync uses the current chapter's id, so getCurChapter must be
                        // non-null whenever syncCatalog is true.
                        String chapterID = bookInfo.getCurChapter().getCid();
                        catalogSyncer.syncCatalog(userID, bookID, sourceID, chapterID);
                    }
                    return taskData;
                }
            }).execute();
        }

    }

    @Override
    public void deleteCatalog(String uid, String bookId, String sourceId) {
        // The helper takes the book id first and the user id last, unlike this method's parameter
        // order.
        BookCatalogDataHelper.getInstance().deleteBookCatalogByBookId(bookId, sourceId, uid);
    }

    @Override
    public void updateCatalogToPaid(String uid, String bookId, String sourceId) {

    }

    @Override
    public BookCatalogBean getBookCatalogByChapterIndex(String userId, String bookId, String sourceId, int chapterIndex) {
        return BookCatalogDataHelper.getInstance().getBookCatalogByChapterIndex(userId, bookId, sourceId, chapterIndex);
    }

    @Override
    public void saveChapterBytes(String uid, String bookId, String sourceId, String chapterId, ChapterContentBean
            chapterContentBean) {
    }

    @Override
    public void onChapterSaved(String uid, String bookId, String bookType, String sourceId, String chapterId) {

    }

    @Override
    public BookCatalogBean getBookCatalogByCid(String userId, String bookId, String sourceId, String cid) {
        return BookCatalogDataHelper.getInstance().getBookCatalogBeanByCid(userId, bookId, sourceId, cid);
    }

    @Override
    public List<BookCatalogBean> getBookCatalogListFromChapterIndex(String userId, String bookId, String sourceId, int i, int j) {
        return BookCatalogDataHelper.getInstance().getBookCatalogBeanListFromChapterIndex(userId, bookId, sourceId, i, j);
    }

    @Override
    public String getChapterFilePath(String userId, String bookId, String chapterId) {
        return null;
    }

    @Override
    public ChapterContentBean checkChapterContent(String bookId, String uid, String chapterId, BookCatalogBean bookCatalogBean) {
        // Without a catalog entry nothing can be resolved, so this returns null, unlike
        // loadChapter's empty bean.
        if (bookCatalogBean == null) {
            return null;
        }
        // An empty uid falls back to the current account's user id for both the intro lookup and
        // the file path lookup.
        if (TextUtils.isEmpty(uid)) {
            uid = AccountManager.getInstance().getCurrentAccount().getUserId();
        }
        ChapterContentBean chapterContentBean = new ChapterContentBean();
        String chapterIntro = AudioBagManager.getChapterIntro(uid, bookId, chapterId);
        chapterContentBean.setChapterIntro(chapterIntro);
        // The path is built from the catalog bean's book and chapter ids, not from the bookId and
        // chapterId arguments.
        String bagPath = AudioBagManager.getChapterFilePath(uid, bookCatalogBean.getBookId(), bookCatalogBean.getChapterId());
        File bagPathFile = new File(bagPath);
        // A bag already on disk takes priority over the remote URL; when neither exists the
        // content stays unset.
        if (bagPathFile.exists()) {
            chapterContentBean.setChapterContent(bagPath);
        } else {
            String bagUrl = bookCatalogBean.getChapterContentUrl();
            if (!TextUtils.isEmpty(bagUrl)) {
                chapterContentBean.setChapterContent(bagUrl);
            }
        }
        // The catalog entry's word-count field carries the bag size and its pic-count field
        // carries the duration as text; a size of 0 or below is not copied.
        long bagSize = bookCatalogBean.getChapterWordCount();
        String duration = bookCatalogBean.getPicCount();
        if (bagSize > 0) {
            chapterContentBean.setBagSize(bagSize);
        }
        if (!TextUtils.isEmpty(duration)) {
            // A numeric string such as "360" becomes a duration of 360; a non-numeric one throws,
            // is swallowed, and leaves the duration unset.
            try {
                chapterContentBean.setDuration(Long.valueOf(duration));
            } catch (Exception e) {
            }
        }
        return chapterContentBean;
    }

    @Override
    public void onDestroy() {
        // Catalog-change reloads are stopped first, then queued catalog tasks are cancelled, then
        // the download listener is dropped.
        BookCatalogDataHelper.getInstance().unRegisterCataLogListener();
        if (null != taskManager) {
            taskManager.cancelAll();
        }
        unregisterDownListener();
    }

    @Override
    public void unregisterDownListener() {
        if (downloadListener != null) {
            DownloadBookManager.getInstance().removeDownloadListener(downloadListener);
        }
    }

    @Override
    public boolean isChapterCached(String uid, String bookId, String sourceId, String chapterContent) {
        return false;
    }

    @Override
    public boolean isChapterDownloaded(BookCatalogBean chapter) {
        String uid = chapter.getUserId();
        if (TextUtils.isEmpty(uid)) {
            uid = AccountManager.getInstance().getCurrentAccount().getUserId();
        }
        // A chapter counts as downloaded when a local bag exists or the entry has a content URL,
        // and in either case AudioBagManager must also judge the chapter valid.
        boolean downloaded = (AudioBagManager.hasLocalBag(uid, chapter.getBookId(), chapter.getChapterId()) || !TextUtils.isEmpty(chapter.getChapterContentUrl())) && AudioBagManager.isChapterValid(chapter.getBookId(), uid, chapter.getChapterId());
        return downloaded;
    }

    @Override
    public boolean isChapterDownloading(BookCatalogBean chapter) {
        return false;
    }

    @Override
    public void onChapterChanged(String bookId, String sourceId, String uid, String chapterId) {

    }

    @Override
    public String getChapterUrl(String uid, String bookId, String chapterId) {
        return null;
    }

    /**
     * Holds the reader's download-state listener through a weak reference, so this adapter does
     * not keep it alive; once it is collected, updates are dropped.
     */
    private static class WeakDownloadListener implements DownloadStateListener {
        private WeakReference<ReadDataListener.DownStateListener> listenerRef;

        public WeakDownloadListener(WeakReference<ReadDataListener.DownStateListener> weakReference) {
            listenerRef = weakReference;
        }

        public ReadDataListener.DownStateListener getListener() {
            return null == listenerRef ? null : listenerRef.get();
        }

        @Override
        public void updateDownState(String downKey, String downTitle, int downState, String desc, int process, float downProcess, boolean
                isDataPriceExpensive) {
            // Updates are forwarded only while the referenced listener is still reachable.
            if (null != getListener()) {
                getListener().updateDownState(downKey, downTitle, downState, desc, process, downProcess, isDataPriceExpensive);
            }
        }

    }
}
