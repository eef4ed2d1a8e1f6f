/*
 * Keeps the downloadable font list in one ORMLite table. saveData replaces the whole table inside
 * a transaction, carrying state 5 over to any incoming font whose id had that state before.
 * updateFontInfoData sets the state of rows by URL. getMaxFontUpdateTime reads the newest
 * updateTime, and resetFontUpdateTime zeroes it on every row, so that read returns 0 until rows
 * with later times are saved. Query errors are printed, and the getters then return null, -1 or 0.
 */
package com.norveza.database.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.database.dao.BaseDao;
import com.norveza.service.down.bean.FontInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class FontInfoDownloadDao extends BaseDao {

    private RuntimeExceptionDao<FontInfo, Integer> mDao;

    private static FontInfoDownloadDao mInstance = null;

    /**
     * Unlike CollectionInfoDao, no exception is caught here, so a failure opening the DAO
     * propagates out of getInstance and mInstance stays null.
     */
    private FontInfoDownloadDao(Context context) {
        NorvezaDatabaseHelper databaseHelper = NorvezaDatabaseHelper.getHelper(context);
        mDao = databaseHelper.getRuntimeExceptionDao(FontInfo.class);
    }

    synchronized public static FontInfoDownloadDao getInstance() {
        if (mInstance == null) {
            mInstance = new FontInfoDownloadDao(NorvezaApplication.getContext());
        }
        return mInstance;
    }

    /**
     * 获取字体信息列表
     */
    public List<FontInfo> getFontInfoList() {
        // Returns every row, or null if the query throws.
        List<FontInfo> list = null;
        QueryBuilder<FontInfo, Integer> queryBuilder = mDao.queryBuilder();
        try {
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 保存或更新数据
     */
    public void saveData(final List<FontInfo> fontInfoList) {
        if (fontInfoList != null && !fontInfoList.isEmpty()) {
            try {
                Callable<Void> callable = new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        int createNum = 0;
                        //取出数据库目前已下载成功的字体列表
                        QueryBuilder<FontInfo, Integer> queryBuilder = mDao.queryBuilder();
                        // Rows with state 5 are read before the delete below removes them, and
                        // their font ids are kept in the map.
                        List<FontInfo> oLdlist = new ArrayList<>();
                        try {
                            Where<FontInfo, Integer> where = queryBuilder.where();
                            where.eq("downLoadState", 5);
                            oLdlist = queryBuilder.query();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        //将数据库列表转成map,key=fontId,value=FontInfo
                        Map<String, FontInfo> map = null;
                        if (oLdlist != null && !oLdlist.isEmpty()) {
                            map = new HashMap<>();
                            for (FontInfo fontInfo : oLdlist) {
                                map.put(fontInfo.getFontId(), fontInfo);
                            }
                        }
                        if (oLdlist != null) {
                            oLdlist.clear();
                        }
                        DeleteBuilder<FontInfo, Integer> deleteBuilder = mDao.deleteBuilder();
                        // Deletes every row in the table, not only those being replaced, so fonts
                        // absent from fontInfoList are gone afterwards.
                        int delNum = deleteBuilder.delete();
                        //判断map是否为空，不为空表示之前有下载过字体
                        boolean bl = map != null && !map.isEmpty();
                        for (FontInfo fontInfo : fontInfoList) {
                            if (bl && fontInfo != null) {
                                // Example: the table holds font a with state 5 and font b with
                                // state 0, and the list brings a, b and c; after this loop, a is
                                // stored with 5 while b and c keep the state they arrived with.
                                if (map.containsKey(fontInfo.getFontId())) {
                                    fontInfo.setDownLoadState(5);
                                }
                            }
                            // create returns the number of rows inserted, which is summed into
                            // createNum for the log below.
                            createNum += mDao.create(fontInfo);
                        }
                        LogUtils.error("FontInfoDownDao", "delNum = " + delNum + ", createNum = " + createNum);
                        return null;
                    }
                };
                openTransactionManager(NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext()), callable);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 修改字体信息(downState)
     *
     * @param fontUrl 地址
     * @param state   状态
     */
    public int updateFontInfoData(String fontUrl, int state) {
        // Every row with this URL is updated. The return value is the row count, which is 0 when
        // nothing matches, or -1 on SQLException.
        int success = -1;
        UpdateBuilder<FontInfo, Integer> updateBuilder = mDao.updateBuilder();
        try {
            Where<FontInfo, Integer> where = updateBuilder.where();
            where.eq("fontUrl", fontUrl);
            updateBuilder.updateColumnValue("downLoadState", state);
            success = updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return success;
    }

    public long getMaxFontUpdateTime() {
        QueryBuilder<FontInfo, Integer> queryBuilder = mDao.queryBuilder();
        try {
            // Sorting by updateTime descending and taking one row yields the maximum; an empty
            // table or a query error returns 0.
            queryBuilder.orderBy("updateTime", false);
            queryBuilder.limit(1L);
            List<FontInfo> result = queryBuilder.query();
            if (result != null && !result.isEmpty()) {
                return result.get(0).getUpdateTime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void resetFontUpdateTime() {
        UpdateBuilder<FontInfo, Integer> updateBuilder = mDao.updateBuilder();
        try {
            // With no WHERE clause, every row gets updateTime 0.
            updateBuilder.updateColumnValue("updateTime", 0);
            int updateCount = updateBuilder.update();
            LogUtils.d("FontInfoDownloadDao", "upgrade resetFontUpdateTime updateCount=" + updateCount);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
