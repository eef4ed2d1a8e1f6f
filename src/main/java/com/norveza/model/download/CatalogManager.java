/*
 * Loads book catalogs from the server, writes them into the local catalog and book-info tables,
 * and reports results to CatalogCallback listeners. Text catalogs come through CatalogRequest,
 * either directly through refreshCatalog or through queueCatalogLoad. queueCatalogLoad keys loads
 * by CatalogKey in the static flags and callbacks maps, so a synchronous caller can wait for a
 * load that is already running and every queued callback gets that load's result. Comic and audio
 * catalogs use their own requests and are flattened into one list, where each volume entry
 * (chapter state 0) is followed by its chapters (state 1). loadBookCatalog ties these together: it
 * reads the stored chapters, fetches on the calling thread when they are missing or the book's
 * update flag asks for it, and then reads the table again. All callers and threads share the
 * static maps and the audio chapter cache.
 */
package com.norveza.model.download;

import android.text.TextUtils;

import com.norveza.android.net.HttpResult;
import com.norveza.android.utils.ConvertUtils;
import com.norveza.android.utils.TagUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.base.common.MyTask;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ReadCatalogInfo;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.events.CatalogUpdateEvent;
import com.norveza.model.bean.BookCatalogInfo;
import com.norveza.model.bean.CatalogResult;
import com.norveza.model.bean.BookDetailBean;
import com.norveza.model.bean.VolumeBean;
import com.norveza.model.bean.gson.AudioCatalogBean;
import com.norveza.model.request.CatalogRequest;
import com.norveza.y4.audio.bean.AudioBagInfo;
import com.norveza.y4.audio.catalog.AudioCatalogRequest;
import com.norveza.y4.comics.request.ComicCatalogRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 目录管理器
 * 
 * 该类负责管理书籍目录的加载和缓存，主要功能包括：
 * 1. 从网络或本地获取书籍目录信息
 * 2. 管理目录的缓存和更新
 * 3. 处理不同类型书籍（漫画、音频、文本）的目录加载
 * 4. 提供目录加载的异步回调机制
 */
public class CatalogManager {

    /** 日志标识 */
    public static final String TAG = TagUtils.buildTag(CatalogManager.class.getSimpleName());

    /** 单例实例 */
    private static CatalogManager catalogManager;

    /** 目录加载状态标记表 */
    private static ConcurrentHashMap<CatalogKey, Boolean> flags = new ConcurrentHashMap<CatalogKey, Boolean>();

    /** 目录加载回调列表 */
    private static ConcurrentHashMap<CatalogKey, ArrayList<CatalogCallback>> callbacks = new ConcurrentHashMap<CatalogKey, ArrayList<CatalogCallback>>();

    /** 音频章节缓存 */
    private static ConcurrentHashMap<String, BookCatalogBean> cacheAudioChapter = new ConcurrentHashMap<String, BookCatalogBean>();

    /**
     * 获取单例实例
     * 
     * @return CatalogManager 实例
     */
    public static synchronized CatalogManager getInstance() {
        // Creation is lazy and runs under the class lock. The instance holds no state of its own;
        // only loadCatalog and getFirstAvailableChapter need it, and every other member is static.
        if (catalogManager == null) {
            catalogManager = new CatalogManager();
        }
        return catalogManager;
    }

    /**
     * 获取书籍目录
     * 
     * @param book_id 书籍ID
     * @param sid 来源ID
     * @param uid 用户ID
     * @param mode 书籍模式
     * @param resourceType 资源类型
     * @return 书籍目录信息，失败返回null
     */
    public static BookCatalogInfo getBookCatalog(String book_id, String sid, String uid, int mode, String resourceType) {
        // Same as loadBookCatalog with isCheckUpdate false, so the server is asked only when no
        // chapters are stored for this user, book and source.
        return loadBookCatalog(book_id, sid, uid, mode, resourceType,
                false);
    }

    /**
     * 获取书籍目录
     * 
     * @param book_id 书籍ID
     * @param sid 来源ID
     * @param uid 用户ID
     * @param mode 书籍模式
     * @param resourceType 资源类型
     * @param isCheckUpdate 是否检查更新
     * @return 书籍目录信息，失败返回null
     */
    public static BookCatalogInfo loadBookCatalog(String book_id, String sid, String uid, int mode, String resourceType,
            boolean isCheckUpdate) {
        // The variable is never reassigned because the anonymous callback below captures it and
        // refills it in place.
        List<BookCatalogBean> bookCatalogBeans = new ArrayList<BookCatalogBean>(); // 目录信息
        BookCatalogDataHelper catalogDataHelper = BookCatalogDataHelper.getInstance();
        List<BookCatalogBean> list = catalogDataHelper.getAllCatalog(uid, book_id, sid);// 数据库中可能没有目录数据
        if (list != null && !list.isEmpty()) {
            bookCatalogBeans.addAll(list);
        }
        // Stays a fresh bean when isCheckUpdate is false. When isCheckUpdate is true and no row
        // exists, it becomes null, but isNeedUpsdate then stays false and the refresh choice below
        // is reached only with an empty list, so the short-circuit never dereferences the null.
        BookInfoBean infoBean = new BookInfoBean();// 书籍信息
        boolean isNeedUpsdate = false;
        if (isCheckUpdate) {
            BookInfoProvider bookInfoProvider = BookInfoProvider.getInstance();
            infoBean = bookInfoProvider.getBookInfoBean(sid, book_id, uid);
            // Update flag values 1 and 2 both force a server fetch; with 2 the fetch goes through
            // dispatchCatalogLoad even when chapters are stored.
            if (infoBean != null && (infoBean.getUpdateCatalog() == 1 || infoBean.getUpdateCatalog() == 2)) {
                isNeedUpsdate = true;
            }
            LogUtils.info("BookcatalogManager", "getBookCatalogByBidAndSid() bookId=" + book_id + ",isCheckUpdate=" + isCheckUpdate
                    + ", isNeedUpsdate=" + isNeedUpsdate);
        }

        // 需要刷新目录或者本地目录为空，则从网络获取
        if (isNeedUpsdate || bookCatalogBeans.isEmpty()) { // 需要刷新网络数据
            // The callback ignores the chapter list it is given and reads the table again, because
            // the save step has already written the server data there. On every path below that
            // fetches, the fetch finishes before this method reaches the emptiness check.
            CatalogCallback callback = new CatalogCallback() {

                @Override
                public void onCatalogLoaded(BookCatalogInfo catalogInfo) {
                    // If the table is still empty after the fetch, the list keeps what it had.
                    if (catalogInfo != null && catalogInfo.getCatalogList() != null) {
                        List<BookCatalogBean> newBeanList = BookCatalogDataHelper.getInstance().getAllCatalog(uid,
                                book_id, sid);
                        if (newBeanList != null && !newBeanList.isEmpty()) { // 查询数据库中的目录数据
                            bookCatalogBeans.clear();
                            bookCatalogBeans.addAll(newBeanList);
                        }
                    }
                }

                // An empty failure handler leaves the stored chapters in place, so a failed
                // refresh still returns the old catalog.
                @Override
                public void onCatalogFailed() {

                }
            };
            // With stored chapters and a flag other than 2, refreshCatalog fetches on this thread
            // (isSync true). Otherwise dispatchCatalogLoad chooses the request. Outside the "666"
            // resource type it starts nothing for modes other than 1, 8 and 9, and the method
            // returns what was stored.
            if (!bookCatalogBeans.isEmpty() && infoBean.getUpdateCatalog() != 2) { // 本地已有目录数据时直接从服务器刷新
                refreshCatalog(book_id, sid, uid, resourceType, callback, true);
            } else {
                dispatchCatalogLoad(book_id, sid, uid, mode, resourceType, callback);
            }
        }

        // Returns null when the table is still empty after any fetch, or when no book-info row
        // exists. Every header field comes from the book-info row; only the chapter list comes
        // from the catalog table.
        if (bookCatalogBeans.isEmpty()) {
            return null;
        } else {
            BookInfoProvider bookInfoProvider = BookInfoProvider.getInstance();
            BookInfoBean bookInfoBean = bookInfoProvider.getBookInfoBean(sid, book_id, uid);
            if (bookInfoBean != null) {
                BookCatalogInfo bookCatalogInfo = null;
                bookCatalogInfo = new BookCatalogInfo();
                bookCatalogInfo.setAuthorName(bookInfoBean.getBookAuthorName());
                bookCatalogInfo.setBookId(book_id);
                bookCatalogInfo.setSourceId(sid);
                bookCatalogInfo.setBookName(bookInfoBean.getBookName());
                bookCatalogInfo.setCoverImgUrl(bookInfoBean.getBookCoverImgUrl());
                bookCatalogInfo.setHide(bookInfoBean.getBookHideState());
                bookCatalogInfo.setCoverHideState(bookInfoBean.getCoverHideState());
                bookCatalogInfo.setReadHideState(bookInfoBean.getReadHideState());
                bookCatalogInfo.setBookMaxOid(bookInfoBean.getBookMaxOid());
                bookCatalogInfo.setBookWordCount(bookInfoBean.getBookWordCount());
                bookCatalogInfo.setCatalogList(bookCatalogBeans);

                return bookCatalogInfo;
            } else {
                return null;
            }
        }
    }

    /**
     * 分发目录加载请求
     * 根据不同类型书籍调用不同的加载方法
     * 
     * @param book_id 书籍ID
     * @param sid 来源ID
     * @param uid 用户ID
     * @param mode 书籍模式
     * @param resourceType 资源类型
     * @param callback 加载回调
     */
    public static void dispatchCatalogLoad(final String book_id, final String sid, final String uid, int mode,
            String resourceType, CatalogCallback callback) {
        // The "666" resource type uses the comic catalog request on the calling thread, whatever
        // the mode.
        if ("666".equals(resourceType)) {
            getCatalogList(uid, book_id, sid, callback);
        } else {
            // Modes 1, 9 and 8 all end in queueCatalogLoad with isSync true. The caller blocks
            // until its own load, or one already running for the same key, finishes. Any other
            // mode does nothing, and the callback is never called.
            switch (mode) {
            case 1:
            case 9:
                queueCatalogLoad(book_id, sid, uid, callback, true);
                break;
            case 8:
                registerCatalogRequest(book_id, sid, uid, callback, true);
                break;
            }
        }
    }

    /**
     * 预加载目录
     * 
     * @param id 书籍ID
     * @param sid 来源ID
     * @param uid 用户ID
     * @param modeFlag 模式标识
     * @param isCover 为 true 时只异步拉取目录
     */
    public static void preloadCatalog(String id, String sid, String uid, int modeFlag, boolean isCover) {

        // Both handlers are empty; the call is made only for the side effect of saving the catalog
        // and the book info.
        CatalogCallback callback = new CatalogCallback() {

            @Override
            public void onCatalogLoaded(BookCatalogInfo catalogInfo) {
            }

            @Override
            public void onCatalogFailed() {
            }
        };
        // isCover sends the comic catalog request on a background thread. Otherwise modes 1, 9 and
        // 8 queue a text load with isSync false, which always starts its own background request;
        // other modes do nothing.
        if (isCover) {
            fetchCatalogOnly(uid, id, sid, callback);
        } else {
            switch (modeFlag) {
            case 1:
            case 9:
                queueCatalogLoad(id, sid, uid, callback, false);
                break;
            case 8:
                registerCatalogRequest(id, sid, uid, callback, false);
                break;
            }
        }

    }

    /**
     * 加载目录
     * 
     * @param bookId 书籍ID
     * @param userId 用户ID
     * @param callback 加载回调
     */
    public void loadCatalog(final String bookId, String userId, final CatalogCallback callback) {
        // Passes an empty source id. CatalogKey treats this the same as null, so the load shares a
        // slot with loads keyed by a null source for the same book and user.
        queueCatalogLoad(bookId, "", userId, callback, false);
    }

    /**
     * 保存目录和书籍信息
     * 
     * @param catalogInfo 目录信息
     * @param userId 用户ID
     * @param isNotify 为 true 时来源类型记为 1，否则为 2
     */
    private static void saveCatalogAndBook(BookCatalogInfo catalogInfo, String userId, boolean isNotify) {
        // Passes isUpdateLRS false, so the stored last buy time is kept.
        saveCatalogAndBookInfo(catalogInfo, userId, isNotify, false);
    }

    /**
     * 保存目录和书籍信息
     * 
     * @param catalogInfo 目录信息
     * @param userId 用户ID
     * @param isNotify 为 true 时来源类型记为 1，否则为 2
     * @param isUpdateLRS 是否更新最近购买时间
     */
    private static void saveCatalogAndBookInfo(BookCatalogInfo catalogInfo, String userId, boolean isNotify, boolean isUpdateLRS) {
        boolean result;
        String bookId = catalogInfo.getBookId();
        // Save mode "1" merges the received chapters into the stored ones. Any other value, null
        // included, saves or replaces the whole list.
        if ("1".equals(catalogInfo.getSaveMode())) { // 增量更新

            result = BookCatalogDataHelper.getInstance().updateCatalogList(userId, bookId,
                    catalogInfo.getSourceId(), catalogInfo.getCatalogList());
        } else { // 全量更新或新保存
            result = BookCatalogDataHelper.getInstance().saveOrUpdateCatalog(userId, bookId,
                    catalogInfo.getSourceId(), catalogInfo.getCatalogList());
        }
        BookInfoProvider bookInfoProvider = BookInfoProvider.getInstance();
        // The lookup uses an empty source id. When no row is found, a new bean is filled from the
        // catalog alone.
        BookInfoBean bookInfoBean = bookInfoProvider.getBookInfoBean("", bookId, userId);
        if (bookInfoBean == null) {
            bookInfoBean = new BookInfoBean();
        }
        bookInfoBean.setBookId(bookId);
        bookInfoBean.setSourceId(catalogInfo.getSourceId());
        bookInfoBean.setBookName(catalogInfo.getBookName());
        bookInfoBean.setBookAuthorName(catalogInfo.getAuthorName());
        bookInfoBean.setBookCoverImgUrl(catalogInfo.getBookCoverImgUrl());
        bookInfoBean.setBookMaxOid(catalogInfo.getBookMaxOid());
        bookInfoBean.setBookWordCount(catalogInfo.getBookWordCount());
        bookInfoBean.setBookHideState(catalogInfo.getHide());
        bookInfoBean.setCoverHideState(catalogInfo.getCoverHideState());
        bookInfoBean.setReadHideState(catalogInfo.getReadHideState());
        bookInfoBean.setBookPayMode(catalogInfo.getPayMode());
        // The update flag is cleared only after a successful catalog write. A failed write leaves
        // the flag set, so the next loadBookCatalog with isCheckUpdate fetches again.
        if (result) { // 保存或更新目录成功
            bookInfoBean.setUpdateCatalog(0);
            bookInfoBean.setBookUpdateTime(catalogInfo.getLastChapterUpdateTime());
        }
        bookInfoBean.setBookStatus(catalogInfo.getBookState());
        bookInfoBean.setUserId(userId);
        bookInfoBean.setSourceType(isNotify ? 1 : 2);
        bookInfoBean.setCatalogUpdateTime(catalogInfo.getCatalogUpdateTime());
        bookInfoBean.setTitlePageIntro(catalogInfo.getTitlePageIntro());
        bookInfoBean.setRecommendTicketState(catalogInfo.getRecommendTicketState());
        bookInfoBean.setMonthTicketState(catalogInfo.getMonthTicketState());
        if (isUpdateLRS) {
            bookInfoBean.setLastBuyTime(catalogInfo.getLastBuyTime());
        }
        long count = bookInfoProvider.saveOrUpdateBookInfo(bookInfoBean);
        LogUtils.info("updatacatalog", "saveOrUpdateBookData num = " + count + ",bookUpdateTime= "
                + bookInfoBean.getBookUpdateTime());
        // Posted after every save attempt, whether or not the catalog write succeeded.
        EventBus.post(new CatalogUpdateEvent(bookId));
    }

    /**
     * 刷新目录
     * 
     * @param bookId 书籍ID
     * @param sid 来源ID
     * @param uid 用户ID
     * @param resourceType 资源类型
     * @param callback 回调
     * @param isSync 是否在当前线程执行
     */
    public static void refreshCatalog(String bookId, String sid, String uid,
            String resourceType, CatalogCallback callback, boolean isSync) {
        // Uses the same resource-type split as dispatchCatalogLoad. The text path bypasses
        // queueCatalogLoad, so it neither joins nor waits for a queued load of the same book.
        if ("666".equals(resourceType)) {
            getCatalogList(uid, bookId, sid, callback);
        } else {
            loadCatalogBySource(bookId, sid, uid, callback, isSync);
        }
    }

    /**
     * 从服务器获取目录
     * 
     * @param bookId 书籍ID
     * @param sid 来源ID
     * @param uid 用户ID
     * @param callback 回调
     * @param isSync 是否在当前线程执行
     */
    private static void loadCatalogBySource(final String bookId, final String sid, final String uid,
            final CatalogCallback callback, final boolean isSync) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Only a 200 status with a non-null body counts as success. Anything else calls
                // onCatalogFailed, and nothing is written.
                CatalogRequest request = new CatalogRequest(bookId, sid,
                        -1, "-1", 1);
                HttpResult<BookCatalogInfo> response = request.execute();
                BookCatalogInfo catalogInfo = null;
                boolean isSuccess = false;
                if (response.getStatusCode().intValue() == 200) {
                    catalogInfo = response.getResult();
                    if (catalogInfo != null) {
                        isSuccess = true;
                        saveCatalogAndBook(catalogInfo, uid, true);
                        
                    }
                }
                
                // A null callback is allowed; a successful catalog is still saved.
                if (callback != null) {
                    if (isSuccess && catalogInfo != null) {
                        callback.onCatalogLoaded(catalogInfo);
                    } else {
                        callback.onCatalogFailed();
                    }
                }

            }
        };
        // With isSync true, the request, the save and the callback all finish on the calling
        // thread before this method returns.
        if (isSync) {
            runnable.run();
        } else {
            MyTask.runInBackground(runnable);
        }

    }

    /**
     * 排队加载目录
     * 
     * @param bookId 书籍ID
     * @param sid 来源ID
     * @param uid 用户ID
     * @param callback 回调
     * @param isSync 是否同步
     */
    private static void queueCatalogLoad(final String bookId, final String sid, final String uid,
            final CatalogCallback callback, final boolean isSync) {
        // CatalogKey equality treats null and empty sid or uid alike, so such callers share one
        // slot in the flags and callbacks maps.
        final CatalogKey key = new CatalogKey(bookId, sid, uid);
        // This is read before the callback is registered, and it decides whether a synchronous
        // caller waits for a running load instead of starting one.
        final Boolean loadFlag = flags.get(key);

        // The callback is registered in both branches. A waiting caller is served from the
        // callback list of the running load; a new load reads this list when its request returns.
        addCallback(key, callback);
        // Only a synchronous caller waits. A background caller, or any caller that finds no load
        // marked for the key, sets the flag and starts its own request. Overlapping loads then
        // share one callback list, and the first to finish takes the whole list and calls it.
        if (isSync && loadFlag != null && loadFlag.booleanValue()) {
            synchronized (loadFlag) {
                try {
                    // flags.put(key, true) autoboxes to the shared Boolean.TRUE, so every key
                    // waits on the same monitor and notifyAll also wakes waiters for other keys.
                    // The loop sends each waiter back to waiting until its own key's entry is
                    // removed.
                    while (flags.get(key) == loadFlag) {
                        loadFlag.wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early, and the method returns whether or not the
                    // load has finished.
                    e.printStackTrace();
                }
            }
        } else {
            flags.put(key, true);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    CatalogRequest request = new CatalogRequest(bookId, sid, -1, "-1",
                            0);
                    HttpResult<BookCatalogInfo> response = request.execute();

                    // The flag and the callback list are read and then removed before the save. A
                    // caller that arrives during the save finds no load marked and starts a new
                    // one.
                    Boolean lock = flags.get(key);
                    
                    ArrayList<CatalogCallback> callbacksTmp = callbacks.get(key);
                    
                    flags.remove(key);
                    callbacks.remove(key);

                    BookCatalogInfo catalogInfo = null;
                    boolean isSuccess = false;
                    // A non-200 status or a null body skips the save and calls onCatalogFailed on
                    // each queued callback.
                    if (response.getStatusCode().intValue() == 200) {
                        catalogInfo = response.getResult();
                        if (catalogInfo != null) {
                            isSuccess = true;
                            // Saves with isUpdateLRS true, so the book's last buy time is taken
                            // from the response.
                            saveCatalogAndBookInfo(catalogInfo, uid, true, true);
                        }
                    } 
                    if (callbacksTmp != null) {
                        for (CatalogCallback catalogCallback : callbacksTmp) {
                            if (isSuccess && catalogInfo != null) {
                                catalogCallback.onCatalogLoaded(catalogInfo);
                            } else {
                                catalogCallback.onCatalogFailed();
                            }
                        }
                    }
                    
                    // The flag entry is already gone, so a woken waiter for this key sees a
                    // changed value and leaves its loop. Notifying only after the callbacks and
                    // the save lets a waiting loadBookCatalog read the table with the new data.
                    if (lock != null) {
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    }
                }
            };
            if (isSync) {
                runnable.run();
            } else {
                MyTask.runInBackground(runnable);
            }
        }
    }

    /**
     * 添加回调
     * 
     * @param key 目录键
     * @param callback 回调对象
     */
    private static void addCallback(CatalogKey key, CatalogCallback callback) {
        // A null callback is skipped. The lock on the map makes the get, add and put of one list a
        // single step across concurrent addCallback calls.
        if (callback != null) {
            synchronized (callbacks) {
                ArrayList<CatalogCallback> list = callbacks.get(key);
                if (list == null) {
                    list = new ArrayList<CatalogCallback>();
                }
                list.add(callback);
                callbacks.put(key, list);
            }
        }
    }

    /**
     * 注册目录请求
     * 同步模式下若已有相同请求在进行，则等待其完成
     * 
     * @param bookId 书籍ID
     * @param sid 来源ID
     * @param uid 用户ID
     * @param callback 回调
     * @param isSync 是否同步
     */
    private static void registerCatalogRequest(String bookId, String sid, String uid,
            CatalogCallback callback, boolean isSync) {
        // The request itself, its merging and its callbacks are those of queueCatalogLoad.
        queueCatalogLoad(bookId, sid, uid, callback, isSync);
    }

    /**
     * 获取第一个（正式的）章节
     * 
     * @param bookId 书籍ID
     * @param sid 来源ID
     * @param uid 用户ID
     * @return 章节信息
     */
    public ReadCatalogInfo getFirstAvailableChapter(String bookId, String sid,
            String uid) {
        // sid is not passed on; the lookup asks the server by book and user only.
        return findFirstAvailableChapter(bookId, uid);
    }

    /**
     * 查找第一个（正式的）章节
     * 
     * @param bookId 书籍ID
     * @param uid 用户ID
     * @return 章节信息，失败返回null
     */
    private ReadCatalogInfo findFirstAvailableChapter(final String bookId,
            final String uid) {
        ReadCatalogInfo readCatalogInfo = null;
        BookCatalogInfo catalogInfo = null;

        // Runs on the calling thread. The result is neither stored nor passed to any callback.
        CatalogRequest request = new CatalogRequest(bookId, "",
                1, uid, 2);
        HttpResult<BookCatalogInfo> mResponse;
        mResponse = request.execute();
        if (mResponse.getStatusCode().intValue() == 200) {
            catalogInfo = mResponse.getResult();

            // hide and readHideState are set from any non-null response. The result can therefore
            // be non-null with chapter unset, when the list is empty or holds only volume entries.
            if (catalogInfo != null) {
                readCatalogInfo = new ReadCatalogInfo();
                readCatalogInfo.hide = catalogInfo.getHide();
                readCatalogInfo.readHideState = catalogInfo.getReadHideState();
                List<BookCatalogBean> catalogBeans = catalogInfo.getCatalogList();
                if (catalogBeans != null && !catalogBeans.isEmpty()) {
                    // Stops at the first non-volume entry; for example, entries with states 0, 1,
                    // 1 give the second entry.
                    for (BookCatalogBean catalogBean : catalogBeans) {
                        if (catalogBean.getChapterState() == 0) { // 跳过卷目录
                            continue;
                        } else {
                            readCatalogInfo.chapter = catalogBean;
                            break;
                        }
                    }
                }
            }
        }

        return readCatalogInfo;
    }

    /**
     * 清理已删除的书籍目录
     * 
     * @param uid 用户ID
     * @param bookId 书籍ID
     */
    public static void clearDeletedBookCatalog(final String uid, final String bookId) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The check runs inside the task, so empty ids still cause a background dispatch
                // but change nothing.
                if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(bookId)) {
                    return;
                }

                // 判断是否为DB删除的书籍
                BookInfoBean bookInfo = BookInfoProvider.getInstance()
                        .getNorvezaBookInfo(bookId, uid);
                if (bookInfo != null) {
                    // Only a book marked as deleted whose catalog has no pending update is
                    // changed. The catalog rows are updated first and the book's flag second, both
                    // on the background thread.
                    if (bookInfo.getDeleteFlag() == 1 && bookInfo.getUpdateCatalog() == 0) { // 书籍删除，且目录没有改变
                        BookCatalogDataHelper bookCatalogDataHelper = BookCatalogDataHelper.getInstance();
                        bookCatalogDataHelper.updateNorvezaDelCatalog(bookId, uid);
                        BookInfoProvider.getInstance().updateNorvezaDelCatalogFlag(uid,
                                bookId);
                    }
                }

            }
        };
        MyTask.runInBackground(runnable);

    }

    /**
     * 获取目录列表
     * 
     * @param userId 用户ID
     * @param bookId 书籍ID
     * @param sid 来源ID
     * @param callback 回调
     * @return 章节列表
     */
    public static List<BookCatalogBean> getCatalogList(String userId, String bookId, String sid, CatalogCallback callback) {
        // Passes no author id and mode -1, so the comic catalog is written to the catalog table
        // and the callback gets the result on the calling thread.
        BookCatalogInfo catalogInfo = fetchComicCatalog(userId, bookId, sid, null, -1, callback);
        
        if (catalogInfo != null) {
            return catalogInfo.getCatalogList();
        }
        return null;
    }

    /**
     * 异步拉取书籍目录
     * 
     * @param userId 用户ID
     * @param bookId 书籍ID
     * @param sid 来源ID
     * @param callback 回调
     */
    public static void fetchCatalogOnly(final String userId, final String bookId, final String sid, final CatalogCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The comic request runs on a background thread and its return value is dropped;
                // only the callback and the stored data show the outcome.
                fetchComicCatalog(userId, bookId, sid, null, -1, callback);
            }
        };
        
        MyTask.runInBackground(runnable);

    }

    /**
     * Fetches an audio book's catalog on the calling thread and keeps it; null when it can't be had.
     */
    public static CatalogResult fetchCatalogOnly(String userId, String bookId, String sid) {
        // Uses the audio request with mode -1 and no callback. The chapters are saved to the
        // catalog table, and any bag info cached by an earlier mode-1 call for the same key is
        // applied.
        BookCatalogInfo catalogInfo = fetchAudioCatalog(userId, bookId, sid, null, null, -1, null);
        return catalogInfo == null ? null : new CatalogResult(catalogInfo.getCatalogList());
    }

    /**
     * 获取漫画目录
     * 
     * @param uid 用户ID
     * @param bookId 书籍ID
     * @param sid 来源ID
     * @param authorId 作者ID
     * @param mode 模式
     * @param callback 回调
     * @return 书籍目录信息，失败返回null
     */
    public static BookCatalogInfo fetchComicCatalog(String uid, String bookId, String sid, String authorId, int mode, CatalogCallback callback) {
        // Runs on the calling thread. A non-null callback gets exactly one call: failure for a
        // non-200 status, a null body or a null volume list, and success otherwise.
        ComicCatalogRequest request = new ComicCatalogRequest(bookId);
        if (!TextUtils.isEmpty(authorId)) {
            request.setAuthorId(authorId);
        }
        if (mode != -1) {
            request.setMode(mode);
        }

        HttpResult<BookDetailBean> response = request.execute();
        if (response.getStatusCode().intValue() == 200) {
            BookDetailBean detailBean = response.getResult();
            if (detailBean == null) {
                if (callback != null) {
                    callback.onCatalogFailed();
                }
                return null;
            }

            // Flattens the volumes into one list, where each volume entry (state 0, with its
            // volume order) is followed by its chapters (state 1, chapter type 1). Two volumes of
            // three and two chapters give seven entries in that order.
            List<VolumeBean> volumeBeans = detailBean.getVolumeList();
            if (volumeBeans != null) {
                List<BookCatalogBean> chapterBeans = new ArrayList<BookCatalogBean>();
                for (VolumeBean volumeBean : volumeBeans) {
                    String volumeId = volumeBean.getVolId();
                    String volumeName = volumeBean.getVolName();
                    String volumeOrder = volumeBean.getVolOrder();

                    BookCatalogBean chapterBean = new BookCatalogBean();
                    chapterBean.setChapterState(0);
                    chapterBean.setChapterName(volumeName);
                    chapterBean.setChapterId(volumeId);
                    chapterBean.setVolOrder(volumeOrder);
                    chapterBean.setUserId(uid);
                    chapterBean.setBookId(bookId);
                    chapterBean.setmKey(detailBean.getKey());

                    chapterBeans.add(chapterBean);

                    List<VolumeBean.ChapterBean> chapterBeanTmp = volumeBean.getChapterList();
                    if (chapterBeanTmp != null) {
                        for (VolumeBean.ChapterBean chapterBeanNew : chapterBeanTmp) {
                            String chapterId = chapterBeanNew.getId();
                            String name = chapterBeanNew.getName();
                            String order = chapterBeanNew.getOrdid();
                            String picCount = chapterBeanNew.getPicCount();
                            String upTime = chapterBeanNew.getUpTime();
                            boolean isnew = chapterBeanNew.isNew();
                            String chapterPrice = chapterBeanNew.getPrice();
                            String chapterOriginalPrice = chapterBeanNew.getOriPrice();
                            boolean isBuy = chapterBeanNew.isBuy();
                            int payMode = chapterBeanNew.getPayMode();

                            chapterBean = new BookCatalogBean();
                            chapterBean.setChapterState(1);
                            chapterBean.setChapterName(name);
                            chapterBean.setChapterId(chapterId);
                            chapterBean.setUserId(uid);
                            chapterBean.setBookId(bookId);
                            // An order that is not an integer is logged and leaves the chapter's
                            // OId unset; the entry is still added.
                            try {
                                chapterBean.setOId(Integer
                                        .parseInt(order));
                            } catch (NumberFormatException e) {
                                LogUtils.error(TAG, e);
                            }
                            chapterBean.setPicCount(picCount);
                            chapterBean.setUpTime(upTime);
                            chapterBean.setNew(isnew);
                            chapterBean.setmKey(detailBean.getKey());
                            chapterBean.setPayMode(payMode);
                            chapterBean.setChapterPrice(chapterPrice);
                            chapterBean.setOriginalPrice(chapterOriginalPrice);
                            chapterBean.setPayState(isBuy ? 1
                                    : 0);
                            chapterBean.setChapterType(1);
                            chapterBean.setChapterWordCount(chapterBeanNew.getBagSize());
                            chapterBeans.add(chapterBean);
                        }
                    }
                }

                BookCatalogInfo catalogInfo = new BookCatalogInfo();
                catalogInfo.setCatalogList(chapterBeans);
                catalogInfo.setAuthorName(detailBean.getAuthor());
                catalogInfo.setBookId(detailBean.getBookId());
                catalogInfo.setBookName(detailBean.getBookName());
                catalogInfo.setBookState(detailBean.getBookStateCode() + "");
                catalogInfo.setCoverImgUrl(detailBean.getImageUrl());
                catalogInfo.setCoverHideState(detailBean.isCoverHide() ? 1 : 0);
                String hideStr = null;
                if (detailBean.isReadIsOpen()) {
                    hideStr = "";
                } else {
                    hideStr = "";
                }
                catalogInfo.setHide(hideStr);
                catalogInfo.setFormat(detailBean.getFormat());
                catalogInfo.setReadHideState(detailBean.isReadIsOpen() ? 1 : 0);
                catalogInfo.setPayMode(detailBean.getPayMode());

                // Mode 1 skips the catalog table write. Book info is saved from the response in
                // every successful case.
                if (mode != 1) {
                    BookCatalogDataHelper.getInstance().saveOrUpdateCatalog(uid, bookId, sid, chapterBeans);
                }

                BookInfoProvider.getInstance().saveBookInfo(detailBean);

                catalogInfo.setCatalogList(chapterBeans);

                if (callback != null) {
                    callback.onCatalogLoaded(catalogInfo);
                }
                return catalogInfo;
            }
        }

        if (callback != null) {
            callback.onCatalogFailed();
        }

        return null;
    }
    
    /**
     * Fetches an audio book's catalog on the calling thread, flattens volumes and chapters the
     * same way as fetchComicCatalog, and keeps a one-chapter bag cache in cacheAudioChapter. Empty
     * bookType or resourceType values and mode -1 are not set on the request. A non-null callback
     * gets one call: failure for a non-200 status, a null body or a null volume list, and success
     * otherwise.
     */
    public static BookCatalogInfo fetchAudioCatalog(final String uid, final String bookId, final String sid, final String bookType, final String resourceType,
            int mode, final CatalogCallback callback) {
        AudioCatalogRequest request = new AudioCatalogRequest(bookId);
        if (!TextUtils.isEmpty(resourceType)) {
            request.setResourceType(resourceType);
        }
        if (!TextUtils.isEmpty(bookType)) {
            request.setBookType(bookType);
        }
        
        if (mode != -1) {
            request.setMode(mode);
        }
        HttpResult<BookDetailBean> response = request.execute();
        if (response.getStatusCode().intValue() == 200) {
            BookDetailBean detailBean = response.getResult();
            if (detailBean == null) {
                if (callback != null) {
                    callback.onCatalogFailed();
                }
                return null;
            }

            List<AudioCatalogBean> volumeBeans = detailBean.getAudioCatalogList();
            if (volumeBeans != null) {
                List<BookCatalogBean> chapterBeans = new ArrayList<BookCatalogBean>();
                // The cache is keyed by the key's string form rather than by the CatalogKey
                // itself, so null and empty sid or uid values do not match here.
                CatalogKey catalogKey = new CatalogKey(bookId, sid, uid);
                BookCatalogBean cacheChapter = cacheAudioChapter.get(catalogKey.toString());
                for (AudioCatalogBean volumeBean : volumeBeans) {
                    String volumeId = volumeBean.getVolId();
                    String volumeName = volumeBean.getVolName();
                    String volumeOrder = volumeBean.getVolOrder();

                    BookCatalogBean chapterBean = new BookCatalogBean();
                    chapterBean.setChapterState(0);
                    chapterBean.setChapterName(volumeName);
                    chapterBean.setChapterId(volumeId);
                    chapterBean.setVolOrder(volumeOrder);
                    chapterBean.setUserId(uid);
                    chapterBean.setBookId(bookId);
                    chapterBean.setmKey(detailBean.getKey());

                    chapterBeans.add(chapterBean);

                    List<AudioCatalogBean.AudioChapter> chapterBeanTmp = volumeBean.getChapterList();
                    if (chapterBeanTmp != null) {
                        for (AudioCatalogBean.AudioChapter chapterBeanNew : chapterBeanTmp) {
                            String chapterId = chapterBeanNew.getId();
                            String name = chapterBeanNew.getName();
                            String order = chapterBeanNew.getOrdid();
                            String upTime = chapterBeanNew.getUpTime();
                            boolean isnew = chapterBeanNew.isNew();
                            String chapterPrice = chapterBeanNew.getPrice();
                            String chapterOriginalPrice = chapterBeanNew.getOriPrice();
                            boolean isBuy = chapterBeanNew.isBuy();
                            int payMode = chapterBeanNew.getPayMode();
                            String intro = chapterBeanNew.getIntro();
                            String duration = chapterBeanNew.getDuration();
                            String bagUrl = chapterBeanNew.getBagUrl();

                            chapterBean = new BookCatalogBean();
                            chapterBean.setChapterState(1);
                            chapterBean.setChapterName(name);
                            chapterBean.setChapterId(chapterId);
                            chapterBean.setUserId(uid);
                            chapterBean.setBookId(bookId);
                            try {
                                chapterBean.setOId(Integer
                                        .parseInt(order));
                            } catch (NumberFormatException e) {
                                LogUtils.error(TAG, e);
                            }
                            chapterBean.setUpTime(upTime);
                            chapterBean.setNew(isnew);
                            chapterBean.setmKey(detailBean.getKey());
                            chapterBean.setPayMode(payMode);
                            chapterBean.setChapterPrice(chapterPrice);
                            chapterBean.setOriginalPrice(chapterOriginalPrice);
                            chapterBean.setPayState(isBuy ? 1
                                    : 0);
                            chapterBean.setChapterType(1);
                            chapterBean.setChapterWordCount(chapterBeanNew.getBagSize());
                            // Outside mode 1, the chapter whose id matches the cached one takes
                            // its content url, pic count and intro from the cache. The cache is
                            // then emptied, so each cached entry is applied once.
                            if (mode != 1 && cacheChapter != null &&
                                    !TextUtils.isEmpty(chapterId) && chapterId.equals(cacheChapter.getChapterId())) {
                                // 使用缓存的音频bag资源信息
                                chapterBean.setChapterContentUrl(cacheChapter.getChapterContentUrl());
                                chapterBean.setPicCount(cacheChapter.getPicCount());
                                chapterBean.setIntro(cacheChapter.getIntro());
                                
                                cacheAudioChapter.clear();
                            } else { // 直接取请求得到的bag资源信息
                                chapterBean.setChapterContentUrl(bagUrl);
                                // For audio chapters, the duration string is stored in the pic
                                // count field.
                                chapterBean.setPicCount(duration);
                                chapterBean.setIntro(intro);
                                
                                // Mode 1 clears and refills the cache for every chapter, so
                                // afterwards it holds only the last chapter processed. Each
                                // chapter's bag url, size, duration and intro are also written to
                                // the catalog table, one call per chapter.
                                if (mode == 1) {
                                    cacheAudioChapter.clear();
                                    cacheAudioChapter.put(catalogKey.toString(), chapterBean);
                                    
                                    AudioBagInfo bagInfo = new AudioBagInfo();
                                    bagInfo.setBookId(bookId);
                                    bagInfo.setChapterId(chapterId);
                                    bagInfo.setBagSize(chapterBeanNew.getBagSize());
                                    bagInfo.setDuration(ConvertUtils.parseLong(duration, 0L));
                                    bagInfo.setBagUrl(bagUrl);
                                    bagInfo.setIntro(intro);
                                    
                                    List<AudioBagInfo> bagInfos = new ArrayList<AudioBagInfo>();
                                    bagInfos.add(bagInfo);
                                    BookCatalogDataHelper.getInstance().updateCatalogAudioInfo(uid, bookId, sid, bagInfos);
                                }
                            }

                            chapterBeans.add(chapterBean);
                        }
                    }
                }

                BookCatalogInfo catalogInfo = new BookCatalogInfo();
                catalogInfo.setCatalogList(chapterBeans);
                catalogInfo.setAuthorName(detailBean.getAuthor());
                catalogInfo.setBookId(detailBean.getBookId());
                catalogInfo.setBookName(detailBean.getBookName());
                catalogInfo.setBookState(detailBean.getBookStateCode() + "");
                catalogInfo.setCoverImgUrl(detailBean.getImageUrl());
                catalogInfo.setCoverHideState(detailBean.isCoverHide() ? 1 : 0);
                String hideStr = null;
                if (detailBean.isHide()) {
                    hideStr = "";
                } else {
                    hideStr = "";
                }
                catalogInfo.setHide(hideStr);
                catalogInfo.setFormat(detailBean.getFormat());
                catalogInfo.setReadHideState(detailBean.isReadIsOpen() ? 1 : 0);
                catalogInfo.setCoverHideState(detailBean.isCoverHide() ? 1 : 0);
                catalogInfo.setPayMode(detailBean.getPayMode());
                // In mode 1 the chapter list is not written, only the per-chapter audio info
                // above. Book info is saved in every successful case, after its book type is set
                // to 1.
                if (mode != 1) {
                    BookCatalogDataHelper.getInstance().saveOrUpdateCatalog(uid, bookId, sid, chapterBeans);
                }
                detailBean.setBookType(1);
                BookInfoProvider.getInstance().saveBookInfo(detailBean);

                catalogInfo.setCatalogList(chapterBeans);

                if (callback != null) {
                    callback.onCatalogLoaded(catalogInfo);
                }
                return catalogInfo;
            }
        }

        if (callback != null) {
            callback.onCatalogFailed();
        }

        return null;
    }

    /**
     * 获取音频目录中的章节信息
     * 
     * @param uid 用户ID
     * @param bid 书籍ID
     * @param mode 模式
     * @param callback 回调
     * @return 阅读目录信息
     */
    public static ReadCatalogInfo getBoughtChapterInfo(String uid, String bid, String mode,
            CatalogCallback callback) {
        // TextUtils.isEmpty is also true for null, so null becomes an empty string. Empty values
        // are then not set on the request, which makes null and empty behave alike.
        String newMode = mode;
        if (TextUtils.isEmpty(mode)) {
            newMode = "";
        }

        ReadCatalogInfo info = null;
        // Mode 1 fills the audio bag cache and writes each chapter's audio info, but it does not
        // save the chapter list.
        BookCatalogInfo catalogInfo = fetchAudioCatalog(uid, bid, null, newMode, newMode, 1, callback);
        if (catalogInfo != null && catalogInfo.getCatalogList() != null) {
            info = new ReadCatalogInfo();

            // The loop has no break, so info.chapter ends as the last chapter entry, and every
            // chapter entry in the returned list gets chapter type 1. If the list holds only
            // volume entries, info is returned with chapter unset.
            for (BookCatalogBean catalogBean : catalogInfo.getCatalogList()) {
                if (catalogBean.getChapterState() == 0) {// 跳过卷目录
                    continue;
                } else {
                    info.chapter = catalogBean;
                    info.readHideState = catalogInfo.getReadHideState();
                    info.hide = catalogInfo.getHide();
                    catalogBean.setChapterType(1);
                }
            }
        }
        return info;
    }

    /**
     * 获取阅读用章节信息
     * 
     * @param uid 用户ID
     * @param bookId 书籍ID
     * @param callback 回调
     * @return 书籍目录信息
     */
    public static BookCatalogInfo getChapterInfoForRead(final String uid, final String bookId, final CatalogCallback callback) {
        // Passes mode -1 and no source, book type or resource type. The catalog is saved, and a
        // cached mode-1 chapter for the same user and book with a null sid is applied.
        return fetchAudioCatalog(uid, bookId, null, null, null, -1, callback);
    }

    /**
     * 获取漫画目录中的章节信息
     * 
     * @param uid 用户ID
     * @param bid 书籍ID
     * @param sid 来源ID
     * @param mode 模式
     * @param callback 回调
     */
    public static ReadCatalogInfo getBookCatalogInfo(String uid, String bid, String sid, String mode,
            CatalogCallback callback) {
        // mode is passed as the author id argument and 1 as the mode, so the catalog table is not
        // written and a non-empty mode is set on the request as the author id.
        BookCatalogInfo catalogInfo = fetchComicCatalog(uid, bid, sid, mode, 1, callback);

        ReadCatalogInfo info = null;
        if (catalogInfo != null && catalogInfo.getCatalogList() != null) {
            info = new ReadCatalogInfo();

            // As in getBoughtChapterInfo, the loop keeps the last chapter entry and sets chapter
            // type 1 on each one.
            for (BookCatalogBean catalogBean : catalogInfo.getCatalogList()) {
                if (catalogBean.getChapterState() == 0) {// 跳过卷目录
                    continue;
                } else {
                    info.chapter = catalogBean;
                    info.readHideState = catalogInfo.getReadHideState();
                    info.hide = catalogInfo.getHide();
                    catalogBean.setChapterType(1);
                }
            }
        }
        return info;
    }

    /**
     * 目录缓存标记
     */
    private static class CatalogKey {

        public String bookId;
        public String sid;
        public String uid;

        CatalogKey(String bookId, String sid, String uid) {
            this.bookId = bookId;
            this.sid = sid;
            this.uid = uid;
        }

        @Override
        public boolean equals(Object o) {
            // sid and uid match when both are empty (null or "") or when they are equal; bookId
            // must be non-null and equal. For example, ("b", null, "u") equals ("b", "", "u").
            if (o instanceof CatalogKey) {
                CatalogKey key = (CatalogKey) o;
                return ((TextUtils.isEmpty(this.sid) && TextUtils.isEmpty(key.sid)) || (!TextUtils
                        .isEmpty(this.sid) && this.sid.equals(key.sid)))
                        && (bookId != null && this.bookId.equals(key.bookId))
                        && ((TextUtils.isEmpty(this.uid) && TextUtils.isEmpty(key.uid)) || (!TextUtils
                        .isEmpty(this.uid) && this.uid.equals(key.uid)));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Empty fields hash as 0, in line with equals treating null and "" alike, so the two
            // keys in the example above get the same hash.
            final int prime = 31;
            int result = 16;
            result = prime * result + (TextUtils.isEmpty(bookId) ? 0 : bookId.hashCode());
            result = prime * result + (TextUtils.isEmpty(sid) ? 0 : sid.hashCode());
            result = prime * result + (TextUtils.isEmpty(uid) ? 0 : uid.hashCode());
            return result;
        }

        @Override
        public String toString() {
            // Unlike equals, this string tells null apart from "": ("b", null, "u") gives
            // "u_b_null", while ("b", "", "u") gives "u_b_".
            return this.uid + "_" + this.bookId + "_" + this.sid;
        }
    }

    /**
     * 目录回调接口
     */
    public interface CatalogCallback {

        /**
         * Receives the catalog built from the response. For queued loads this runs on whichever
         * thread ran the request.
         */
        void onCatalogLoaded(BookCatalogInfo catalogInfo);

        /**
         * Carries no reason, so a non-200 status, an empty body and a missing list all look the
         * same to the caller.
         */
        void onCatalogFailed();
    }

}
