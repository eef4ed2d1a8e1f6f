/*
 * Declares the operations on stored book information: reading one book or a user's lists, saving
 * and deleting, the auto-buy state alongside a separate UI state, and flags that mark a book's
 * catalogue for refreshing. Results come either as the BookInfo table row or as BookInfoBean.
 */
package com.norveza.database.dao.impl;

import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.model.BookInfo;
import com.norveza.model.bean.BookDetailBean;
import com.norveza.model.bean.gson.BookDiscountAndPrivilegeData;
import com.norveza.model.bean.gson.CheckBookUpdateInfo;

import java.util.List;

/**
 * The book info store: books, their auto-buy state and their catalogs' update flags.
 */
public interface IBookInfoData {

    /**
     * The source comes first here but last in getBookInfoBean and delBookInfo, so String arguments
     * are easy to swap unnoticed.
     */
    BookInfo getBookInfo(String bookSource, String bookId, String userId);

    BookInfoBean getBookInfoBean(String userId, String bookId, String bookSource);

    BookInfoBean getNorvezaBookInfo(String bookId, String userId);

    List<BookInfoBean> getNorvezaBookInfoList(String userId);

    BookInfoBean getShenMaBookInfoBean(String userId, String bookId);

    List<BookInfoBean> getBrowsingHistorys(String userId);

    List<BookInfoBean> getBookInfoOfNorvezaBookMark(String userId, List<String> bookIds);

    int saveOrUpdateBookInfo(BookInfoBean bookInfo);

    boolean clearEpubKey(String userId, String bookId);

    void delBookInfo(String userId, String bookId, String bookSource);

    /**
     * The boolean picks between the two auto-buy states, and the BookInfo form below returns rows
     * instead of beans.
     */
    List<BookInfoBean> getAllAutoBuyBook(String userId, boolean uiState);

    List<BookInfo> getAllAutoBuyBookInfo(String userId, boolean uiState);

    void updateNorvezaDelCatalogFlag(String userId, String bookId);

    void updateAutoBuyBookState(String userId, String bookId, String bookSource, int autoBuyState);

    void updateAutoBuyUIBookState(String userId, String bookId, String bookSource, int autoBuyState);

    void updateAutoBuyBookAllState(String userId, String bookId, String bookSource, int state, int lastValue);

    void updateAutoBuyBookListAllState(List<String> bookIdList, String userId, int state, int lastValue);

    List<BookInfoBean> getNorvezaBookInfoList();

    List<BookInfoBean> getMiguUselessBookInfoList(String userId);

    /**
     * An overload of updateAutoBuyBookState: the earlier form takes a source and an autoBuyState,
     * this one a state and lastValue with no source.
     */
    void updateAutoBuyBookState(String userId, String bookId, int state, int lastValue);

    int updateDownCount(String userId, String bookId, int type);

    /**
     * One form takes update-check results for many books, the other marks a single book.
     */
    void callBookCatalogNeedUpdate(String userId, List<CheckBookUpdateInfo> bookUpdateInfos);

    void callBookCatalogNeedUpdate(String userId, String bookId);

    void callCatalogNeedUpdateForDiscount(String userId, List<BookDiscountAndPrivilegeData> bookDiscountDatas, List<BookInfoBean> bookInfoBeans);

    boolean hasShenMaCatalogToUpdate(String userId, String bookId);

    int setUpdateShenMaCatalog(String userId, String bookId, boolean state);

    void saveBookInfo(BookDetailBean bookDetailBean);
}
