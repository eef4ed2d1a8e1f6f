package com.norveza.reader.logic;

/**
 * The classic reader's place in the open book: chapter title, page count and position, and
 * for an online book whether its catalogue has loaded, told to the registered screen.
 */
public class ChapterState {
    /** Told when the catalogue of the open online book has loaded. */
    public interface Listener {
    }

    /** Reading states: 5 and 6 mean the chapter is still being fetched. */
    public static final int STATE_READY = 0;
    public static final int STATE_LOADING = 5;
    public static final int STATE_WAITING = 6;

    /** Whether the open online book's catalogue has loaded; the menu's jump bar waits for it. */
    public static volatile boolean catalogLoaded;

    private static Listener sListener;

    private int state = STATE_LOADING;
    private String title = "";
    private int pageIndex;
    private int pageCount;
    private int position;

    public static void register(Listener listener) {
        sListener = listener;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public int getPageCount() {
        return pageCount;
    }

    /** Sets the current page (0-based) of pageCount pages. */
    public void setPage(int pageIndex, int pageCount) {
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
    }

    /** The page number shown in the status bar, "n/total". */
    public String getPageText() {
        return pageCount == 0 ? "" : (pageIndex + 1) + "/" + pageCount;
    }

    /** Character offset in the book of the first line on the page. */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
