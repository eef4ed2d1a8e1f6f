package com.norveza.y4.chapter;

import android.content.Context;
import android.text.TextUtils;

import com.athena.android.sdk.DataObject;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.base.common.AppPaths;
import com.norveza.download.core.DownloadCore;
import com.norveza.download.utils.DownloadKeyUtils;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.engine.SdkPagingHelper;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储章节下载的文件格式
 */

public class ChapterFiles {

    /**
     * 检查章节文件是否已经存在，如果存在就直接用
     * @param bookId    所属的书ID
     * @param chapterId 本章的ID，也就是这章的章节号
     * @param type      文件类型，sepub还是tepub
     *
     * @return
     */
    public static String findExistingFile(String bookId, String chapterId, String type) {
        // Returns null when the file is absent; isChapterDownloaded tests the result with
        // TextUtils.isEmpty.
        String fullPath = buildChapterFilePath(bookId, chapterId, type);//文件路径

        File file = new File(fullPath);
        if (!file.exists())     // 如果文件不存在
            return null;
        return fullPath;
    }

    /**
     * 构建下载的章节或者tepub文件的保存路径
     * @param bookId    本章节所属的书ID
     * @param chapterId 本章的ID，也即是本章的章节号
     * @param type      文件类型，
     * @return
     */
    public static String buildChapterFilePath(String bookId, String chapterId, String type) {
        // 如果传入的type是sepub，那么文件名后缀是.sepub,
        // 如果传入的type是tepub，那么文件名后缀是.tepub
        String suffix = "";
        // type must not be null, since a switch on a null String throws NullPointerException. Any
        // code other than "1" or "2" leaves the suffix empty. Example: bookId "b", chapterId "3",
        // type "2" gives CHAPTER_CACHE_DIR + "/b/3/b_3_2.tepub".
        switch (type) {
            case ChapterFileConstants.TYPE_SEPUB_CODE:
                suffix = ChapterFileConstants.SUFFIX_SEPUB;
                break;
            case ChapterFileConstants.TYPE_TEPUB_CODE:
                suffix = ChapterFileConstants.SUFFIX_TEPUB;
                break;
        }

        //    根目录/bookId/chapterId/bookId_chapterId_type.suffix
        return AppPaths.CHAPTER_CACHE_DIR + "/" + bookId + "/" +
                chapterId + "/" + bookId + "_" + chapterId + "_" +
                type + suffix;

    }

    public static boolean isSepubFile(String fileName) {
        return !TextUtils.isEmpty(fileName) && fileName.endsWith(ChapterFileConstants.SUFFIX_SEPUB);
    }

    public static boolean isTepubFile(String fileName) {
        return !TextUtils.isEmpty(fileName) && fileName.endsWith(ChapterFileConstants.SUFFIX_TEPUB);
    }

    public static int getNextIndex(int chapterIndex) {
        return chapterIndex + 1;
    }

    /**
     * 构造保存的ec文件路径
     * @param bookId    所属的书ID
     * @param chapterId 本章的ID，也即是本章的章节号
     * @param index     序号
     * @return
     */
    public static String buildEcFilePath(String bookId, String chapterId, int index) {
        // Example: bookId "b", chapterId "3", index 0 gives "b_3_0.ec" inside the chapter
        // directory.
        String fileName = bookId + "_" + chapterId + "_" + index + ".ec";

        return buildChapterDir(bookId, chapterId) + fileName;
    }

    public static String buildChapterDir(String bookId, String chapterId) {
        // The result always ends with File.separator, so a file name can be appended directly.
        return AppPaths.CHAPTER_CACHE_DIR + bookId + File.separator + chapterId + File.separator;
    }

    /**
     * 按章节号填充章节信息
     * @param chapterInfo
     * @param chapterIndex
     */
    public static void fillChapterInfo(Y4ChapterInfo chapterInfo, int chapterIndex) {
        // 章节号
        chapterInfo.setChapterIndex(chapterIndex);
        // 章节ID
        chapterInfo.setCid(String.valueOf(chapterIndex));
        // Oid is one more than the index: index 0 gives cid "0" and oid 1.
        chapterInfo.setOid(chapterIndex + 1);
    }

    /**
     * The book file that DownloadCore saved for donwloadEpubBookSync: format "1" is the whole book
     * (download type 1), "2" the free part (type 0), both under the "free" download key. Null
     * when absent.
     */
    public static String getBookFilePath(String userId, String bookId, String type) {
        File file = DownloadCore.getFile(userId, bookId, "1".equals(type) ? 1 : 0,
                DownloadKeyUtils.buildDownloadKey(bookId, "free"));
        return file.exists() ? file.getPath() : null;
    }

    /** Where the downloaded file of an online chapter of a book is kept. */
    public static String getOnlineChapterPath(String userId, String bookId, int chapterIndex) {
        return buildChapterFilePath(bookId, String.valueOf(chapterIndex), ChapterFileConstants.TYPE_TEPUB_CODE);
    }

    public static boolean isOnlineChapterDownloaded(String userId, String bookId, int chapterIndex) {
        return new File(getOnlineChapterPath(userId, bookId, chapterIndex)).exists();
    }

    /** 0 free, 1 to be paid, from the engine's chapter flags. */
    public static int getPayMode(int opts, boolean encrypted) {
        return resolveDownloadState(opts, !encrypted);
    }

    /** Bit value 4 of the flags marks a chapter whose content is in the book's own file. */
    public static boolean hasLocalContent(int opts) {
        return !isFlagFourUnset(opts);
    }

    public static boolean isFlagTwoUnset(int flag) {
        // Tests bit value 2 only: flag 6 (binary 110) has it set, so this returns false.
        return (flag & 2) == 0;
    }

    public static boolean isFlagFourUnset(int flag) {
        return (flag & 4) == 0;
    }

    public static int resolveDownloadState(int flag, boolean isPurchased) {
        //flag的2位未置或已购买时返回0，否则返回1
        boolean isFree = isFlagTwoUnset(flag) || isPurchased;
        // Example: flag 2 and not purchased gives 1; flag 4 gives 0, because bit value 4 is not
        // looked at here.
        return isFree ? 0 : 1;
    }

    /**
     * 判断ec文件是否已经生成了,参数含义同上
     * @param bookID
     * @param cid
     * @param index
     * @return
     */
    public static boolean isEcFileExists(String bookID, String cid, int index) {
        String ecFilePath = buildEcFilePath(bookID, cid, index);
        File ecFile = new File(ecFilePath);
        return ecFile.exists();
    }

    /**
     * 判断章节是否已下载(tepub文件或ec文件存在)
     * @param bookId
     * @param chapterId
     * @param index
     * @return
     */
    public static boolean isChapterDownloaded(String bookId, String chapterId, int index) {
        // The tepub file is checked first and the ec file only when it is missing; sepub files are
        // not considered.
        return !TextUtils.isEmpty(findExistingFile(bookId, chapterId, ChapterFileConstants.TYPE_TEPUB_CODE))
                || isEcFileExists(bookId, chapterId, index);
    }

    /**
     * 加载书的目录信息
     * @param filePath 文件路径
     * @param bookId 书ID
     * @param charset 字符集
     * @return
     */

    public static List<Y4CatalogInfo> loadChapterList(String filePath, String bookId, String charset) {
        SdkPagingHelper.getInstance();
        // The handle from openBook is released by closeBook below on both the null and non-null
        // list paths.
        long toc = SdkPagingHelper.openBook(filePath, null);
        List<DataObject.AthTOC> list = SdkPagingHelper.getTocList(toc);

        // Stays null, not an empty list, when the SDK returns no TOC; entries that convert to null
        // are dropped.
        List<Y4CatalogInfo> catalogInfos = null;
        if (list != null) {
            catalogInfos = new ArrayList<Y4CatalogInfo>();
            for (DataObject.AthTOC oldChapter : list) {
                // Only whether charset is non-empty is passed on, not its value.
                Y4CatalogInfo catalogInfo = BookTypeUtils.toCatalogInfo(oldChapter, !TextUtils.isEmpty(charset));
                if (catalogInfo != null) {//直接用bookId初始化
                    catalogInfo.setBookID(bookId);
                    // displayType 1 maps to chapterState 0; any other value maps to 1.
                    catalogInfo.setChapterState(catalogInfo.getDisplayType() == 1 ? 0 : 1);
                    catalogInfos.add(catalogInfo);
                }
            }
        }
        SdkPagingHelper.closeBook(toc);
        return catalogInfos;
    }

    /** The stored bytes of an online chapter by its index, or null when it is not downloaded. */
    public static ChapterContentBean loadChapter(Context context, String bookId, int chapterIndex) {
        File file = new File(getOnlineChapterPath(null, bookId, chapterIndex));
        if (!file.exists()) {
            return null;
        }
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(file, "r");
            byte[] data = new byte[(int) in.length()];
            in.readFully(data);
            ChapterContentBean bean = new ChapterContentBean();
            bean.setChapterBytes(data);
            return bean;
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** Stores the bytes of an online chapter (cid is its index), where {@link #loadChapter} reads them. */
    public static void saveChapterBytes(String userId, String bookId, String cid, byte[] bytes) {
        File file = new File(buildChapterFilePath(bookId, cid, ChapterFileConstants.TYPE_TEPUB_CODE));
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
        } catch (IOException e) {
            file.delete();
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
