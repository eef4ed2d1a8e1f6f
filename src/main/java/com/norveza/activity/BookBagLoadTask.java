/*
 * Runs the scan and hands the result back to MyBookBagActivity. It first sets the screen's
 * bookList field, then sends message 2 (books found) or 5 (none) to the screen's handler.
 */
package com.norveza.activity;

import com.norveza.book.BookModel;
import com.norveza.common.AppConstants;
import com.norveza.config.AppConfig;
import com.norveza.common.utils.PathUtils;
import com.norveza.data.model.CataLogItem;
import com.norveza.data.parse.xml.chapter.ChapterListResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the book bag on the SD card: one folder a book, named by its id, whose chapters folder
 * holds chapterinfo.xml. Books without chapters are left out.
 */
class BookBagLoadTask implements Runnable {
    private final MyBookBagActivity activity;

    BookBagLoadTask(MyBookBagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<MyBookBagActivity.BookBagItem> items = new ArrayList<MyBookBagActivity.BookBagItem>();
        // listFiles gives null when the path is missing or is not a folder. The loop test then
        // stops at once, and the empty list leads to message 5.
        File[] dirs = new File(AppConstants.bookBagPath).listFiles();
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            if (!dirs[i].isDirectory()) {
                continue;
            }
            ChapterListResult result = new ChapterListResult();
            // The folder name serves as the book id, and result is read after this call for the
            // book's name and author.
            List<CataLogItem> chapters = activity.parseChapters(new BookModel(dirs[i].getName()), result);
            if (chapters.isEmpty()) {
                continue;
            }
            MyBookBagActivity.BookBagItem item = activity.new BookBagItem();
            item.setBookId(dirs[i].getName());
            item.setBookName(result.getBookName());
            item.setAuthor(result.getAuthor());
            item.setBookType(3);
            item.setChapterCount(chapters.size());
            // The check above leaves at least one chapter here, so index 0 exists and names the
            // first chapter.
            item.setChapterId(chapters.get(0).getChapterId());
            item.setChapterName(chapters.get(0).getChapterName());
            item.setChapterPath(PathUtils.join(dirs[i].getPath(), AppConfig.chapterDirName));
            item.setFileName(dirs[i].getPath());
            items.add(item);
        }
        // The list is stored before the message goes out, so whatever the handler runs on message
        // 2 finds the new list in place.
        activity.bookList = items;
        activity.handler.sendEmptyMessage(items.isEmpty() ? 5 : 2);
    }
}
