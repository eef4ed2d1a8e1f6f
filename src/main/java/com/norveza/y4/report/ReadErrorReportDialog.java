package com.norveza.y4.report;

/** The dialog in which a reader reports an error in a chapter. */
public interface ReadErrorReportDialog {

    /**
     * @param type 3 for store and published books, 4 for the others
     */
    void setContentInfo(String bookId, String userId, String bookName, String chapterId, String chapterName,
            String authorName, int type);

    void setDialogFullScreen(boolean fullScreen);

    void show();
}
