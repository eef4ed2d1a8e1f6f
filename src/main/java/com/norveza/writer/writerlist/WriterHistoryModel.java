/*
 * Syncs the writer's book history and recycle-bin list between the server and the local writer
 * database. The two static request methods send encrypted, signed POSTs and let the static
 * WriterListJsonParser turn the decoded body into an ApiResponse. toHistoryList joins that
 * response's chapters to their books as WriterTrashItem rows, and saveHistory writes these back as
 * book and chapter updates with the chapters marked recycled. updateDatabaseByObj separately
 * writes parsed book beans unless the local copy has changes. The parser is assigned in the
 * constructor, so an instance must exist before either static request runs.
 */
package com.norveza.writer.writerlist;

import android.text.TextUtils;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.NorvezaUrls;
import com.norveza.common.utils.StringUtils;
import com.norveza.database.model.WriterBookInfo;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;
import com.norveza.writer.BaseWriterModel;
import com.norveza.writer.WriterConstants;
import com.norveza.writer.dao.WriterBookDao;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bean.WriterChapterInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WriterHistoryModel extends BaseWriterModel {

    private static final String TAG = "WriterHistoryModel";

    /**
     * The field is static but reassigned by every constructor call; both static request methods
     * read it inside their callbacks.
     */
    private static WriterListJsonParser historyHelper;

    /**
     * Both lists are overwritten by toHistoryList with the lists from the last response it was
     * given.
     */
    private List<WriterBookInfoBean> bookList;
    private List<WriterChapterInfoBean> chapterList;

    public WriterHistoryModel() {
        bookList = new ArrayList<>();
        chapterList = new ArrayList<>();
        historyHelper = new WriterListJsonParser();
    }

    /**
     * Walks the list from the last element to the first. A book for which
     * WriterBookDao.isLocalChanged is true is skipped, so none of its server fields are written.
     * Any other book is updated by server bookId, or by local id when the bookId is null or empty.
     */
    public void updateDatabaseByObj(List<WriterBookInfoBean> bookInfoBeenList) {
        if (bookInfoBeenList == null || bookInfoBeenList.isEmpty()) {
            return;
        }

        for (int i = bookInfoBeenList.size() - 1; i >= 0; i--) {
            WriterBookInfoBean info = bookInfoBeenList.get(i);
            Map<String, String> bookInfoMap = new HashMap();
            bookInfoMap.put("bookId", info.getBookId());
            bookInfoMap.put("bookName", info.getBookName());
            bookInfoMap.put("size", String.valueOf(info.getSize()));
            bookInfoMap.put("bindBookId", info.getBindBookId());
            bookInfoMap.put("bindBookName", info.getBindBookName());
            bookInfoMap.put("bindIntro", info.getBindIntro());
            bookInfoMap.put("norveZaBookId", info.getNorveZaBookId());
            bookInfoMap.put("classId", String.valueOf(info.getClassId()));
            bookInfoMap.put("status", String.valueOf(info.getStatus()));
            bookInfoMap.put("state", String.valueOf(info.getState()));
            bookInfoMap.put("failureInfo", info.getFailureInfo());
            bookInfoMap.put("coverType", String.valueOf(info.getCoverType()));
            bookInfoMap.put("coverUrl", info.getCoverUrl());
            bookInfoMap.put("description", info.getDescription());
            bookInfoMap.put("contentPart", info.getContentPart());
            bookInfoMap.put("tags", info.getTags());
            bookInfoMap.put("isOnline", String.valueOf(info.getIsOnLine()));

            bookInfoMap.put("cTime", String.valueOf(info.getcTime()));
            bookInfoMap.put("uTime", String.valueOf(info.getServerUTime()));

            if (!WriterBookDao.isLocalChanged(info)) {
                String bookId = info.getBookId();
                if (!TextUtils.isEmpty(bookId)) {
                    WriterBookDao.updateBookByBookId(bookId, bookInfoMap);
                } else {
                    WriterBookDao.updateBookByLocalId(info.getLocalId(), bookInfoMap);
                }
            }
        }
    }

    /**
     * serverTime is sent as rTime. The sign uses the APPEND_BOOK_KEY_TYPE sign type and covers
     * only user_id and timestamp, because rTime is added after it is computed.
     */
    public static ApiResponse requestWriterHistory(String serverTime) {
        String userId = AccountUtils.getUserId();
        String timeStamp = NetworkUtils.getTimestamp().toString();
        final String[] url = AccountStore.getInstance().getUrls("ognv", NorvezaUrls.getWriterHistoryUrl());
        RequestParams params = new RequestParams(false);
        params.setEncrypt(true);
        params.addParam("user_id", StringUtils.encodeParam(userId));
        params.addParam("timestamp", StringUtils.encodeParam(timeStamp));
        String sign = SignHelper.signWithType(params.getParams(), GeneralSignType.APPEND_BOOK_KEY_TYPE, 1);
        params.addParam("rTime", StringUtils.encodeParam(serverTime));
        SignHelper.encodeParams(params.getParams());
        params.addParam("sign", sign);

        Map<String, String> commonParamas = CommonParams.getCommonParams();
        commonParamas.remove("user_id");
        params.addParams(commonParamas);

        // A one-element array lets the callback swap in the parser's ApiResponse. The method
        // returns whatever response[0] holds once post returns, which is the original empty
        // response unless the callback has already run by then.
        final ApiResponse[] response = {new ApiResponse()};
        HttpClient.getInstance().post(url, params, new HttpCallback() {
            @Override
            public void onError(Throwable t) {
                LogUtils.d(TAG, "  === " + t.getMessage());
                response[0].setSuccess(false);
            }

            @Override
            public void onSuccess(int statusCode, byte[] data) {
                String resultStr = M9Util.m9Decode(data);
                LogUtils.d(TAG, statusCode + " *********" + "-原创二期 原创历史-" + "*********  " + resultStr);
                response[0] = historyHelper.parseBookList(resultStr);
                // success is forced to true after parsing, replacing whatever the parser set, so
                // only onError reports a failure.
                response[0].setSuccess(true);
            }
        });
        return response[0];
    }

    /**
     * Same request shape as requestWriterHistory but without rTime, and the body is parsed with
     * parseBookAndChapterList instead of parseBookList.
     */
    public static ApiResponse requestRecycleHistory() {
        String userId = AccountUtils.getUserId();
        String timeStamp = NetworkUtils.getTimestamp().toString();
        final String[] url = AccountStore.getInstance().getUrls("ognv", NorvezaUrls.getWriterRecycleUrl());
        RequestParams params = new RequestParams(false);
        params.setEncrypt(true);
        params.addParam("user_id", StringUtils.encodeParam(userId));
        params.addParam("timestamp", StringUtils.encodeParam(timeStamp));
        String sign = SignHelper.signWithType(params.getParams(), GeneralSignType.APPEND_BOOK_KEY_TYPE, 1);
        LogUtils.d(TAG, "sign----" + sign + "    ,timestamp" + timeStamp);
        SignHelper.encodeParams(params.getParams());
        params.addParam("sign", sign);

        Map<String, String> commonParamas = CommonParams.getCommonParams();
        commonParamas.remove("user_id");
        params.addParams(commonParamas);

        final ApiResponse[] response = {new ApiResponse()};
        HttpClient.getInstance().post(url, params, new HttpCallback() {
            @Override
            public void onError(Throwable t) {
                LogUtils.d(TAG, "  === " + t.getMessage());
                response[0].setSuccess(false);
            }

            @Override
            public void onSuccess(int statusCode, byte[] data) {
                String resultStr = M9Util.m9Decode(data);
                LogUtils.d(TAG, statusCode + " *********" + "-原创二期  回收站列表-" + "*********  " + resultStr);
                response[0] = historyHelper.parseBookAndChapterList(resultStr);
                response[0].setSuccess(true);
            }
        });
        return response[0];
    }

    /**
     * Builds one item for each chapter whose bookId matches a book in writeBookList. Names, bind
     * data, class and size come from the book; ids, times and status come from the chapter.
     * Returns null, not an empty list, when there are no books, and needs writeChapterList to be
     * non-null when there are. For example, books A and B with chapters on A, A and C give two
     * items, and the C chapter is dropped.
     */
    public List<WriterTrashItem> toHistoryList(ApiResponse response) {
        List<WriterTrashItem> trashItemList = null;
        bookList = (List<WriterBookInfoBean>) response.getData("writeBookList");
        if (bookList != null && !bookList.isEmpty()) {
            Map<String, WriterBookInfoBean> bookMap = buildBookMap(bookList);
            chapterList = (List<WriterChapterInfoBean>) response.getData("writeChapterList");

            trashItemList = new ArrayList<>();
            for (WriterChapterInfoBean infoBean : chapterList) {
                WriterTrashItem trashItem = new WriterTrashItem();
                String chapterBookId = infoBean.getBookId();
                WriterBookInfoBean bookInfoBean = bookMap.get(chapterBookId);
                if (bookInfoBean != null) {
                    trashItem.setBookId(chapterBookId);
                    trashItem.setChapterId(infoBean.getChapterId());
                    trashItem.setBookName(bookInfoBean.getBookName());
                    trashItem.setChapterName(infoBean.getChapterName());
                    trashItem.setBindIntro(bookInfoBean.getBindIntro());
                    trashItem.setBindBookName(bookInfoBean.getBindBookName());
                    trashItem.setuTime(infoBean.getUTime());
                    trashItem.setStatus(infoBean.getStatus());
                    trashItem.setClassId(bookInfoBean.getClassId());
                    trashItem.setServerTime(infoBean.getServerUTime());
                    trashItem.setSize(bookInfoBean.getSize());
                    trashItem.setBindBookId(bookInfoBean.getBindBookId());

                    trashItemList.add(trashItem);
                }
            }
        }
        return trashItemList;
    }

    /**
     * The map is keyed by server bookId; if two books share an id, the later one wins.
     */
    private Map<String, WriterBookInfoBean> buildBookMap(List<WriterBookInfoBean> bookList) {
        Map<String, WriterBookInfoBean> bookMap = new HashMap<>();
        for (WriterBookInfoBean bookInfo : bookList) {
            bookMap.put(bookInfo.getBookId(), bookInfo);
        }
        return bookMap;
    }

    /**
     * Books are written first because saveChapterInfos looks up the stored book by bookId to get
     * its local id and skips any chapter whose book row is not found.
     */
    public void saveHistory(List<WriterTrashItem> historyList) {
        saveBookInfos(historyList);
        saveChapterInfos(historyList);
    }

    /**
     * Writes one book update per item, so a book with three recycled chapters is updated three
     * times with the same values.
     */
    private void saveBookInfos(List<WriterTrashItem> historyList) {
        if (historyList == null || historyList.isEmpty()) {
            return;
        }
        for (WriterTrashItem bookInfo : historyList) {
            Map<String, String> bookInfoMap = new HashMap();
            bookInfoMap.put("bookId", bookInfo.getBookId());
            bookInfoMap.put("bookName", bookInfo.getBookName());
            bookInfoMap.put("size", String.valueOf(bookInfo.getSize()));
            bookInfoMap.put("bindBookId", bookInfo.getBindBookId());
            bookInfoMap.put("bindIntro", bookInfo.getBindIntro());
            bookInfoMap.put("bindBookName", bookInfo.getBindBookName());
            bookInfoMap.put("classId", String.valueOf(bookInfo.getClassId()));
            WriterBookDao.updateBookByBookId(bookInfo.getBookId(), bookInfoMap);
        }
    }

    /**
     * A chapter is written only when no stored copy exists or its modify flag is 0. The status is
     * always set to WriterConstants.STATE_RECYCLED and uTime takes the item's server time,
     * whatever the item's own status.
     */
    private void saveChapterInfos(List<WriterTrashItem> historyList) {
        if (historyList == null || historyList.isEmpty()) {
            return;
        }
        for (WriterTrashItem chapterInfo : historyList) {
            WriterChapterInfoBean bean = WriterBookDao.getChapterInfo(chapterInfo.getChapterId());
            if (bean == null || bean.getModifyFlag() == 0) {
                Map<String, String> chapterInfoMap = new HashMap();
                WriterBookInfo bookInfo = WriterBookDao.getBookInfoByBookId(chapterInfo.getBookId());
                if (bookInfo != null) {
                    chapterInfoMap.put("localBookId", String.valueOf(bookInfo.getId()));
                    chapterInfoMap.put("bookId", chapterInfo.getBookId());
                    chapterInfoMap.put("chapterId", chapterInfo.getChapterId());
                    chapterInfoMap.put("chapterName", chapterInfo.getChapterName());
                    chapterInfoMap.put("uTime", String.valueOf(chapterInfo.getServerTime()));
                    chapterInfoMap.put("status", String.valueOf(WriterConstants.STATE_RECYCLED));
                    WriterBookDao.updateChapter(chapterInfo.getChapterId(), chapterInfoMap);
                }
            }
        }
    }


    public interface WriterHistoryCallback {
        void onResult();
    }

}
