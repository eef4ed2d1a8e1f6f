/*
 * Helpers for comic chapter downloads: they build composite download keys, map download states to
 * integer codes and parse the per-user JSON records read from MonthTicketStore. They also request
 * chapter info, unzip finished chapter archives, sync the bookshelf entry, and query or change
 * download state through ReadDownloadManager and ComicsDownloadManager. Every member is static and
 * only the log tag is shared, so calls need no set-up order. The key format from buildDownloadKey
 * is what getDistinctDownloadInfos uses to collapse duplicates and what getCachedChapterIds uses,
 * with an empty chapter id, to find the cached id list.
 */
package com.norveza.y4.comics;

import android.text.TextUtils;

import com.aliwx.android.downloads.api.DownloadState;
import com.norveza.android.bean.buy.BuyChapterInfo;
import com.norveza.android.app.AppContext;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.FileUtils;
import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.utils.MonthTicketStore;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.download.utils.DownloadKeyUtils;
import com.norveza.download.batch.DownloadChapterInfo;
import com.norveza.model.download.DownloadFileManager;
import com.norveza.y4.comics.download.ComicsDownloadParam;
import com.norveza.y4.comics.download.ComicsInfoRequest;
import com.norveza.y4.comics.beans.ComicsData;
import com.norveza.y4.download.core.DownloadChapterItem;
import com.norveza.y4.download.core.DownloadTask;
import com.norveza.y4.download.bean.ChapterDownloadTask;
import com.norveza.y4.download.manager.ReadDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComicsDownloadUtil {

    /**
     * 获取日志TAG
     */
    private static final String TAG = CommonUtils.getTag("ComicsDownloadUtil");

    /**
     * 构建下载键
     *
     * @param mode 模式
     * @param uid  用户id
     * @param bid  书籍id
     * @param cid  章节id
     */
    public static String buildDownloadKey(String mode, String uid, String bid, String cid) {
        // Parts are joined as uid, bid, cid, mode, which is not the parameter order. For example
        // mode "2", uid "u1", bid "b9" and cid "c3" give "u1_b9_c3_2". An empty cid leaves two
        // adjacent underscores, "u1_b9__2", and a null part becomes the text "null".
        return uid + "_" + bid + "_" + cid + "_" + mode;
    }

    /**
     * 通过下载结果获取下载状态标识
     *
     * @param state 下载结果
     * @return {@code int} 下载状态标识
     */
    public static int getStateCode(DownloadState.State state) {
        // Mapping: DOWNLOADING to 1, DOWNLOAD_FAILED to 2, DOWNLOADED to 5, DOWNLOAD_PAUSED to 6,
        // and any other state, NOT_START included, to 0. Switching on a null state throws
        // NullPointerException.
        switch (state) {
            case DOWNLOADING:
                return 1;
            case DOWNLOAD_PAUSED:
                return 6;
            case DOWNLOADED:
                return 5;
            case DOWNLOAD_FAILED:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * 解析下载章节信息
     *
     * @param msg 下载的信息
     * @return {@link DownloadChapterInfo} 章节下载信息
     */
    public static DownloadChapterInfo parseDownloadInfo(String msg) {
        DownloadChapterInfo info = null;
        // A null or empty message returns null without parsing.
        if (!TextUtils.isEmpty(msg)) {
            JSONObject json;
            try {
                json = new JSONObject(msg);
                // Every field is read with an opt getter, so a missing key yields "" for strings
                // and 0 for longs instead of throwing; only the JSONObject constructor can fail
                // here.
                info = new DownloadChapterInfo();
                info.setUid(json.optString("key_comics_download_uid"));
                info.setUrl(json.optString("key_comics_download_url"));
                info.setBid(json.optString("key_comics_download_bid"));
                info.setCid(json.optString("key_comics_download_cid"));
                info.setUri(json.optString("key_comics_download_uri"));
                info.setType(json.optString("key_comics_download_type"));
                info.setBookName(json.optString("key_comics_download_bookname"));
                info.setDetail(json.optString("key_comics_download_detail"));
                info.setKey(json.optString("key_comics_download_key"));
                info.setTotalSize(json.optLong("key_comics_download_total_size"));
                info.setGroupId(json.optLong("key_comics_download_group_id"));
                info.setId(json.optLong("key_comics_download_id"));
                info.setCreateTime(json.optLong("key_comics_download_create_time"));
            } catch (JSONException e) {
                // The constructor throws before info is assigned, so malformed JSON logs the raw
                // message and the method returns null.
                LogUtils.debug(TAG, msg);
            }
        }
        return info;
    }

    /**
     * 获取去重后的漫画下载缓存信息列表
     *
     * @param bid 指定书籍ID, 为空时不对书籍ID过滤
     */
    public static List<DownloadChapterInfo> getDistinctDownloadInfos(String uid, String bid) {
        // Keyed by the rebuilt download key so that records for the same user, book, chapter and
        // type collapse into one entry.
        Map<String, DownloadChapterInfo> cacheMap = new HashMap<>();
        // Holds every stored value for the user; each value is expected to be a JSON record in the
        // format parseDownloadInfo reads.
        Map<String, String> map = MonthTicketStore.getAll(uid);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            DownloadChapterInfo downloadInfo = parseDownloadInfo(entry.getValue());
            if (downloadInfo == null) {
                continue;
            }
            // A null or empty bid turns the book filter off and keeps records for all books.
            if (!TextUtils.isEmpty(bid)) {
                String downloadInfoBookId = downloadInfo.getBid();
                if (!TextUtils.equals(downloadInfoBookId, bid)) {
                    // 非指定书籍的信息直接跳过
                    continue;
                }
            }
            // The record's type field fills the mode slot of the key, matching how
            // buildDownloadKey orders its parts.
            String cacheKey = buildDownloadKey(
                    downloadInfo.getType(),
                    downloadInfo.getUid(),
                    downloadInfo.getBid(),
                    downloadInfo.getCid()
            );
            // The first record seen for a key is kept and later duplicates are dropped.
            if (!cacheMap.containsKey(cacheKey)) {
                cacheMap.put(cacheKey, downloadInfo);
            }
        }
        // The result follows HashMap iteration order, not the order in the store.
        return new ArrayList<>(cacheMap.values());
    }

    /**
     * 构建下载参数
     *
     * @param task     下载参数源
     * @param chapters 章节信息列表
     * @return {@link ComicsDownloadParam} 漫画下载参数
     */
    public static ComicsDownloadParam buildDownloadParam(DownloadTask task,
                                                         List<String> chapters) {
        // Only type, user, book id and book name are copied from the task; the chapter list is set
        // as passed.
        ComicsDownloadParam downloadParam = new ComicsDownloadParam();
        downloadParam.setType(task.getDownloadType());
        downloadParam.setUid(task.getUserId());
        downloadParam.setBookId(task.getBookId());
        downloadParam.setBookName(task.getBookName());
        downloadParam.setChapters(chapters);
        return downloadParam;
    }

    /**
     * 请求章节信息
     *
     * @param task     下载参数源
     * @param chapters 章节信息列表
     * @return {@link ComicsData} 漫画信息数据
     */
    public static ComicsData requestChapterInfo(DownloadTask task, List<String> chapters) {
        ComicsDownloadParam downloadParam = buildDownloadParam(task, chapters);
        return fetchComicsInfo(downloadParam);
    }

    /**
     * 获取漫画信息
     *
     * @param downloadParam 下载参数
     * @return {@link ComicsData} 漫画信息数据
     */
    public static ComicsData fetchComicsInfo(ComicsDownloadParam downloadParam) {
        ComicsInfoRequest infoRequest = new ComicsInfoRequest(
                downloadParam.getBookId(),
                downloadParam.getChapters(),
                "2",
                downloadParam.getType()
        );
        // The request is executed in place and its result object is returned as is.
        return infoRequest.execute().getResult();
    }

    /**
     * 获取缓存中章节 ID 列表
     */
    public static List<String> getCachedChapterIds(String downloadType, String uid, String bid) {
        // With an empty cid the key takes the form "uid_bid__mode". The value stored there is read
        // as a comma-separated list of chapter ids.
        String downloadKey = buildDownloadKey(downloadType, uid, bid, "");
        String downloadInfo = MonthTicketStore.getValue(uid, downloadKey);
        if (!TextUtils.isEmpty(downloadInfo)) {
            // For example "c1,c2,c3" gives [c1, c2, c3], and trailing empty pieces are dropped by
            // split. Arrays.asList returns a fixed-size list, so add or remove on it throws
            // UnsupportedOperationException.
            return Arrays.asList(downloadInfo.split(","));
        }
        // An absent or empty entry returns null rather than an empty list, so callers must
        // null-check.
        return null;
    }

    /**
     * 解压下载文件集合
     *
     * @param task     指定章节的下载任务信息
     * @param filePath 下载文件的保存路径
     */
    public static void unzipDownloadFile(ChapterDownloadTask task, String filePath) {
        LogUtils.debug(TAG, "unZipDownloadFile: " + task.getChapterId() + ",state = " + task.getStatus());
        // Only a task whose status equals 5 is extracted; any other status logs and returns
        // without touching files or the catalog.
        if (5 == task.getStatus()) {
            String bookId = task.getBookId();
            String chapterId = task.getChapterId();
            String uid = task.getUserId();
            // This is the same directory that deleteDownloadedFile later removes for the same
            // book, user and chapter.
            String unzipPath = com.norveza.model.download.DownloadFileManager.getChapterUnzipDir(bookId, uid, chapterId);
            DownloadKeyUtils.unzip(filePath, unzipPath, true, 0);
            // The catalog entry is marked as downloaded only after the unzip call has returned, so
            // a failing unzip that throws leaves the catalog unchanged.
            BookCatalogDataHelper.getInstance().updateCatalogToDown(bookId, "", uid, chapterId);
            LogUtils.debug(TAG, "unZipDownloadFile finish, filePath:" + filePath + ", unzipFile:  " + unzipPath);
        }
    }

    /**
     * 同步书架中本地漫画信息
     *
     * @param uid 指定用来id
     * @param bid 指定书籍id
     */
    public static void syncBookShelfInfo(String uid, String bid) {
        // Both ids are required; if either is empty the bookshelf is left untouched.
        if (TextUtils.isEmpty(bid) || TextUtils.isEmpty(uid)) {
            return;
        }
        BookshelfManager shelfManager = BookshelfManager.getInstance();
        BookMarkInfo bookMarkInfo = shelfManager.getBookMarkInfo(bid);
        String localComicsDiscount = null;
        // An existing mark survives only if its type is 9. A type 13 mark gives up its discount
        // and is then dropped, and any other type is dropped at once.
        if (bookMarkInfo != null) {
            int bookType = bookMarkInfo.getBookType();
            if (bookType != 9 && bookType != 13) {
                bookMarkInfo = null;
            } else if (bookType == 13) {
                localComicsDiscount = bookMarkInfo.getDiscount();
                bookMarkInfo = null;
            }
        }
        BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean("", bid, uid);
        // A new mark is built when no type 9 mark remains, or the remaining one has the change
        // type for 3, and book info exists for this book and user.
        if ((bookMarkInfo == null ||
                bookMarkInfo.getChangeType() == BookMarkInfo.getBookShelfChangeType(3)) &&
                (bookInfoBean != null)) {
            BookMarkInfo markInfo = new BookMarkInfo();
            markInfo.setBookId(bid);
            markInfo.setUserId(uid);
            markInfo.setChapterId("");
            // Carries over the discount from a dropped type 13 mark; otherwise it is null.
            markInfo.setDiscount(localComicsDiscount);
            markInfo.setPayMode(String.valueOf(bookInfoBean.getBookPayMode()));
            markInfo.setFormat(String.valueOf(1));
            markInfo.setBookType(9);
            markInfo.setBookClass("666");
            // Non-positive maximum oids clamp to zero, so -1 becomes 0 and 12 stays 12.
            int maxChapter = bookInfoBean.getBookMaxOid() > 0 ?
                    bookInfoBean.getBookMaxOid() : 0;
            markInfo.setTotalChapter(maxChapter);
            markInfo.setBookCoverImgUrl(bookInfoBean.getBookCoverImgUrl());
            markInfo.setBookName(bookInfoBean.getBookName());
            markInfo.setMonthlyFlag(bookInfoBean.getMonthlyPaymentFlag());
            shelfManager.updateBookShelf(markInfo, true, 1);
        } else {
            // Otherwise the kept mark goes through with false and 0; it is null when no type 9
            // mark was found and book info was missing.
            shelfManager.updateBookShelf(bookMarkInfo, false, 0);
        }
    }

    /**
     * 获取下载时候保存的漫画章节信息
     *
     * @param mode 下载模式
     * @param uid  用户id
     * @param cid  漫画章节id
     * @return {@code String} 漫画信息
     */
    public static String getPicJsonFromDetail(String mode, String uid, String cid) {
        String result = null;
        // The detail JSON for the mode and user is an object keyed by chapter id.
        String detailInfo = com.norveza.model.download.DownloadFileManager.getDetailInfo(mode, uid);
        if (!TextUtils.isEmpty(detailInfo)) {
            try {
                JSONObject object = new JSONObject(detailInfo);
                // optString gives "" for a missing chapter, so an absent cid still produces a
                // wrapper with empty data rather than null.
                String info = object.optString(cid);
                // Quality is fixed at 2 here. The result is null only when the detail is empty or
                // cannot be parsed.
                result = buildPicQualityJson(info, 2);
            } catch (JSONException e) {
                LogUtils.error(TAG, e.getMessage());
            }
        }
        return result;
    }


    public static String buildPicQualityJson(String picJson, int quality) {
        String result = null;
        try {
            JSONObject detailInfo = new JSONObject();
            // picJson is stored as a string value, so it comes out escaped inside the wrapper
            // rather than as a nested object. With org.json, putting a null value removes the key,
            // so "data" is then absent.
            detailInfo.put("data", picJson);
            detailInfo.put("picQuality", quality);
            result = detailInfo.toString();
        } catch (JSONException e) {
            LogUtils.error(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * 删除已有下载信息
     */
    public static void removeDownloadRecord(String uid, String bid) {
        // Each call builds a fresh manager on the application context.
        ComicsDownloadManager downloadManager = new ComicsDownloadManager(AppContext.getContext());
        downloadManager.deleteRecord(uid, bid);
    }

    /** The chapter downloads of a book under the given mode, as the read download dialog shows them. */
    public static List<ChapterDownloadTask> getDownloadInfo(String mode, String uid, String bid) {
        // Note the reordering: ReadDownloadManager takes uid, bid, mode.
        return ReadDownloadManager.getInstance().getTasks(uid, bid, mode);
    }

    /**
     * 是否已经下载
     *
     * @param mode 下载模式
     * @param uid  用户ID
     * @param bid  书籍ID
     * @return 是否已经下载
     */
    public static boolean isChapterDownloaded(String mode, String uid, String bid) {
        ReadDownloadManager manager = ReadDownloadManager.getInstance();
        // This is the book-level state for the mode, not the state of one chapter; a null state
        // counts as not downloaded.
        DownloadState.State state = manager.getDownloadState(uid, bid, mode);
        return state != null && state == DownloadState.State.DOWNLOADED;
    }

    /**
     * 是否正在下载
     *
     * @param mode 下载模式
     * @param uid  用户ID
     * @param bid  书籍ID
     * @return 是否正在下载
     */
    public static boolean isChapterDownloading(String mode, String uid, String bid) {
        ReadDownloadManager manager = ReadDownloadManager.getInstance();
        DownloadState.State state = manager.getDownloadState(uid, bid, mode);
        return state != null && state == DownloadState.State.DOWNLOADING;
    }

    /**
     * 获取下载结果
     *
     * @param mode 下载模式
     * @param uid  用户ID
     * @param bid  书籍ID
     * @return 下载结果
     */
    public static DownloadState.State getChapterDownloadState(String mode, String uid, String bid) {
        ReadDownloadManager manager = ReadDownloadManager.getInstance();
        // May return null when the manager holds no state for this user, book and mode.
        return manager.getDownloadState(uid, bid, mode);
    }

    /**
     * 是否已经有下载内容
     *
     * @param bookId 当前的书籍 ID
     */
    public static boolean hasDownloadedChapter(String bookId) {
        ComicsDownloadManager comicsDownloadManager = new ComicsDownloadManager(
                AppContext.getContext()
        );
        // Tasks are looked up by book id alone, without a user id.
        List<ChapterDownloadTask> tasks = comicsDownloadManager.getDownloadTasks(bookId);
        for (ChapterDownloadTask task : tasks) {
            // Null entries are skipped. The first downloaded task ends the scan with true.
            if (task != null && task.isDownloaded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 全部章节是否已经下载成功
     *
     * @param bookId 当前的书籍 ID
     */
    public static boolean isAllChaptersDownloaded(String bookId) {
        ComicsDownloadManager comicsDownloadManager = new ComicsDownloadManager(
                AppContext.getContext()
        );
        List<ChapterDownloadTask> tasks = comicsDownloadManager.getDownloadTasks(bookId);
        for (ChapterDownloadTask task : tasks) {
            // isCompleted is checked here, whereas hasDownloadedChapter uses isDownloaded. Null
            // entries are ignored, and an empty task list returns true.
            if (task != null && !task.isCompleted()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否下载队列中已经有序列
     *
     * @param bookId 当前的书籍 ID
     */
    public static boolean hasPendingDownload(String bookId) {
        ComicsDownloadManager comicsDownloadManager = new ComicsDownloadManager(
                AppContext.getContext()
        );
        List<ChapterDownloadTask> tasks = comicsDownloadManager.getDownloadTasks(bookId);
        for (ChapterDownloadTask task : tasks) {
            // Returns true as soon as any non-null task reports pending.
            if (task != null && task.isPending()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 修改下载状态
     *
     * @param bid    书籍ID
     * @param pause  下载状态
     */
    public static void setDownloadPaused(String bid, boolean pause) {
        ReadDownloadManager downloadManager = ReadDownloadManager.getInstance();
        // The flag is inverted on the way in, so pause true passes false, with a fixed "1001" as
        // the third argument.
        downloadManager.setDownloadState(bid, !pause, "1001");
    }

    public static boolean isAllChaptersReady(String mode, String uid, String bid) {
        boolean flag;
        // Mode "2" treats the book as one unit. DOWNLOADED, DOWNLOADING and NOT_START count as
        // ready, while failed, paused, other or null states give false.
        if (TextUtils.equals("2", mode)) {
            // 该模式下只检查整体的下载状态
            ReadDownloadManager manager = ReadDownloadManager.getInstance();
            DownloadState.State state = manager.getDownloadState(uid, bid, mode);
            flag = state != null && (state == DownloadState.State.DOWNLOADED ||
                    state == DownloadState.State.DOWNLOADING ||
                    state == DownloadState.State.NOT_START);
        } else {
            // payState 为 1 的章节都处于已下载、下载中或未开始状态时才返回 true
            BookCatalogDataHelper catalogDataHelper = BookCatalogDataHelper.getInstance();
            // Without any catalog the book cannot be judged ready, so an empty or null catalog
            // returns false.
            List<BookCatalogBean> catalogList = catalogDataHelper.getAllCatalog(uid, bid, "");
            List<String> buyChapterIds = new ArrayList<>();
            if (catalogList == null || catalogList.isEmpty()) {
                return false;
            }
            for (BookCatalogBean bookCatalogBean : catalogList) {
                int payState = bookCatalogBean.getPayState();
                // Only chapters with payState 1 are checked; a catalog with none of them returns
                // false.
                if (payState == 1) {
                    buyChapterIds.add(bookCatalogBean.getChapterId());
                }
            }
            if (buyChapterIds.isEmpty()) {
                return false;
            }
            ReadDownloadManager manager = ReadDownloadManager.getInstance();
            Map<String, DownloadState> stateMap = manager.getDownloadStates(
                    uid, bid, mode, buyChapterIds
            );
            if (stateMap == null || stateMap.isEmpty()) {
                return false;
            }
            // Every collected chapter needs a state entry with an accepted state. For example, c1
            // DOWNLOADED and c2 DOWNLOAD_PAUSED returns false at c2, and a chapter missing from
            // the map also returns false.
            for (String cid : buyChapterIds) {
                DownloadState downloadState = stateMap.get(cid);
                if (downloadState == null) {
                    return false;
                }
                DownloadState.State state = downloadState.getState();
                if (state == null || (state != DownloadState.State.DOWNLOADED &&
                        state != DownloadState.State.DOWNLOADING &&
                        state != DownloadState.State.NOT_START)) {
                    return false;
                }
            }
            flag = true;
        }
        return flag;
    }

    /**
     * 删除下载的章节资源
     */
    public static void deleteDownloadedFile(String uid, String bid, String cid) {
        // Removes the directory that unzipDownloadFile fills for this book, user and chapter; the
        // getter takes bid before uid.
        String dir = DownloadFileManager.getChapterUnzipDir(bid, uid, cid);
        FileUtils.deleteFile(new File(dir));
    }

    /**
     * 转换为 {@link DownloadChapterItem}
     */
    public static List<DownloadChapterItem> toChapterList(BuyChapterInfo buyChapterInfo) {
        // Returns null, not an empty list, for a null input or an empty pay chapter list. Each
        // item carries only its chapter id.
        List<DownloadChapterItem> downloadChapterItems = null;
        if (buyChapterInfo != null) {
            List<String> payChapterList = buyChapterInfo.getPayChapterList();
            if (payChapterList != null && !payChapterList.isEmpty()) {
                downloadChapterItems = new ArrayList<>();
                for (String cid : payChapterList) {
                    DownloadChapterItem item = new DownloadChapterItem();
                    item.setChapterId(cid);
                    downloadChapterItems.add(item);
                }
            }
        }
        return downloadChapterItems;
    }

    /**
     * 转换为 {@link String} 表示的章节ID
     */
    public static List<String> toChapterIds(List<DownloadChapterItem> chapterItems) {
        // Likewise returns null for a null or empty input. The ids keep the order of the items.
        List<String> downloadChapterIds = null;
        if (chapterItems != null && !chapterItems.isEmpty()) {
            downloadChapterIds = new ArrayList<>();
            for (DownloadChapterItem chapterItem : chapterItems) {
                downloadChapterIds.add(chapterItem.getChapterId());
            }
        }
        return downloadChapterIds;
    }
}
