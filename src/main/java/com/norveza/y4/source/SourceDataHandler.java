package com.norveza.y4.source;

import android.content.Context;

import com.norveza.core.bean.BookCatalogBean;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.core.bean.ChapterInfoBean;
import com.norveza.y4.listener.ReadDataListener;
import com.norveza.y4.model.domain.Y4BookInfo;

import java.util.List;

/**
 * 统一的文件的操作处理
 */
public interface SourceDataHandler {

    /**
     * 该数据来源，是否支持目录
     */
    boolean isCatalogSupported();

    /**
     * 获取书章信息
     */
    ChapterContentBean loadChapter(Context context, String bookId, int curPageIndex, String cache, String sourepath, boolean isEpubBook);

    /**
     * 获取书章信息，备用方式
     */
    ChapterContentBean loadChapterFallback(Context context, String bookId, int curPageIndex, String contentChapterPrice, String cache);

    /**
     * 对后面的章实行预加载
     */
    void prefetchChapters(List<BookCatalogBean> catalogBeanCacheList, int startIndex);

    /**
     * 主要是加载多章
     */
    void onChaptersLoaded(List<BookCatalogBean> catalogBeanCacheList, int chapterIndex);

    /**
     * 判断章节的缓存是否存在
     */
    boolean hasChapterContent(String y4BookInfo, String userId, String sourceId, int chapterIndex);

    /**
     * 检查该章是否存在
     */
    ChapterContentBean checkChapterContent(String y4BookInfo, String userId, String sourceId, BookCatalogBean catalog);

    /**
     * 保存章节的bytes
     */
    void saveChapterBytes(String y4BookInfo, String userId, String fileName, String type, ChapterContentBean bookChapterBean);

    /**
     * 获取所缓存的路径
     */
    String getChapterFilePath(String y4BookInfo, String userId, String fileName);

    /**
     * 请求缓存时候的回调
     */
    void onChapterSaved(String sourceId, String userId, String cid, String path, String chapterPrice);

    /**
     * 根据前端显示的章里面，获取目录的信息
     */
    BookCatalogBean getBookCatalogByChapterIndex(String userId, String bookId, String sourceId, int chapterIndex);

    /**
     * 通过章节id查找目录的表
     */
    BookCatalogBean getBookCatalogByCid(String userId, String bookId, String sourceId, String cid);

    /**
     * 获取目录的列表
     */
    List<BookCatalogBean> getBookCatalogListFromChapterIndex(String userId, String bookId, String sourceId, int chapterIndex, int orderType);

    /**
     * 添加已进入章节的触发
     */
    void onChapterChanged(String typeId, String cid, String epub, String onlineChapterPrice);

    /**
     * 检查当前的文件是否已缓存
     */
    boolean isChapterCached(String userId, String bookId, String sourceId, String cid);

    /**
     * 查看该书的章总信息
     */
    ChapterInfoBean getChapterInfo(String y4BookInfo, String userId, String sourceId);

    /**
     * 获取目录信息
     */
    void getCatalogList(Y4BookInfo y4BookInfo, ReadDataListener.CatalogListener catalogListener, ReadDataListener.ProgressListener progressListener, ReadDataListener.DownStateListener downStateListener);

    /**
     * 删除目录
     */
    void deleteCatalog(String userId, String bookId, String sourceId);

    /**
     * 更新目录为购买状态
     */
    void updateCatalogToPaid(String y4BookInfo, String sourceId, String userId);

    /**
     * 获取在线url
     */
    String getChapterUrl(String cid, String epub, String onlineChapterPrice);

    /**
     * 是否是已经购买章节
     */
    boolean isChapterBought(String y4BookInfo, String userId, String epub);

    /**
     * 检查章节是否已经缓存完毕
     */
    boolean isChapterDownloaded(BookCatalogBean catalogBean);

    /**
     * 检查章节是否正在下载
     */
    boolean isChapterDownloading(BookCatalogBean catalogBean);

    /**
     * 注销下载监听器
     */
    void unregisterDownListener();

    /**
     * 销毁时释放监听
     */
    void onDestroy();
}
