package com.norveza.y4.comics;

import com.norveza.core.provider.ChapterProvider;
import com.norveza.core.reader.ReadCoreImpl;
import com.norveza.y4.download.bean.ChapterDownloadTask;
import com.norveza.y4.model.domain.CatalogBottomBarStatus;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.source.ChapterSourceHandler;

import java.util.List;

/** The chapter source of comics: their catalog is stored like the online books' one. */
public class ComicsBookHandler extends ChapterSourceHandler {

    public ComicsBookHandler(Y4BookInfo bookInfo, ChapterProvider chapterProvider) {
        super(bookInfo, chapterProvider);
        if (chapterProvider instanceof ReadCoreImpl) {
            ((ReadCoreImpl) chapterProvider).setComic(true);
        }
    }

    /**
     * The catalog's download button for a comic's chapter downloads: not started (-100) without
     * any, running while any chapter is pending, done (5) when all are, progress the mean of the
     * chapters'.
     */
    public static CatalogBottomBarStatus toBottomBarStatus(List<ChapterDownloadTask> tasks, Y4BookInfo bookInfo) {
        CatalogBottomBarStatus status = new CatalogBottomBarStatus();
        status.downloadEnabled = bookInfo != null;
        status.buttonShow = status.downloadEnabled;
        if (tasks == null || tasks.isEmpty()) {
            status.state = -100;
            return status;
        }
        float progress = 0;
        int downloaded = 0;
        for (ChapterDownloadTask task : tasks) {
            progress += task.isDownloaded() ? 100 : task.getProgress();
            if (task.isDownloaded()) {
                downloaded++;
            } else if (task.isPending()) {
                status.isDownloading = true;
                status.state = task.getState();
            } else if (!status.isDownloading) {
                status.state = task.getState();
            }
        }
        if (downloaded == tasks.size()) {
            status.state = 5;
        }
        status.progress = (int) (progress / tasks.size());
        return status;
    }
}
