package com.norveza.y4.audio;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.app.AppContext;
import com.norveza.android.utils.ConvertUtils;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.model.bean.BookCatalogInfo;
import com.norveza.model.download.CatalogManager;
import com.norveza.y4.audio.bean.AudioBagInfo;

import com.norveza.y4.download.bean.ChapterDownloadTask;
import com.norveza.y4.download.manager.ReadDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The audio bags of audio books on the device: one file a chapter, in a folder named after the book.
 */
public class AudioBagManager {

    public static String getChapterFilePath(String userId, String bookId, String chapterId) {
        File dir = new File(AppContext.getContext().getFilesDir(), "audio/" + userId + "/" + bookId);
        return new File(dir, chapterId + ".bag").getAbsolutePath();
    }

    public static boolean hasLocalBag(String userId, String bookId, String chapterId) {
        return new File(getChapterFilePath(userId, bookId, chapterId)).exists();
    }

    /** A stored bag is usable when it holds data. */
    public static boolean isChapterValid(String bookId, String userId, String chapterId) {
        return new File(getChapterFilePath(userId, bookId, chapterId)).length() > 0;
    }

    /** The stored intro of a chapter, or null. */
    public static String getChapterIntro(String userId, String bookId, String chapterId) {
        BookCatalogBean bean = BookCatalogDataHelper.getInstance().getBookCatalogBeanByCid(userId, bookId, "", chapterId);
        return bean != null ? bean.getIntro() : null;
    }

    /** The bag info kept in the current account's stored catalog, or null. */
    public static AudioBagInfo getBagInfoLocal(String bookId, String chapterId) {
        String userId = AccountManager.getInstance().getCurrentAccount().getUserId();
        BookCatalogBean bean = BookCatalogDataHelper.getInstance().getBookCatalogBeanByCid(userId, bookId, "", chapterId);
        return bean != null ? toBagInfo(bean, bean.getIntro()) : null;
    }

    /** Fetches the audio catalog (mode 1, which stores the bag info) and returns the chapter's bag, or null. */
    public static AudioBagInfo getBagInfoOnline(String bookId, String chapterId, boolean withIntro) {
        String userId = AccountManager.getInstance().getCurrentAccount().getUserId();
        BookCatalogInfo info = CatalogManager.fetchAudioCatalog(userId, bookId, null, "", "", 1, null);
        if (info == null || info.getCatalogList() == null) {
            return null;
        }
        for (BookCatalogBean bean : info.getCatalogList()) {
            if (bean.getChapterState() != 0 && chapterId != null && chapterId.equals(bean.getChapterId())) {
                return toBagInfo(bean, withIntro ? bean.getIntro() : null);
            }
        }
        return null;
    }

    private static AudioBagInfo toBagInfo(BookCatalogBean bean, String intro) {
        AudioBagInfo bagInfo = new AudioBagInfo();
        bagInfo.setBookId(bean.getBookId());
        bagInfo.setChapterId(bean.getChapterId());
        bagInfo.setBagUrl(bean.getChapterContentUrl());
        bagInfo.setBagSize(bean.getChapterWordCount());
        bagInfo.setDuration(ConvertUtils.parseLong(bean.getPicCount(), 0L));
        bagInfo.setIntro(intro);
        return bagInfo;
    }

    /**
     * Fetches the audio catalog (mode 1) and returns the bags of the given chapters, in the
     * catalog's order; null when the catalog can't be had.
     */
    public static List<AudioBagInfo> fetchBagInfos(String bookId, List<String> chapterIds, String downloadType) {
        String userId = AccountManager.getInstance().getCurrentAccount().getUserId();
        BookCatalogInfo info = CatalogManager.fetchAudioCatalog(userId, bookId, null, "", "", 1, null);
        if (info == null || info.getCatalogList() == null) {
            return null;
        }
        List<AudioBagInfo> bags = new ArrayList<AudioBagInfo>();
        for (BookCatalogBean bean : info.getCatalogList()) {
            if (chapterIds.contains(bean.getChapterId())) {
                bags.add(toBagInfo(bean, null));
            }
        }
        return bags;
    }

    /** Forgets the audio download states of the given chapters of a book, of all when none is given. */
    public static void removeChapterStates(String userId, String bookId, List<String> chapterIds) {
        ReadDownloadManager manager = ReadDownloadManager.getInstance();
        for (ChapterDownloadTask task : manager.getTasks(userId, bookId, "1002")) {
            if (chapterIds.isEmpty() || chapterIds.contains(task.getChapterId())) {
                manager.removeTask(task);
            }
        }
    }
}
