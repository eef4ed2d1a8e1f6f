/*
 * Builds a ChapterInfoBean for the chapter a reader is on from the stored catalog of a book. It
 * finds the chapter in the list, copies its fields and those of the chapters before and after it,
 * and reads its text from the offline file if one is recorded. When DebugUtils enables the local
 * catalog, a JSON file in the cache directory named by the book id replaces the list. The chapter
 * type string gives the outcome: "-2" no catalog, "-1" catalog but no text, "1" text loaded.
 */
package com.norveza.model.download;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveza.android.utils.CacheDirUtils;
import com.norveza.android.utils.FileUtils;
import com.norveza.account.manager.AccountUtils;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.core.bean.ChapterInfoBean;
import com.norveza.database.utils.CatalogUtils;
import com.norveza.database.utils.OfflineChapterReader;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.dao.impl.ShenMaCatalogDao;
import com.norveza.database.model.SMCatalogInfo;
import com.norveza.developer.DebugUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ShenMaChapterManager {
	private final String TAG = "ShenMaChapterManager";
    private static final int DEFAULT_LIMIT = 5;
    private static volatile ShenMaChapterManager instance;

    private ShenMaChapterManager(){
    }

    public static ShenMaChapterManager getInstance() {
        if (instance == null) {
            instance = new ShenMaChapterManager();
        }
        return instance;
    }

    /**
     * Returns null when the book or author name is empty. Otherwise it returns a bean with book id
     * and user id set, even when no catalog is found. cid, oid and contentKey go to
     * CatalogUtils.findChapterPosition to locate the chapter.
     */
    public ChapterInfoBean getCurChapterInfo(String bookName, final String authorName, final String cid, int oid,String contentKey){
        //查询当前章节及前后章节信息
        LogUtils.info(TAG, "getCurChapterInfo: bookName=" + bookName + ",authorName=" + authorName
                + ",chapterId=" + cid + ",itemIndex=" + oid + ",contentKey=" + contentKey);

        if(TextUtils.isEmpty(bookName) || TextUtils.isEmpty(authorName)) {
            return null;
        }

        String uid = AccountUtils.getUserId();
        ChapterInfoBean chapterInfoBean = new ChapterInfoBean();
        String bookId = CatalogUtils.buildBookId(bookName,authorName);
        chapterInfoBean.setBookId(bookId);
        chapterInfoBean.setUid(uid);

        //从数据库获取目录和章节信息
        int curPosition = -1;
        // When offline, the pending-update check only feeds the log and does not change which
        // catalog is used.
        if (!NetworkUtils.isNetworkConnected()) {
            //离线状态看是否有更新目录
            boolean needUpdate = BookInfoProvider.getInstance().hasShenMaCatalogToUpdate(authorName, bookName);
            LogUtils.info(TAG, "local catalog need update:" + needUpdate);
        }

        List<SMCatalogInfo> smCatalogInfos = ShenMaCatalogManager.getAllCatalog(bookName, authorName);

        if(DebugUtils.isLocalCatalogEnabled()) {
            Gson gson = new Gson();
            File cacheDir = CacheDirUtils.getCacheDir();
            File file = new File(cacheDir, chapterInfoBean.getBookId());

            List<SMCatalogInfo> bcList = null;
            // A read or parse failure is printed and ignored, which leaves the database catalog in
            // use.
            try {
                byte[] data = FileUtils.toByteArray(file.getAbsolutePath());
                String json = new String(data, Charset.forName("UTF-8"));
                bcList = gson.fromJson(json, new TypeToken<ArrayList<SMCatalogInfo>>(){}.getType());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // A non-empty file list replaces the list contents in place with clear then addAll. A
            // new list is created if the database returned null.
            if(bcList != null && !bcList.isEmpty()) {
                if(smCatalogInfos == null) {
                    smCatalogInfos = new ArrayList<>();
                }
                smCatalogInfos.clear();

                smCatalogInfos.addAll(bcList);
            }
        }

        LogUtils.info(TAG, "local catalog size: " + (smCatalogInfos == null ? "null" : smCatalogInfos.size()));

        if (smCatalogInfos != null && smCatalogInfos.size() >= 1) {
            curPosition = CatalogUtils.findChapterPosition(smCatalogInfos, cid, oid, contentKey);
            // An unmatched chapter, with a negative position, falls back to the first entry.
            // Example: 5 entries and -1 give position 0, so no previous chapter is set and the
            // next chapter comes from index 1.
            curPosition = curPosition < 0 ? 0 : curPosition;
            LogUtils.info(TAG, "ready prechapter and next chapter info: curPosition= "+curPosition);
            chapterInfoBean.setCurChapterCid(smCatalogInfos.get(curPosition).getChapterId());
            chapterInfoBean.setCurChapterName(smCatalogInfos.get(curPosition).getChapterName());
            chapterInfoBean.setCurChapterOid(smCatalogInfos.get(curPosition).getItemIndex()); //章节序号
            chapterInfoBean.setCurChapterContentKey(smCatalogInfos.get(curPosition).getContentKey());
            // Offline state is 1 when the entry records an offline file path and 0 otherwise.
            chapterInfoBean.setOfflineState(TextUtils.isEmpty(smCatalogInfos.get(curPosition).getOfflineFilePath()) ? 0 : 1);
            chapterInfoBean.setCurValidSourceUrl(smCatalogInfos.get(curPosition).getValidUrl());
            LogUtils.info("youyang","-------------------1 "+chapterInfoBean.getCurChapterContentKey());
            //不是第一章
            if (curPosition > 0) {
                chapterInfoBean.setPreChapterCid(smCatalogInfos.get(curPosition - 1).getChapterId());
                chapterInfoBean.setPreChapterContentKey(smCatalogInfos.get(curPosition - 1).getContentKey());
                chapterInfoBean.setPreChapterName(smCatalogInfos.get(curPosition - 1).getChapterName());
                chapterInfoBean.setPreChapterOid(smCatalogInfos.get(curPosition - 1).getItemIndex());
                chapterInfoBean.setPreValidSourceUrl(smCatalogInfos.get(curPosition - 1).getValidUrl());
                LogUtils.info("youyang","-------------------2 "+chapterInfoBean.getPreChapterContentKey());
            }
            //不是最后一章
            if (curPosition < smCatalogInfos.size() - 1) {
                chapterInfoBean.setNextChapterCid(smCatalogInfos.get(curPosition + 1).getChapterId());
                chapterInfoBean.setNextChapterContentKey(smCatalogInfos.get(curPosition + 1).getContentKey());
                chapterInfoBean.setNextChapterName(smCatalogInfos.get(curPosition + 1).getChapterName());
                chapterInfoBean.setNextChapterOid(smCatalogInfos.get(curPosition + 1).getItemIndex());
                chapterInfoBean.setNextValidSourceUrl(smCatalogInfos.get(curPosition + 1).getValidUrl());
                LogUtils.info("youyang","-------------------3 "+chapterInfoBean.getNextChapterContentKey());
            }

            LogUtils.info("youyang","3  DownLoadBookManager.setHasShenMaCatalog(true)");

            String content = null;
            // The text is the slice between indexStart and indexEnd of the offline file. With no
            // path, content stays null and the type becomes "-1".
            if (!TextUtils.isEmpty(smCatalogInfos.get(curPosition).getOfflineFilePath())) {
                content = OfflineChapterReader.readChapter(smCatalogInfos.get(curPosition).getOfflineFilePath(),
                        smCatalogInfos.get(curPosition).getIndexStart(), smCatalogInfos.get(curPosition).getIndexEnd());
            }
            chapterInfoBean.setChapterContent(content);
            if(TextUtils.isEmpty(content)) {
                chapterInfoBean.setCurChapterType("-1");
            } else {
                chapterInfoBean.setCurChapterType("1");
                // Only a chapter whose text was loaded loses its new-chapter mark. The database
                // update runs in the background, so this method does not wait for it.
                if(smCatalogInfos.get(curPosition).isNewChpter()) {
                    removeNewChapterMark(bookName, authorName, smCatalogInfos.get(curPosition).getItemIndex());
                }
            }
        } else {
            chapterInfoBean.setCurChapterType("-2");
        }

        return chapterInfoBean;

    }

    /**
     * Clears the mark for the entry with this item index through ShenMaCatalogDao on a background
     * task.
     */
    private void removeNewChapterMark(final String bookName, final String authorName, final int oid) {
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                ShenMaCatalogDao.getInstance().removeNewChpterMark(bookName, authorName, oid);
            }
        });
    }

}
