/*
 * Checks the user's shelf bookmarks and collection items for new chapters by sending each book's
 * id, chapter count and update time to the server, then writes the returned update and serial
 * flags back to local storage. When asked to, it then runs the MiguBookMarkUpdater check and
 * merges both result lists into one UpdateCallback call. A single shared UpdateState marks a check
 * as running, so a second checkUpdate made before end() is answered with STATUS_BUSY. Separately,
 * the privilege methods fetch per-book discount and privilege data, save discount and monthly
 * flags to bookmarks, refresh the VipInfoManager timers, and pass a DiscountInfo built from the
 * first entry to a weakly held listener.
 */
package com.norveza.common;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.activity.request.BookPrivilegeRequest;
import com.norveza.activity.request.CheckBooksUpdateRequest;
import com.norveza.android.net.NetResponse;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.base.common.MyTask;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.utils.JsonUtils;
import com.norveza.common.utils.TimeUtils;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.dao.impl.CollectionInfoDao;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.CollectionInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.migu.bookmark.MiguBookMarkUpdater;
import com.norveza.model.BookStateEvent;
import com.norveza.model.bean.gson.BookDiscountAndPrivilegeData;
import com.norveza.model.bean.gson.BookDiscountAndPrivilegeInfo;
import com.norveza.model.bean.gson.CheckBookUpdateInfo;
import com.norveza.model.bean.gson.CheckBooksUpdateSQInfo;
import com.norveza.model.bean.gson.CheckBooksUpdateSQInfoData;
import com.norveza.model.bean.gson.PrivilegeBookInfo;
import com.norveza.model.bean.gson.PrivilegeInfo;
import com.norveza.model.bean.gson.PrivilegeInfoTransactionInfo;
import com.norveza.model.sync.CollectionSync;
import com.norveza.model.download.DownloadBookManager;
import com.norveza.privilege.VipInfoManager;
import com.norveza.y4.pay.DiscountInfo;
import com.norveza.y4.pay.ReadPayListener;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架书籍和咪咕书籍更新检测器。
 */
public class CheckBookMarkUpdate {

    /** 查询书籍更新的状态：出错或取消逻辑处理 */
    public final static int STATUS_ERROR = 0;
    /** 查询书籍更新的状态：请求失败 */
    public final static int STATUS_FAILED = 1;
    /** 查询书籍更新的状态：无书籍更新 */
    public final static int STATUS_NO_UPDATE = 2;
    /** 查询书籍更新的状态：有书籍更新 */
    public final static int STATUS_HAS_UPDATE = 3;
    /** 查询书籍更新的状态：繁忙，不能检测更新 */
    public final static int STATUS_BUSY = 4;

    /** 每次最多检测的书籍 */
    private static final int MAX_CHECK_COUNT = 50;

    private static final String LOGTAG = CommonUtils.buildLogTag("CheckBookMarkUpdate");
    /**
     * Created lazily by getInstance and then shared by every caller, so updateState is shared as
     * well.
     */
    private static CheckBookMarkUpdate instance;

    /**
     * 检测完成回调。
     */
    private interface CheckListener {
        /**
         * In the code shown, updateInfoList is non-null and non-empty only when status is
         * STATUS_HAS_UPDATE; every other status arrives with null.
         */
        public void onCheckFinished(int status, List<CheckBookUpdateInfo> updateInfoList);
    }

    /**
     * 书籍更新回调。
     */
    public interface UpdateCallback {
        /**
         * status is STATUS_HAS_UPDATE with the merged list, or STATUS_NO_UPDATE, STATUS_BUSY or
         * the guest case with a null list. allOk is false for STATUS_BUSY, for guests, and when a
         * checked part ended in STATUS_FAILED.
         */
        public void onResult(boolean allOk, int status, List<CheckBookUpdateInfo> updateInfoList);
    }

    /**
     * Progress of the one check that may be running. The statuses default to STATUS_NO_UPDATE, so
     * a part that is never run still counts as finished without error.
     */
    private static class UpdateState {

        /**
         * 是否有数据
         */
        public boolean hasData = false;

        /**
         * 是否正在检测
         */
        public boolean running = false;
        /**
         * 书架书籍的返回状态。
         */
        public int bookStatus = STATUS_NO_UPDATE;

        /**
         * 咪咕的返回状态。
         */
        public int miguStatus = STATUS_NO_UPDATE;

        /**
         * Called before any listener is created, so hasData and both statuses reflect only the
         * current run.
         */
        public void start() {
            running = true;
            hasData = false;
            bookStatus = STATUS_NO_UPDATE;
            miguStatus = STATUS_NO_UPDATE;
        }

        /**
         * Clearing running is what lets the next checkUpdate through. Any path that returns
         * without calling this leaves later calls answered with STATUS_BUSY.
         */
        public void end() {
            running = false;
            hasData = false;
            bookStatus = STATUS_NO_UPDATE;
            miguStatus = STATUS_NO_UPDATE;
        }

        /**
         * STATUS_ERROR counts as ok because the code uses it for "nothing to check" (an empty
         * shelf, or every entry filtered out). STATUS_FAILED, a failed request, does not. For
         * example, an empty shelf gives true, while an HTTP 500 gives false.
         */
        public boolean isBookCheckOk() {
            return bookStatus == STATUS_HAS_UPDATE || bookStatus == STATUS_NO_UPDATE || bookStatus == STATUS_ERROR;
        }

        /**
         * Same rule as isBookCheckOk, applied to both parts. It is used only when the caller
         * waited for the second check.
         */
        public boolean isAllOk() {
            return (miguStatus == STATUS_HAS_UPDATE || miguStatus == STATUS_NO_UPDATE || miguStatus == STATUS_ERROR)
                    && (bookStatus == STATUS_HAS_UPDATE || bookStatus == STATUS_NO_UPDATE || bookStatus == STATUS_ERROR);
        }

    }

    /**
     * One instance on the singleton, so only one checkUpdate can run at a time across all callers.
     */
    private UpdateState updateState = new UpdateState();

    private CheckBookMarkUpdate() {
    }

    /**
     * The null check is repeated inside the lock, so two threads that both see null still create
     * only one instance.
     */
    public static CheckBookMarkUpdate getInstance() {
        if (null == instance) {
            synchronized (CheckBookMarkUpdate.class) {
                if (null == instance) {
                    CheckBookMarkUpdate cpu = new CheckBookMarkUpdate();
                    instance = cpu;
                }
            }
        }
        return instance;
    }

    /**
     * 查询书籍是否有更新。
     *
     * @param context      上下文
     * @param callback     设置回调，当进行其他异步任务时会回调。
     * @param waitMiguDone 是否等咪咕更新完成，false 时，只执行书架书籍检测就回调。
     */
    public void checkUpdate(final Context context, final UpdateCallback callback, final boolean waitMiguDone) {
        // Rejected before updateState.start(), so a busy answer never resets the run that is
        // already in progress.
        if (updateState.running || context == null) {
            if (callback != null) {
                callback.onResult(false, STATUS_BUSY, null);
            }
            return;
        }

        // Marked as running before the guest test, which is why the guest branch must call end()
        // itself.
        updateState.start();
        final UserInfo user = AccountManager.getInstance().getCurrentUser();

        // Captured by both anonymous listeners. Shelf results are added first and the second
        // check's results are appended, so one list carries both to the callback.
        final List<CheckBookUpdateInfo> updateList = new ArrayList<CheckBookUpdateInfo>();
        // 如果游客身份，不检测更新
        if (AccountUtils.isGuest(user)) {
            LogUtils.i(LOGTAG, "游客身份，不检查更新");
            if (callback != null) {
                callback.onResult(false, STATUS_NO_UPDATE, null);
            }
            updateState.end();
            return;
        }

        // Read here on the calling thread and handed to the background task. The check therefore
        // uses the user who was current when it was requested.
        final String userId = user.getUserId();
        // Invoked from queryUpdateBooks or requestBookUpdates, exactly once per background run in
        // the shown code. It drives every later step and the final end().
        final CheckListener bookCheckListener = new CheckListener() {

            @Override
            public void onCheckFinished(int state, List<CheckBookUpdateInfo> updateInfoList) {
                // The status is stored even without data, so isBookCheckOk and isAllOk can tell
                // STATUS_FAILED apart from a plain "no update".
                updateState.bookStatus = state;
                // A HAS_UPDATE status with an empty list does not set hasData, so the callback
                // then reports STATUS_NO_UPDATE with null.
                if (updateInfoList != null && !updateInfoList.isEmpty() && state == STATUS_HAS_UPDATE) {
                    updateState.hasData = true;
                    updateList.addAll(updateInfoList);
                    LogUtils.i(LOGTAG, "云阅书籍：有数据：" + updateInfoList.size());
                }

                // In shelf-only mode, allOk comes from the book status alone.
                // MiguBookMarkUpdater.checkUpdate() is started without a callback, so its results
                // never reach this callback.
                if (!waitMiguDone) {
                    // 不等待咪咕，书架书籍检测完成后就回调
                    LogUtils.i(LOGTAG, "云阅检查完成，回调，不等待咪咕书籍  ***");
                    if (callback != null) {
                        boolean allOk = updateState.isBookCheckOk();
                        if (updateState.hasData) {
                            callback.onResult(allOk, STATUS_HAS_UPDATE, updateList);
                        } else {
                            callback.onResult(allOk, STATUS_NO_UPDATE, null);
                        }
                    }
                    MiguBookMarkUpdater.getInstance().checkUpdate();
                    // Ends the run right after the callback, without waiting for the
                    // fire-and-forget check above.
                    updateState.end();
                    return;
                }

                // 检测咪咕书籍
                MiguBookMarkUpdater.getInstance().startUpdate(new MiguBookMarkUpdater.UpdateCallback() {
                    @Override
                    public void onUpdateFinished(List<BookMarkInfo> updateBooks, int status) {
                        // miguStatus comes from the list alone: non-empty means STATUS_HAS_UPDATE,
                        // anything else means STATUS_NO_UPDATE. As a result, isAllOk here turns on
                        // bookStatus.
                        if (updateBooks != null && !updateBooks.isEmpty()) {
                            updateState.hasData = true;
                            updateList.addAll(convertToCheckInfos(updateBooks));
                            updateState.miguStatus = STATUS_HAS_UPDATE;
                            LogUtils.i(LOGTAG, "咪咕书籍：有更新：" + updateBooks.size());
                        } else {
                            updateState.miguStatus = STATUS_NO_UPDATE;
                            LogUtils.i(LOGTAG, "咪咕书籍：无更新");
                        }

                        // Example: the shelf request fails (STATUS_FAILED) and two Migu books have
                        // updates. The callback then gets allOk false but STATUS_HAS_UPDATE with
                        // those two entries.
                        final boolean allOk = updateState.isAllOk();
                        if (callback != null) {
                            if (updateState.hasData) {
                                callback.onResult(allOk, STATUS_HAS_UPDATE, updateList);
                            } else {
                                callback.onResult(allOk, STATUS_NO_UPDATE, null);
                            }
                        }

                        if (allOk) {
                            LogUtils.i(LOGTAG, "*** 全部检查完成  ***");
                        }
                        // Called after the callback has returned, so a checkUpdate issued from
                        // inside the callback is still answered with STATUS_BUSY.
                        updateState.end();
                    }
                });
            }

        };

        // 检测书架书籍
        MyTask.runInBackground(new Runnable() {

            @Override
            public void run() {
                // Database reads and the network request all run inside this background task.
                // Everything after that continues from the listener calls it makes.
                queryUpdateBooks(userId, bookCheckListener);
            }

        }, true);
    }

    /**
     * Returns null for null or empty input; the only caller passes a non-empty list. Each bookmark
     * becomes one entry with its id, name and type, and updateType is fixed to "1".
     */
    private List<CheckBookUpdateInfo> convertToCheckInfos(List<BookMarkInfo> updateBooks) {
        List<CheckBookUpdateInfo> infos = null;
        if (updateBooks != null && !updateBooks.isEmpty()) {
            infos = new ArrayList<CheckBookUpdateInfo>();
            for (BookMarkInfo tmpInfo : updateBooks) {
                CheckBookUpdateInfo tmp = new CheckBookUpdateInfo();
                tmp.setBookId(tmpInfo.getBookId());
                tmp.setBookName(tmpInfo.getBookName());
                tmp.setBookType(tmpInfo.getBookType());
                tmp.setUpdateType("1");
                infos.add(tmp);
            }
        }
        return infos;
    }

    /**
     * 查询书架和收藏书籍并检测更新。
     *
     * @param userId 用户的uid
     */
    private void queryUpdateBooks(String userId, CheckListener listener) {

        // The class object is the monitor, so concurrent queries run one after another. The lock
        // is held through the network request made in requestBookUpdates.
        synchronized (CheckBookMarkUpdate.class) {
            // 查询更新信息
            List<BookMarkInfo> bookMarkArray = BookshelfManager.getInstance().getUpdateBookMarkList(userId,
                    100, MAX_CHECK_COUNT);
            // A null result counts as size 0, so the loops below simply skip it.
            int bookMarkSize = (bookMarkArray == null) ? 0 : bookMarkArray.size();

            // 查询收藏更新信息
            List<CollectionInfo> collectionArray = CollectionInfoDao.getInstance().getCollectionInfoList(userId, 4);
            // Despite its name, this is the number of collection entries returned for the user.
            int mangaSize = (collectionArray == null) ? 0 : collectionArray.size();

            // Maps each bookmark id to its locally stored book info. This supplies the max chapter
            // oid and the catalog update time sent to the server.
            Map<String, BookInfoBean> bookInfoMap = new HashMap<String, BookInfoBean>();
            if (bookMarkArray != null && bookMarkSize > 0) {
                List<String> bookIdArray = new ArrayList<String>();
                for (BookMarkInfo bookMark : bookMarkArray) {
                    bookIdArray.add(bookMark.getBookId());
                }
                List<BookInfoBean> bookInfoBeanList = BookInfoProvider.getInstance().getBookInfoOfNorvezaBookMark(userId, bookIdArray);
                if (bookInfoBeanList != null && bookMarkSize > 0) {
                    for (BookInfoBean bean : bookInfoBeanList) {
                        bookInfoMap.put(bean.getBookId(), bean);
                    }
                }
            }

            /** 如果这两没有任何数据 */
            if (bookMarkSize < 1 && (collectionArray == null || mangaSize < 1)) {
                // STATUS_ERROR here means "nothing to check" and counts as ok in UpdateState.
                if (listener != null) {
                    listener.onCheckFinished(STATUS_ERROR, null);
                }
                LogUtils.d(LOGTAG, "yunyue bookMark none");
                return;
            }

            // 书架图书
            LogUtils.d(LOGTAG, "yunyue bookMark " + bookMarkSize);

            // Three parallel lists filled in lockstep, so index i in each describes the same book.
            // requestBookUpdates relies on this when it pairs them.
            List<String> bookIdList = new ArrayList<String>();
            List<String> chapterNumList = new ArrayList<String>();
            List<String> anyUpTimeList = new ArrayList<String>();

            // 检测是否有更新
            for (int i = 0; i < bookMarkSize; i++) {
                BookMarkInfo bookMarkInfo = bookMarkArray.get(i);
                String bookId = bookMarkInfo.getBookId();

                // A bookmark with no local book info keeps oid 0 and is then skipped by the filter
                // below.
                BookInfoBean bean = bookInfoMap.get(bookId);
                int bookMaxOid = 0;
                String catalogUpdateTime = "0";
                if (bean != null) {
                    bookMaxOid = bean.getBookMaxOid();
                    catalogUpdateTime = bean.getCatalogUpdateTime();
                }

                int bookType = bookMarkInfo.getBookType();
                // 过滤 bookType 为 13 的书籍
                if (bookMaxOid <= 0 || bookType == 13) {
                    // A book whose max oid is 0 or less is never sent. For example, a bookmark
                    // with oid 0 and type 1 is skipped just like any type-13 book.
                    continue;
                }

                bookIdList.add(bookId);
                chapterNumList.add(String.valueOf(bookMaxOid));
                // An empty or null catalog time is sent as "0".
                anyUpTimeList.add(TextUtils.isEmpty(catalogUpdateTime) ? "0" : catalogUpdateTime);
            }

            // 收藏图书
            for (int i = 0; i < mangaSize; i++) {
                // Collection entries are added without filtering. Their chapter count and the long
                // update time are sent as decimal strings.
                CollectionInfo collectionInfo = collectionArray.get(i);
                String bookId = collectionInfo.getBookId();
                int chapterNum = collectionInfo.getMaxChapters();
                long anyUpTime = collectionInfo.getAnyUpdateTime();
                bookIdList.add(bookId);
                chapterNumList.add(String.valueOf(chapterNum));
                anyUpTimeList.add(String.valueOf(anyUpTime));
            }

            // 向服务器发送检测更新请求
            requestBookUpdates(userId, bookIdList, chapterNumList, anyUpTimeList, listener);
        }

    }

    /**
     * 向服务器检测书籍更新
     */
    private void requestBookUpdates(String userId, List<String> bookIdArray, List<String> oidArray,
            List<String> anyUpTimeList, CheckListener listener) {
        LogUtils.d(LOGTAG, "update userId=" + userId + ",bookIds=" + bookIdArray + ", oids=" + oidArray);
        // Reached when every shelf entry was filtered out and there are no collections. It reports
        // STATUS_ERROR, the same as an empty shelf.
        if (bookIdArray.isEmpty() || oidArray.isEmpty()) {
            if (listener != null) {
                listener.onCheckFinished(STATUS_ERROR, null);
            }
            LogUtils.d(LOGTAG, " bookIds oids is error");
            return;
        }
        // 网络请求
        String[] bookIds = bookIdArray.toArray(new String[bookIdArray.size()]);
        String[] oids = oidArray.toArray(new String[oidArray.size()]);
        String[] anyUpTimes = anyUpTimeList.toArray(new String[anyUpTimeList.size()]);
        // All three arrays come from the lockstep lists, so they have the same length and one
        // index walks them together.
        int len = bookIds.length;
        // Each CheckBooks carries one book's id, update time and chapter count. JsonUtils turns
        // the list into the JSON body of the request.
        List<CheckBooks> checkBooks = new ArrayList<CheckBooks>();
        CheckBooks books = null;
        for (int i = 0; i < len; i++) {
            books = new CheckBooks();
            books.setBookId(bookIds[i]);
            books.setAnyUpTime(anyUpTimes[i]);
            books.setChapterNum(oids[i]);
            checkBooks.add(books);
        }
        String json = JsonUtils.toJson(checkBooks);
        CheckBooksUpdateRequest updateReq = new CheckBooksUpdateRequest();
        updateReq.setBooksJson(json);

        // Stays false for any non-200 response or a null body, which ends in STATUS_FAILED below.
        boolean isRequestSuccess = false;
        NetResponse<CheckBooksUpdateSQInfo> httpResult = updateReq.execute();
        if (httpResult.getStatusCode() == 200) {
            // 请求成功
            CheckBooksUpdateSQInfo result = httpResult.getResult();
            if (result != null) {

                // The collections are read again from the DAO after the response, not taken from
                // the list built before the request.
                List<CollectionInfo> collections = CollectionInfoDao.getInstance().getCollectionInfoList(userId, 4);
                int collectionCount = (collections == null) ? 0 : collections.size();

                // 设置收藏更新
                if (collectionCount != 0 && result.getData() != null && !result.getData().isEmpty()) {
                    // The response map is keyed by book id. Entries matched to collections are
                    // removed from this map in the loop below.
                    HashMap<String, CheckBooksUpdateSQInfoData> data = result.getData();
                    // Kept so that a later drop in size shows that at least one collection id
                    // appeared in the response.
                    int initSize = data.size();

                    // 设置收藏的更新情况
                    for (int i = 0; i < collectionCount; i++) {
                        CollectionInfo oneInfo = collections.get(i);
                        String bookId = oneInfo.getBookId();
                        // Only updateType "1" or "2" marks the collection as updated. A match with
                        // any other type is still removed from the map.
                        if (data.containsKey(bookId)) {
                            String updateType = data.get(bookId).getUpdateType();
                            if ("2".equals(updateType) || "1".equals(updateType)) {
                                CollectionSync.markUpdated(userId, bookId, true);
                            }
                            // 移除收藏书籍的返回数据
                            data.remove(bookId);
                        }
                    }
                    // Example: the map has 5 keys and 2 collection ids match, so the size falls to
                    // 3 and the statistics event fires. With no match the size stays 5 and no
                    // event fires.
                    int lastSize = data.size();
                    if (lastSize < initSize) {
                        StatisticsAgent.onEvent("ColletionActivity", "wr_c_u51");
                    }
                }

                // Bookmark status is saved before the listener runs, so stored flags already
                // reflect the update when the callback sees the list.
                List<CheckBookUpdateInfo> checkBookInfos = result.getList();
                if (checkBookInfos != null && !checkBookInfos.isEmpty()) {
                    isRequestSuccess = true;
                    // 目录更新并更新通知状态
                    updateBookMarkStatus(checkBookInfos, userId);
                    if (listener != null) {
                        listener.onCheckFinished(STATUS_HAS_UPDATE, checkBookInfos);
                    }
                } else {
                    // 没有新的书籍
                    isRequestSuccess = true;
                    if (listener != null) {
                        listener.onCheckFinished(STATUS_NO_UPDATE, null);
                    }
                }
            }
        }

        // Together with the branches above, this gives exactly one listener call per invocation.
        if (!isRequestSuccess && listener != null) {
            // 网络请求失败
            listener.onCheckFinished(STATUS_FAILED, null);
        }
    }

    /**
     * 检查书架的特权信息。
     */
    public void checkPrivilege(final Context context, final WeakReference<ReadPayListener.CheckPrivilegeListener> reference,
            String bookIdList) {
        // Runs loadPrivilege in the background without price support and without a forced refresh.
        checkPrivilegeAsync(context, reference, bookIdList, false, false);
    }

    /**
     * 检查书架的特权信息。
     */
    public void checkPrivilegeAsync(final Context context, final WeakReference<ReadPayListener.CheckPrivilegeListener> reference,
            final String bookIdList, final boolean supportPrice, final boolean forceRefresh) {
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The boolean result of loadPrivilege is dropped. Asynchronous callers learn the
                // outcome only through the listener.
                loadPrivilege(context, reference, bookIdList, supportPrice, forceRefresh);
            }
        }, false);
    }

    /**
     * 加载特权。
     *
     * @param supportPrice 为 true 时附带上次购买时间并更新购买状态。
     */
    public boolean loadPrivilege(Context context, WeakReference<ReadPayListener.CheckPrivilegeListener> reference,
            String bookIdList, boolean supportPrice, boolean forceRefresh) {
        // Synchronous. It returns true for any HTTP 200, even with an empty body, and false
        // otherwise. The listener is called only when data is present and the listener has not
        // been collected.
        BookPrivilegeRequest privilegeAndDiscountInfoReq = new BookPrivilegeRequest();
        privilegeAndDiscountInfoReq.setBookIds(bookIdList);
        privilegeAndDiscountInfoReq.setForceRefresh(forceRefresh);
        String bookId = "";
        if (supportPrice) {
            String uid = AccountManager.getInstance().getCurrentUser().getUserId();
            // Square brackets are stripped to get one id, e.g. "[1001]" becomes "1001". That id is
            // used for the local book lookup and for updateBuyStatus below.
            bookId = bookIdList.replace("[", "").replace("]", "");
            BookInfo bookInfo = BookInfoProvider.getInstance().getBookInfo("", bookId, uid);
            if (bookInfo != null) {
                // Sends the last purchase time stored locally for this book. Without local book
                // info the field is left unset.
                privilegeAndDiscountInfoReq.setLastBuyTime(String.valueOf(bookInfo.getLastBuyTime()));
            }
        }

        boolean isRequestSuccess = false;
        NetResponse<BookDiscountAndPrivilegeInfo> httpResult = privilegeAndDiscountInfoReq.execute();
        if (httpResult.getStatusCode() == 200) {
            // 请求成功
            DiscountInfo payInfo = null;
            BookDiscountAndPrivilegeInfo result = httpResult.getResult();
            // A 200 response with no body or no data counts as success, but bookmarks, caches and
            // the listener are left untouched.
            if (result == null) {
                isRequestSuccess = true;
                return isRequestSuccess;
            }
            List<BookDiscountAndPrivilegeData> list = result.getData();
            if (list == null || list.isEmpty()) {
                isRequestSuccess = true;
                return isRequestSuccess;
            }
            // 将值为 "0" 的关联字段置空
            for (BookDiscountAndPrivilegeData data : list) {
                // Normalisation runs before buildPayInfo and the cache update, so both see empty
                // strings instead of "0".
                if (data == null) {
                    continue;
                }
                if (TextUtils.equals(data.getRelationAudiobookId(), "0")) {
                    data.setRelationAudiobookId("");
                }
                if (TextUtils.equals(data.getRelationBookId(), "0")) {
                    data.setRelationBookId("");
                }
                if (TextUtils.equals(data.getRelationTopclass(), "0")) {
                    data.setRelationTopclass("");
                }
            }

            isRequestSuccess = true;
            String userId = AccountUtils.getCurrentUserId();
            // Local book list for the current user. It is compared with the server data to decide
            // which catalogs need updating for a discount change, and is not used after that.
            List<BookInfoBean> bookInfoList = BookInfoProvider.getInstance().getNorvezaBookInfoList(userId);

            // 判断是否折扣发生了变化
            BookInfoProvider.getInstance().callCatalogNeedUpdateForDiscount(userId, list, bookInfoList);

            // Only the first entry becomes the DiscountInfo handed to the listener. The other
            // entries affect only bookmarks and privilege timers.
            payInfo = buildPayInfo(list.get(0));
            if (bookInfoList != null) {
                bookInfoList.clear();
            }

            List<BookMarkInfo> bookMarkInfoList = new ArrayList<BookMarkInfo>();
            for (BookDiscountAndPrivilegeData data : list) {
                if (data == null) {
                    continue;
                }
                // Only books that have a bookmark are updated. Ids without one are skipped here
                // but still go to updatePrivilegeCache.
                BookMarkInfo bookMarkInfo = BookshelfManager.getInstance().getBookMark(data.getBookId());
                if (bookMarkInfo != null) {
                    // A null discount is replaced with "", because TextUtils.equals treats null
                    // and "" as different. Without this, a server discount of "" would count as a
                    // change.
                    if (null == bookMarkInfo.getDiscount()) {
                        bookMarkInfo.setDiscount("");
                    }
                    // 折扣信息改变时更新
                    if (data.getDisInfo() != null && !TextUtils.equals(bookMarkInfo.getDiscount(), data.getDisInfo().getDisCount())) {
                        bookMarkInfo.setDiscount(data.getDisInfo().getDisCount());
                    }
                    // 是否包月
                    bookMarkInfo.setMonthlyFlag(data.isMonthlyBook() ? "1" : "0");
                    bookMarkInfoList.add(bookMarkInfo);

                    if (supportPrice) {
                        // 更新购买状态
                        BookBuyStatusHelper.updateBuyStatus(bookId, userId, data.getlastBuyTime(), data.getBuyDiffCids());
                    }
                }
            }
            //更新书架数据库操作
            BookshelfManager.getInstance().saveBookMarks(userId, bookMarkInfoList, false, 0);
            //更新VipInfoManager操作
            updatePrivilegeCache(list);

            // 回调特权信息
            ReadPayListener.CheckPrivilegeListener readPayCallback = reference.get();
            // If the listener has already been collected, the bookmarks and caches stay updated,
            // but no refresh flag is set and no callback is made.
            if (readPayCallback != null) {
                BookshelfManager.getInstance().setNeedRefresh(true);
                readPayCallback.checkPrivilegeOnFinish(payInfo);
            }
        }

        return isRequestSuccess;
    }

    /**
     * 折扣或包月状态变化时，重新下载格式为 2 的书籍
     */
    private void downloadChangedBook(final BookMarkInfo bookMarkInfo, final BookDiscountAndPrivilegeData data,
            final String userId) {
        // Does nothing unless the bookmark's format is "2" and either the discount or the monthly
        // flag differs from the server data.
        if (bookMarkInfo == null || data == null) {
            return;
        }
        // 折扣是否变化
        boolean changeDiscount = !TextUtils.equals(bookMarkInfo.getDiscount(),
                data.getDisInfo().getDisCount()) ? true : false;
        // 包月状态是否变化
        boolean isMonthly = TextUtils.equals(bookMarkInfo.getMonthlyFlag(),
                data.isMonthlyBook() ? "1" : "0") ? false : true;
        // Example: format "2", local discount "8", server discount "7". changeDiscount is true, so
        // the download below is requested.
        if (!TextUtils.equals(bookMarkInfo.getFormat(), "2") || (!changeDiscount && !isMonthly)) {
            return;
        }
        final String bookId = bookMarkInfo.getBookId();
        final String bookName = bookMarkInfo.getBookName();

        final GeneralDownloadObject downLoadObject = new GeneralDownloadObject();
        // 设置下载的用户ID
        downLoadObject.setUserId(userId);
        downLoadObject.setFormat("2");
        downLoadObject.setBookId(bookId);
        downLoadObject.setBookName(bookName);
        downLoadObject.setDownLoadType(1);
        downLoadObject.setDownloadKey(bookId);
        // The URL callback ignores its result, so the outcome of the fetch is not checked here.
        DownloadBookManager.getInstance().fetchDownloadUrl(downLoadObject, "1", new DownloadBookManager.BatchUrlCallback() {
            @Override
            public void onUrl(boolean isSuccess, String bookId, int format, String downloadTag, String errorInfo) {
            }
        });
    }

    /**
     * 根据特权数据构建支付信息
     */
    private DiscountInfo buildPayInfo(BookDiscountAndPrivilegeData data) {
        // Copies the fields the pay flow needs from one server entry. It returns null only for a
        // null entry.
        if (data == null) {
            return null;
        }
        DiscountInfo payInfo = new DiscountInfo();
        payInfo.setDisType(data.getDisType());
        payInfo.setMonthlyBook(data.isMonthlyBook());
        payInfo.setBookId(data.getBookId());
        payInfo.setBookName(data.bookName());
        payInfo.setSourceType(1);
        payInfo.setCommentCount(data.getCommentCount());
        payInfo.setFormat(data.getFormat());
        // A reward state of -1 is not copied, so DiscountInfo keeps its own value.
        if (-1 != data.getRewardState()) {
            payInfo.setRewardState(data.getRewardState()); // 打赏状态
        }
        payInfo.setRecommendTicketState(data.isSupportRecommendTicket() ? 1 : 0);
        payInfo.setMonthTicketState(data.isSupportMonthTicket() ? 1 : 0);
        // disType "3" sets batch buy and takes the minimum discount. disType "2" reads the
        // privilege prices stored under key "501" and the remaining timer time.
        if ("3".equals(data.getDisType())) {
            payInfo.setBatchBuy("1");
            if (data.getDisInfo() != null) {
                payInfo.setBatchDiscount(data.getDisInfo().getMinDiscount());
            }
        } else if ("2".equals(data.getDisType())) {
            PrivilegeInfo disInfo = data.getDisInfo();
            if (disInfo != null) {
                payInfo.setPrivilege(disInfo.getIsActivity());
                HashMap<String, PrivilegeBookInfo> activityInfoMap = disInfo.getActivityInfo();
                if (activityInfoMap != null) {
                    PrivilegeBookInfo bookInfo = activityInfoMap.get("501");
                    if (bookInfo != null) {
                        payInfo.setPrivilegePrice(bookInfo.getPrice());
                        payInfo.setDouPrice(bookInfo.getSdou());
                        payInfo.setPrivilegeType(bookInfo.getPayType());
                    }
                }

                // The timer is looked up by the book id already copied into payInfo. Its remaining
                // time is split into days, hours, minutes and seconds by TimeUtils.
                VipInfoManager.PrivilegeTimer vipBean = VipInfoManager.getInstance().getTimer(payInfo.getBookId());
                if (vipBean != null) {
                    long leftTime = vipBean.getLeftTime();
                    payInfo.setPrivilegeDay(TimeUtils.getDays(leftTime));
                    payInfo.setPrivilegeHour(TimeUtils.getHours(leftTime));
                    payInfo.setPrivilegeMinute(TimeUtils.getMinutes(leftTime));
                    payInfo.setPrivilegeSecond(TimeUtils.getSeconds(leftTime));
                }
                PrivilegeInfoTransactionInfo transactionInfo = disInfo.getTransactionInfo();
                if (transactionInfo != null) {
                    payInfo.setTransactionstatus(transactionInfo.getTransactionStatus());
                }
            }

        } else if (TextUtils.equals("1", payInfo.getBatchBuy())
                && TextUtils.equals("1000", data.getDisType())) {
            payInfo.setBatchBuy("0");
        }

        // The discount is copied and updateCatalog set to 2 only when the server discount differs
        // from the value already in payInfo.
        if (data.getDisInfo() != null && !TextUtils.equals(payInfo.getDiscount(), data.getDisInfo().getDisCount())) {
            payInfo.setDiscount(data.getDisInfo().getDisCount());
            payInfo.setUpdateCatalog(2);
        }
        // 设置价格信息
        if (data.getPrice() != null) {
            payInfo.setPriceInfo(data.getPrice().copy());
        }
        payInfo.setBuyDiffCids(data.getBuyDiffCids());
        payInfo.setUserWalletInfo(data.getUserWalletInfo());
        payInfo.setReadIsOpen(data.isReadIsOpen());
        payInfo.setHide(data.isHide());
        // The server sends an int, and only 1 means the VIP coupon is supported.
        payInfo.setSupportVipCoupon(data.getIsSupportVipCoupon() == 1);
        payInfo.setRelationAudiobookId(data.getRelationAudiobookId());
        payInfo.setRelationBookId(data.getRelationBookId());
        payInfo.setRelationTopclass(data.getRelationTopclass());
        payInfo.setAudiobookInfo(data.getAudiobookInfo());
        payInfo.setAuthorId(data.getAuthorId());
        return payInfo;
    }

    /**
     * 更新特权状态
     */
    public void updatePrivilegeCache(List<BookDiscountAndPrivilegeData> list) {
        //刷新特权的倒计时
        List<String> oneBookIds = new ArrayList<String>();
        // Whatever the list holds, the method always ends by notifying VipInfoManager observers,
        // even for null or empty input.
        if (list != null) {
            int listSize = list.size();
            if (listSize > 0) {
                // Timers for all books are cleared only when several entries arrive. With a single
                // entry, the timers of other books keep running.
                if (listSize > 1) {
                    VipInfoManager.getInstance().clearTimers();
                }
                for (BookDiscountAndPrivilegeData data : list) {
                    PrivilegeInfo disInfo = data == null ? null : data.getDisInfo();
                    if (disInfo == null) {
                        continue;
                    }
                    // An empty activity map gets an entry under "501", so the lookup below finds
                    // an entry instead of null.
                    if (disInfo.getActivityInfo() != null && disInfo.getActivityInfo().size() == 0) {
                        disInfo.getActivityInfo().put("501", new PrivilegeBookInfo());
                    }
                    //更新vipInfo的缓存
                    VipInfoManager.getInstance().getPrivilegeInfoMap().put(data.getBookId(), disInfo);
                    try {
                        // Remaining time is end minus now, e.g. end 1000000 and now 400000 give
                        // 600000. A null activity map or a time that cannot be parsed lands in the
                        // catch, so that book gets no timer but keeps its entry in the privilege
                        // map.
                        long endTime = Long.parseLong(disInfo.getActivityInfo().get("501").getEndTime());
                        long nowTime = Long.parseLong(disInfo.getActivityInfo().get("501").getNowTime());
                        VipInfoManager.getInstance().setLeftTime(data.getBookId(), endTime - nowTime);
                        oneBookIds.add(data.getBookId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // With no timer collection, all timers are started. Otherwise only the books whose left
        // time was just set are started.
        if (VipInfoManager.getInstance().getTimers() == null) {
            //更新下VIP状态
            VipInfoManager.getInstance().startAllTimers();
        } else if (!oneBookIds.isEmpty()) {
            for (String bookId : oneBookIds) {
                VipInfoManager.getInstance().startTimer(bookId);
            }
        }
        VipInfoManager.getInstance().notifyObservers();
    }

    /**
     * 更新书籍状态
     * 1.更新书籍是否更新
     * 2.更新书籍连载标记
     */
    public void updateBookMarkStatus(List<CheckBookUpdateInfo> updateList, String userId) {
        // Null entries and ids without a bookmark are skipped, but the full list still goes to
        // callBookCatalogNeedUpdate.
        List<BookMarkInfo> bookMarkInfoList = new ArrayList<BookMarkInfo>();
        for (CheckBookUpdateInfo updateInfo : updateList) {
            if (updateInfo == null) {
                continue;
            }
            String bookId = updateInfo.getBookId();
            BookMarkInfo bookMarkInfo = BookshelfManager.getInstance().getBookMark(bookId);
            if (bookMarkInfo != null) {
                String updateType = updateInfo.getUpdateType();
                // updateType "2" or "3" clears the update flag. Any other value, including null,
                // sets it to 1.
                if ("2".equals(updateType) || "3".equals(updateType)) {
                    bookMarkInfo.setUpdateFlag(0);
                } else {
                    bookMarkInfo.setUpdateFlag(1);
                }

                String serializeFlag = String.valueOf(bookMarkInfo.getSerializeFlag());
                String state = String.valueOf(updateInfo.getState());
                // isEndFlag is changed only while it is 0. It becomes 1 when the stored serial
                // flag is "1" and the new state is non-empty and not "1". For example, stored "1"
                // with state "2" gives end flag 1 and serial flag "2".
                if (bookMarkInfo.getIsEndFlag() == 0) {
                    if (TextUtils.equals(serializeFlag, "1") && !TextUtils.isEmpty(state) && !TextUtils.equals(state, "1")) {
                        bookMarkInfo.setIsEndFlag(1);

                    } else {
                        bookMarkInfo.setIsEndFlag(0);
                    }
                }

                // The serial flag is rewritten after the end-flag test, which needs the old value.
                // An empty state gives "0", "1" is kept, and anything else gives "2".
                if (TextUtils.isEmpty(state)) {
                    bookMarkInfo.setSerializeFlag("0");
                } else if (TextUtils.equals(state, "1")) {
                    bookMarkInfo.setSerializeFlag(state);
                } else {
                    bookMarkInfo.setSerializeFlag("2");
                }

                // Stores the server's count of updated chapters for the shelf to read.
                bookMarkInfo.setCatalogUpdateNum(updateInfo.getUpdateChapterNum());
                bookMarkInfoList.add(bookMarkInfo);
            }
        }

        // 保存到数据库中
        BookshelfManager.getInstance().saveBookMarks(userId, bookMarkInfoList, false, 0);
        // Runs after the bookmarks are saved, and receives the same update list.
        BookInfoProvider.getInstance().callBookCatalogNeedUpdate(userId, updateList);
        // An open reader of such a book asks again for its discount and privilege state.
        EventBus.post(new BookStateEvent());
    }

    /**
     * One request entry. All three values are strings, and the chapter count holds a local max oid
     * or a collection's chapter count.
     */
    private static class CheckBooks implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * 图书id
         */
        private String bookId;
        /**
         * 图书章节数
         */
        private String chapterNum;
        /**
         * 更新时间
         */
        private String anyUpTime;

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public String getChapterNum() {
            return chapterNum;
        }

        public void setChapterNum(String chapterNum) {
            this.chapterNum = chapterNum;
        }

        public String getAnyUpTime() {
            return anyUpTime;
        }

        public void setAnyUpTime(String anyUpTime) {
            this.anyUpTime = anyUpTime;
        }

    }

}
