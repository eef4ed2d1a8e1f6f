package com.norveza.localimport;

import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.android.app.AppContext;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.localimport.model.FileModel;
import com.norveza.localimport.model.LocalFileUtils;

import java.util.List;

/**
 * Selection and shelf helpers shared by the import screens.
 */
public class ImportUtils {

    /** Shelf book type of a local file. */
    private static final int BOOK_TYPE_LOCAL = 4;
    private static final int CHANGE_TYPE_ADDED = 1;

    public static boolean isAllSelected(List<FileModel> files) {
        if (files.isEmpty()) {
            return false;
        }
        for (FileModel model : files) {
            if (!model.isSelected()) {
                return false;
            }
        }
        return true;
    }

    public static void setAllSelected(List<FileModel> files, boolean selected) {
        for (FileModel model : files) {
            model.setSelected(selected);
        }
    }

    public static String getImportButtonText(int count) {
        return AppContext.getAppContext().getString(R.string.import_bookshelf_count, count);
    }

    /** Puts each book on the shelf as a local book and marks it imported. */
    public static void importBooks(List<FileModel> files) {
        for (FileModel model : files) {
            BookMarkInfo info = new BookMarkInfo();
            info.setFilePath(model.getFileAbsPath());
            // A local book has no server id: its path stands for it.
            info.setBookId(model.getFileAbsPath());
            info.setBookName(LocalFileUtils.getFolderName(model.getFileName()));
            info.setBookType(BOOK_TYPE_LOCAL);
            BookshelfManager.getInstance().addBookMark(info, true, CHANGE_TYPE_ADDED);
            model.setSelected(false);
            model.setImport(true);
        }
    }
}
