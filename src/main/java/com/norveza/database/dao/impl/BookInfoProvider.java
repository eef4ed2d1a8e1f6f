/*
 * Combines an in-memory book cache with the database DAO behind the IBookInfoData interface, so
 * callers go through one singleton for book records. Single-record reads check the cache first and
 * fall back to the DAO on a miss. Three of them then put the loaded record into the cache, while
 * the ShenMa and bookmark-batch reads do not. Most writes change the cache before the DAO. List
 * queries and the ShenMa catalog flags go straight to the DAO. clearCache empties only the cache,
 * so later reads reload from the database.
 */
package com.norveza.database.dao.impl;

import android.text.TextUtils;

import com.norveza.android.utils.CommonUtils;
import com.norveza.cache.BookInfoCache;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.model.BookInfo;
import com.norveza.model.bean.BookDetailBean;
import com.norveza.model.bean.gson.BookDiscountAndPrivilegeData;
import com.norveza.model.bean.gson.CheckBookUpdateInfo;

import java.util.List;

public class BookInfoProvider implements IBookInfoData {
    private static BookInfoDao mDBInstance; //数据库最终保存数据的容器
    private static BookInfoCache mCacheInstance;
    /**
     * Created lazily by getInstance; the constructor also sets the two static collaborators, so
     * they are non-null only after the first getInstance call.
     */
    private static BookInfoProvider mInstance;
    public static final String TAG = CommonUtils.getTag(BookInfoProvider.class.getSimpleName());

    private BookInfoProvider() {
        mDBInstance = BookInfoDao.getInstance();
        mCacheInstance = BookInfoCache.getInstance();
    }

    /**
     * Synchronized so that concurrent first calls create one instance and run the constructor
     * once.
     */
    public synchronized static BookInfoProvider getInstance() {
        if (mInstance == null) {
            mInstance = new BookInfoProvider();
        }
        return mInstance;
    }

    @Override
    public BookInfo getBookInfo(String bookSource, String bookId, String userId) {
        BookInfo bookInfo = mCacheInstance.getBookInfo(userId, bookId, bookSource);
        if (bookInfo == null) {
            bookInfo = mDBInstance.getBookInfo(userId, bookId, bookSource);
            mCacheInstance.cache(bookInfo);
        }
        return bookInfo;
    }

    @Override
    public BookInfoBean getBookInfoBean(String userId, String bookId, String bookSource){
        BookInfoBean bookInfoBean = mCacheInstance.getBookInfoBean(userId, bookId, bookSource);
        if (bookInfoBean == null) {
            bookInfoBean = mDBInstance.getBookInfoBean(userId, bookId, bookSource);
            mCacheInstance.cache(bookInfoBean);
        }
        return bookInfoBean;
    }
    
    /**
     * 获取数书书籍
     */
    @Override
    public BookInfoBean getNorvezaBookInfo(String bookId, String userId) {
        // Arguments arrive as book id then user id and are swapped here, since the cache and DAO
        // take the user id first.
        BookInfoBean bookInfo = mCacheInstance.getNorvezaBookInfo(userId, bookId);
        if (bookInfo == null) {
            bookInfo = mDBInstance.getNorvezaBookInfo(userId, bookId);
            mCacheInstance.cache(bookInfo);
        }
        return bookInfo;
    }

    /**
     * 获取用户所有的书架书籍
     */
    @Override
    public List<BookInfoBean> getNorvezaBookInfoList(String userId) {
        // Whole-shelf lists are read from the DAO only, so they do not see changes that
        // setCacheUIAutoBuyState made to cached records alone.
        return mDBInstance.getNorvezaBookInfoList(userId);
    }

    @Override
    public BookInfoBean getShenMaBookInfoBean(String userId, String bookId){
        // Unlike getBookInfoBean, a database hit here is not written back to the cache, so
        // repeated misses keep querying the DAO.
        BookInfoBean allBookInfoBean = mCacheInstance.getShenMaBookInfoBean(userId, bookId);
        if (allBookInfoBean == null) {
            allBookInfoBean = mDBInstance.getShenMaBookInfoBean(userId, bookId);
        }
        return allBookInfoBean;
    }

    @Override
    public List<BookInfoBean> getBrowsingHistorys(String userId) {
        return mDBInstance.getBrowsingHistorys(userId);
    }
    
    /**
     * 批量从书架获取书籍
     */
    @Override
    public List<BookInfoBean> getBookInfoOfNorvezaBookMark(String userId, List<String> bookIds) {
        // Only null from the cache counts as a miss and triggers the DAO batch query; an empty
        // list is returned as is, and the DAO result is not cached.
        List<BookInfoBean> bookInfoList = mCacheInstance.getBookInfoOfNorvezaBookMark(userId, bookIds);
        if (bookInfoList == null) {
            bookInfoList = mDBInstance.getBookInfoOfNorvezaBookMark(userId, bookIds);
        }
        return bookInfoList;
    }
    
    @Override
    public int saveOrUpdateBookInfo(BookInfoBean bookInfo) {
        // The cache is changed first, whatever the DAO later returns; the int the caller sees
        // comes only from the database write.
        mCacheInstance.saveOrUpdateBookInfo(bookInfo);
        return mDBInstance.saveOrUpdateBookInfo(bookInfo);
    }

    /**
     * 清除epubKey
     */
    @Override
    public boolean clearEpubKey(String userId, String bookId) {
        mCacheInstance.clearEpubKey(userId, bookId);
        return mDBInstance.clearEpubKey(userId, bookId);
    }

    @Override
    public void delBookInfo(String userId, String bookId, String bookSource) {
        // Both stores must be cleared, since getBookInfo would otherwise still find the record in
        // whichever one kept it.
        mCacheInstance.delBookInfo(userId, bookId, bookSource);
        mDBInstance.delBookInfo(userId, bookId, bookSource);
    }

    /**
     * 获取设置了自动购买标签的书籍列表
     */
    @Override
    public List<BookInfoBean> getAllAutoBuyBook(String userId, boolean uiState) {
        return mDBInstance.getAllAutoBuyBook(userId, uiState);
    }

    /**
     * 获取设置了自动购买标签的书籍信息列表
     */
    @Override
    public List<BookInfo> getAllAutoBuyBookInfo(String userId, boolean uiState) {
        return mDBInstance.getAllAutoBuyBookInfo(userId, uiState);
    }
    
    /**
     * 更新是否需要删除缓存目录
     *
     * @param bookId 书籍id
     */
    @Override
    public void updateNorvezaDelCatalogFlag(String userId, String bookId) {
        mCacheInstance.updateNorvezaDelCatalogFlag(userId, bookId);
        mDBInstance.updateNorvezaDelCatalogFlag(userId, bookId);
    }

    @Override
    public void updateAutoBuyBookState(String userId, String bookId, String bookSource, int autoBuyState) {
        // The auto-buy updates here and below pass the same arguments to the cache and then to the
        // DAO, so both stores receive each change.
        mCacheInstance.updateAutoBuyBookState(userId, bookId, bookSource, autoBuyState);
        mDBInstance.updateAutoBuyBookState(userId, bookId, bookSource, autoBuyState);
    }

    @Override
    public void updateAutoBuyUIBookState(String userId, String bookId, String bookSource, int autoBuyState) {
        mCacheInstance.updateAutoBuyUIBookState(userId, bookId, bookSource, autoBuyState);
        mDBInstance.updateAutoBuyUIBookState(userId, bookId, bookSource, autoBuyState);
    }

    /**
     * 更新数据库中的书籍集合的状态和最后值得
     *
     * @param bookId
     * @param state
     * @param lastValue
     */
    @Override
    public void updateAutoBuyBookAllState(String userId, String bookId, String bookSource, int state, int lastValue) {
        mCacheInstance.updateAutoBuyBookAllState(userId, bookId, bookSource, state, lastValue);
        mDBInstance.updateAutoBuyBookAllState(userId, bookId, bookSource, state, lastValue);
    }

    /**
     * 更新多本书籍是否随着详情页自动购买按钮状态进行自动购买
     *
     * @param bookIdList
     * @param state
     * @param lastValue
     */
    @Override
    public void updateAutoBuyBookListAllState(List<String> bookIdList, String userId, int state, int lastValue) {
        mCacheInstance.updateAutoBuyBookListAllState(bookIdList, userId, state, lastValue);
        mDBInstance.updateAutoBuyBookListAllState(bookIdList, userId, state, lastValue);
    }

    /**
     * 获取所有的数书书籍信息
     */
    @Override
    public List<BookInfoBean> getNorvezaBookInfoList() {
        return mDBInstance.getNorvezaBookInfoList();
    }

    /**
     * 获取所有的无用的咪咕书籍信息
     */
    @Override
    public List<BookInfoBean> getMiguUselessBookInfoList(String userId) {
        return mDBInstance.getMiguUselessBookInfoList(userId);
    }

    /**
     * 更新数据库中的书籍集合的状态
     *
     * @param bookId
     * @param state
     * @param lastValue
     */
    @Override
    public void updateAutoBuyBookState(String userId, String bookId, int state, int lastValue) {
        mCacheInstance.updateAutoBuyBookState(userId, bookId, state, lastValue);
        mDBInstance.updateAutoBuyBookState(userId, bookId, state, lastValue);
    }

    @Override
    public int updateDownCount(String userId, String bookId, int type) {
        // The cache is adjusted with the same type, but only the DAO's return value reaches the
        // caller.
        mCacheInstance.updateDownCount(userId, bookId, type);
        return mDBInstance.updateDownCount(userId, bookId, type);
    }

    /**
     * 书架刷新:更新目录信息
     *
     * @param bookUpdateInfos
     */
    @Override
    public void callBookCatalogNeedUpdate(String userId, List<CheckBookUpdateInfo> bookUpdateInfos) {
        mCacheInstance.callBookCatalogNeedUpdate(userId, bookUpdateInfos);
        mDBInstance.callBookCatalogNeedUpdate(userId, bookUpdateInfos);
    }

    /**
     * 书架刷新:更新目录信息
     *
     * @param bookId
     */
    @Override
    public void callBookCatalogNeedUpdate(String userId, String bookId) {
        mCacheInstance.callBookCatalogNeedUpdate(userId, bookId);
        mDBInstance.callBookCatalogNeedUpdate(userId, bookId);
    }

    @Override
    public void callCatalogNeedUpdateForDiscount(String userId, List<BookDiscountAndPrivilegeData> bookDiscountDatas,
                                                 List<BookInfoBean> bookInfoBeans) {
        mCacheInstance.callCatalogNeedUpdateForDiscount(userId, bookDiscountDatas, bookInfoBeans);
        mDBInstance.callCatalogNeedUpdateForDiscount(userId, bookDiscountDatas, bookInfoBeans);
    }

    @Override
    public boolean hasShenMaCatalogToUpdate(String userId, String bookId) {
        // The ShenMa catalog flag is read and written only in the database; this provider never
        // touches the cache for it.
        return mDBInstance.hasShenMaCatalogToUpdate(userId, bookId);
    }

    @Override
    public int setUpdateShenMaCatalog(String userId, String bookId, boolean state) {
        return mDBInstance.setUpdateShenMaCatalog(userId, bookId, state);
    }
    
    @Override
    public void saveBookInfo(BookDetailBean bookDetailBean) {
        mCacheInstance.saveBookInfo(bookDetailBean);
        mDBInstance.saveBookInfo(bookDetailBean);
    }
    
    /**
     * 删除缓存
     */
    public void clearCache(){
        // Only in-memory copies are dropped; the database keeps every record, and the read-through
        // getters refill the cache on demand.
        mCacheInstance.clearCache();
    }

    public int updateLastBuyTime(String userId, String bookId, long lastBuyTime) {
        // Returns -1 when the book or user id is empty, and nothing is written then; otherwise the
        // cache is updated first and the DAO's result is returned.
        int result = -1;
        if(!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(userId)) {
            mCacheInstance.updateLastBuyTime(userId, bookId, lastBuyTime);
            result = mDBInstance.updateLastBuyTime(userId, bookId, lastBuyTime);
        }
        return result;
    }

    /**
     * 仅仅更新缓存
     * @param bookId
     * @param bookSource
     * @param isChecked
     */
    public void setCacheUIAutoBuyState(String userId, String bookId, String bookSource , boolean isChecked) {
        // Writes only the cache. A record missing from memory is loaded from the DAO, its checkbox
        // state is set to 1 for checked or 0 for unchecked, and then it is cached, so the database
        // row keeps its old value. When neither store has the record, nothing happens.
        BookInfo bookInfo = mCacheInstance.getBookInfo(userId, bookId, bookSource);
        if(bookInfo == null){
            bookInfo = mDBInstance.getBookInfo(userId, bookId, bookSource);
        }
        if(bookInfo != null){
            bookInfo.setBuyCheckboxSelectState(isChecked ? 1 : 0);
            mCacheInstance.cache(bookInfo);
        }
    }

    public void resetUpdateTime(String userId, String bookId, String bookSource) {
        // The order is reversed here: the database is reset before the cache.
        mDBInstance.resetUpdateTime(userId, bookId, bookSource);
        mCacheInstance.resetUpdateTime(userId, bookId, bookSource);
    }
}
