/*
 * Decides on a background task whether the stored catalog for a book and author can be returned.
 * The local list is handed back only when it exists, no refresh is forced and BookInfoProvider
 * reports no pending update. Every other path ends in onError with a message. The callback
 * therefore gets exactly one call per load, on the background thread.
 */
package com.norveza.model.download;

import com.norveza.base.common.MyTask;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.dao.impl.ShenMaCatalogDao;
import com.norveza.database.model.SMCatalogInfo;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.base.common.utils.NetworkUtils;

import java.util.List;

/**
 * 已废弃，神马目录管理
 */
@Deprecated
public class ShenMaCatalogManager {

    public static final String TAG = "ShenMaCatalogManager";

    /**
     * TYPE_FORCE_REFRESH treats the local catalog as absent even when rows exist.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_FORCE_REFRESH = 1;

    public interface CatalogCallback {
        void onCatalogLoaded(List<SMCatalogInfo> catalogList);
        void onError(String msg);
    }

    public static void loadCatalog(final String bookName, final String authorName, CatalogCallback callback) {
        loadCatalogWithType(bookName, authorName, callback, TYPE_NORMAL);
    }

    private static void loadCatalogWithType(final String bookName, final String authorName, final CatalogCallback callback, final int type){
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                LogUtils.info(TAG, "loadShenMaCatalog: " + NetworkUtils.getNetworkInfo());

                boolean needGetCatalog = false; //是否需要重新获取目录
                boolean hasShenMaCatalogToUpdate = false;

                List<SMCatalogInfo> localCatalog = ShenMaCatalogDao.getInstance().getAllCatalog(bookName, authorName);//本地目录
                LogUtils.info(TAG, "getShenMaCatalog: localCatalog="
                        + (localCatalog == null ? "null" : localCatalog.size()));
                // Example: 20 local rows and no pending update give onCatalogLoaded with those 20
                // rows. With force refresh, the update check is skipped and the result is
                // onError("获取目录失败").
                if(type == TYPE_FORCE_REFRESH || localCatalog == null || localCatalog.isEmpty()) {
                    //强制刷新或没有本地目录
                    needGetCatalog = true;
                } else {
                    //查询本地是否有更新数据
                    hasShenMaCatalogToUpdate = BookInfoProvider.getInstance()
                            .hasShenMaCatalogToUpdate(authorName, bookName);
                    if(!hasShenMaCatalogToUpdate) {
                        //有目录且目录没有更新，则返回目录
                        callback.onCatalogLoaded(localCatalog);
                        return;
                    }
                }

                // This is reached only when a refresh is needed. A pending update gives the
                // update-failure message; a missing or forced catalog gives the catalog-failure
                // message.
                if(hasShenMaCatalogToUpdate) {
                    LogUtils.info(TAG, "getShenMaCatalog: 目录有更新：更新增量目录");
                    callback.onError("获取更新数据失败");
                } else if(needGetCatalog) {
                    LogUtils.info(TAG, "getShenMaCatalog: 重新获取目录");
                    callback.onError("获取目录失败");
                }
            }
        });
    }

    /**
     * 返回目录
     */
    public static List<SMCatalogInfo> getAllCatalog(String bookName, String author) {
        // Reads ShenMaCatalogDao synchronously on the caller's thread, without the update check.
        return ShenMaCatalogDao.getInstance().getAllCatalog(bookName, author);
    }
}
