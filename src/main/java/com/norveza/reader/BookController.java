/*
 * Reads a book and shows it one page at a time. A local file is decoded once and split into
 * chapters at title lines, with positions as character offsets into the whole book; an online book
 * (type 2) loads its catalogue and then one chapter's text at a time, on background threads, with
 * positions as offsets into that chapter. goToPosition lays out the current chapter into pages for
 * the view's size and draws the page holding a position, while prepareFlip and the PageListener
 * callbacks move between pages and chapters. setListener and setBookInfo have to come before
 * setActive(true), because opening reads the book info at once.
 */
package com.norveza.reader;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.norveza.activity.viewport.BookContentBottomView;
import com.norveza.activity.viewport.BookContentMenuView;
import com.norveza.activity.viewport.BookContentView;
import com.norveza.activity.viewport.CataLogLayout;
import com.norveza.base.common.MyTask;
import com.norveza.common.ReaderConstants;
import com.norveza.controllerpad.R;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.data.model.PageLine;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.dao.impl.CataLogDao;
import com.norveza.database.model.BookCataLog;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.model.download.CatalogManager;
import com.norveza.model.download.ChapterDownloader;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.reader.logic.ChapterState;
import com.norveza.reader.model.CataLogItem;
import com.norveza.reader.model.ChapterInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The classic reader's engine: reads a local or downloaded text book, splits it into chapters,
 * or, for an online book (type 2), reads the stored catalogue and fetches each chapter's text,
 * lays the current chapter out into pages for the page view's size and the display settings,
 * draws them for BookContentView, turns pages and chapters, jumps to a progress point, and keeps
 * the reading position in the shelf's bookmark.
 */
public class BookController implements BookContentView.PageListener {
    /** The reader screen, told what the engine needs shown. */
    public interface Listener {
        int getCurrentPage();

        int getReadState();

        void toggleBrightness();

        void restartChapter();

        boolean isLocked();

        void checkActivityState();

        int getReaderSetting();

        int getPageOffset();

        int getColorTheme();

        void runDelayedAction();

        void onRequestStart();

        void onRequestEnd();

        void openBookmarks();

        boolean isAutoBrightness();

        /**
         * Given the book info when a local file yields no text, and null when back closes the
         * reader or an online book fails before any chapter has shown.
         */
        void finishWithResult(CataLogItem data);

        void runOnUi(Runnable runnable);

        void setMenuVisible(boolean visible);

        void loadChapter(ChapterInfo rule, boolean reset);

        void onLayoutChanged();

        void showToastResource(int resId);

        void showMessage(String title, String text);

        int getPageType();

        void setChapterSource(String fromSource);

        void showDialogOnUi(boolean premium, boolean exists);

        void openWebPage(String url);

        void setMenuOnUi(boolean visible);

        /**
         * Turned on when a load starts, and off again when the local book is open, an online
         * chapter is shown, or loading fails after an earlier chapter stays on screen.
         */
        void setLoadingOnUi(boolean value);

        void setPageOnUi(boolean forward);

        void setPopupOnUi(boolean premium);

        void setNeedRefresh(boolean refresh);

        void setBuyButtonVisible(boolean visible);

        void onInitUi();
    }

    /** The page on screen: where it starts in the book. */
    public static class PageView {
        public float pageOffset;
        /**
         * Set by updateState to the offset of the first character on the page shown.
         */
        private int currentOffset;
        private boolean busy;

        public int getCurrentOffset() {
            return currentOffset;
        }

        public void setBusy(boolean busy) {
            this.busy = busy;
        }
    }

    /**
     * Matches a whole line, which may be indented with spaces, tabs or ideographic spaces: "第",
     * numerals and one of 章节回卷 followed by at most 30 more characters, or "Chapter", a number and
     * at most 40 more. Group 1 is the title without the indent, and MULTILINE lets ^ and $ match
     * at each line.
     */
    private static final Pattern CHAPTER_TITLE = Pattern.compile(
            "^[ \\t\\u3000]*(第[0-9一二三四五六七八九十百千零〇两]+[章节回卷][^\\r\\n]{0,30}|Chapter\\s+\\d+[^\\r\\n]{0,40})[ \\t]*$",
            Pattern.MULTILINE);
    private static final int MARGIN_DIP = 16;

    /**
     * Holds the title, page, load state and position of the page on screen; saveState and
     * getProgress read the position from here.
     */
    public final ChapterState chapterState = new ChapterState();
    public final PageView pageView = new PageView();
    /** Page index within the current chapter. */
    public int currentPage;

    private final Activity activity;
    private final BookContentView contentView;
    private final DisplayHelper settings;
    private Listener listener;
    private CataLogItem bookInfo;
    private BookContentBottomView bottomView;
    private BookContentMenuView menuView;
    private CataLogLayout catalogLayout;
    /**
     * Set by setActive and cleared by release; updateChapterState opens the book only while it is
     * true.
     */
    private boolean active;
    /**
     * While false, prepareFlip refuses every page turn.
     */
    private boolean refreshEnabled = true;
    private boolean interactive = true;

    /**
     * Null until a book opens, and most public methods do nothing while it is null. For a local
     * book it is the whole text; for an online book it is the current chapter only.
     */
    private String text;
    /**
     * For a local book these are start and end offsets into text, with ids "0", "1" and so on. For
     * an online book there is one entry per catalogue entry, holding 0,0 until openChapter stores
     * 0..length of the loaded text.
     */
    private final List<com.norveza.data.model.CataLogItem> chapters =
            new ArrayList<com.norveza.data.model.CataLogItem>();
    private int chapterIndex;
    /**
     * Each page is a list of lines, and at least one line is always present. A line's key index is
     * the offset of its first character, which goToPosition and updateState rely on.
     */
    private List<List<PageLine>> pages = new ArrayList<List<PageLine>>();
    /**
     * The view size the pages were laid out for. relayout sets the width to 0 so that the next
     * goToPosition lays the chapter out again.
     */
    private int layoutWidth;
    private int layoutHeight;
    /** Where the engine returns when a started flip is taken back. */
    private int flipFromChapter = -1;
    private int flipFromPage;
    private String selection = "";
    /** The reading position that a new layout keeps on screen. */
    private int anchor;
    /** An online book: {@link #text} holds the current chapter, positions are offsets within it. */
    private boolean online;
    /**
     * The online catalogue, indexed like chapters; buyState and openChapter read it by chapter
     * index.
     */
    private List<BookCataLog> catalog;
    /**
     * While a background load runs, open and openChapter drop further requests instead of queuing
     * them. It is cleared on the UI thread when the load finishes.
     */
    private boolean fetching;
    /** Scroll mode: vertical travel not yet turned into a page. */
    private float scrolled;

    public BookController(Activity activity, BookContentView contentView) {
        this.activity = activity;
        this.contentView = contentView;
        this.settings = DisplayHelper.getInstance(activity);
        // From here on the content view reports touches, flips and scrolls to this engine; release
        // detaches it again.
        contentView.setPageListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setBookInfo(CataLogItem info) {
        this.bookInfo = info;
    }

    public CataLogItem getBookInfo() {
        return bookInfo;
    }

    public String getBookId() {
        return bookInfo == null ? null : bookInfo.getBookId();
    }

    public void setBottomView(BookContentBottomView bottomView) {
        this.bottomView = bottomView;
    }

    public void setMenuView(BookContentMenuView menuView) {
        this.menuView = menuView;
    }

    public void setCatalogLayout(CataLogLayout layout) {
        this.catalogLayout = layout;
        // A tap on a catalogue row opens that chapter at its start, with reset set so an online
        // book fetches the chapter's text, and then closes the slider. Positions outside the
        // chapter list are ignored.
        layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 && position < chapters.size()) {
                    com.norveza.data.model.CataLogItem c = chapters.get(position);
                    loadChapter(new ChapterInfo(position, c.getChapterName(), c.getStartIndex()), true);
                    catalogLayout.sliderLayout.close();
                }
            }
        });
    }

    /** Opens the book when the screen becomes active. */
    public void setActive(boolean active) {
        this.active = active;
        // Opening happens only while no text is loaded, so later activations keep the book that is
        // already open.
        if (active && text == null) {
            open();
        }
    }

    private void open() {
        if (fetching) {
            return;
        }
        if (listener != null) {
            listener.setLoadingOnUi(true);
        }
        // Online books branch off before any file is read; their loading finishes later on the UI
        // thread.
        if (bookInfo.getType() == 2) {
            openOnline();
            return;
        }
        String path = bookInfo.getFilePath();
        try {
            text = readText(new File(path));
        } catch (IOException e) {
            text = null;
        }
        // An empty or unreadable file leaves the state waiting, shows an error and closes the
        // reader with the book info.
        if (TextUtils.isEmpty(text)) {
            chapterState.setState(ChapterState.STATE_WAITING);
            if (listener != null) {
                listener.showToastResource(R.string.bookcontent_init_fail);
                listener.finishWithResult(bookInfo);
            }
            return;
        }
        splitChapters();
        ChapterState.catalogLoaded = true;
        if (catalogLayout != null) {
            catalogLayout.setChapterList(4, chapters);
        }
        chapterState.setState(ChapterState.STATE_READY);
        // Starts at the bookmarked offset, or at 0 when there is no bookmark.
        goToPosition(savedPosition());
        if (listener != null) {
            listener.setLoadingOnUi(false);
        }
    }

    /** Reads the stored catalogue, else fetches it, then opens the bookmarked chapter. */
    private void openOnline() {
        online = true;
        fetching = true;
        ChapterState.catalogLoaded = false;
        // The user id is taken on the UI thread before the background work that uses it.
        final String uid = userId();
        final String bookId = bookInfo.getBookId();
        MyTask.runInBackground(new Runnable() {
            public void run() {
                List<BookCataLog> list = CataLogDao.getInstance().getCataLogList(uid, bookId, "");
                // With no stored catalogue, asks CatalogManager for it and then reads the store
                // once more; an empty result after that fails the open.
                if (list == null || list.isEmpty()) {
                    CatalogManager.getBookCatalog(bookId, "", uid, 8, "");
                    list = CataLogDao.getInstance().getCataLogList(uid, bookId, "");
                }
                final List<BookCataLog> loaded = list;
                // Catalogue, bookmark and chapter state are changed only on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        fetching = false;
                        if (loaded == null || loaded.isEmpty()) {
                            failOnline();
                            return;
                        }
                        catalog = loaded;
                        chapters.clear();
                        for (BookCataLog c : loaded) {
                            // Offsets stay 0,0 until the chapter's text has loaded.
                            chapters.add(new com.norveza.data.model.CataLogItem(c.getChapterId(), c.getChapterName(), 0, 0));
                        }
                        ChapterState.catalogLoaded = true;
                        if (catalogLayout != null) {
                            catalogLayout.setChapterList(2, chapters);
                        }
                        BookMarkInfo mark = BookMarkDao.getInstance().getBookMark(null, markKey(), uid, markKeyType());
                        int index = 0;
                        // Picks the chapter whose id matches the bookmark, and the last one if ids
                        // repeat. With no bookmark the loop does not run and the first chapter
                        // opens.
                        for (int i = 0; mark != null && i < chapters.size(); i++) {
                            if (chapters.get(i).getChapterId().equals(mark.getChapterId())) {
                                index = i;
                            }
                        }
                        // The bookmark's read byte is an offset within that chapter, because
                        // saveState stores the chapter-relative position for online books.
                        openChapter(index, mark == null ? 0 : Math.max(0, mark.getBookReadByte()));
                    }
                });
            }
        });
    }

    private void failOnline() {
        if (listener != null) {
            listener.showToastResource(R.string.net_error_text);
            // If no chapter has shown yet, the reader closes; otherwise the current chapter stays
            // on screen and the loading view is hidden.
            if (text == null) {
                listener.finishWithResult(null);
            } else {
                listener.setLoadingOnUi(false);
            }
        }
    }

    /** Shows an online chapter at an offset (-1: its last page), its text stored or fetched first. */
    private void openChapter(final int index, final int position) {
        // A request made while another load runs is dropped; for example, quick page turns across
        // chapters open only the first chapter asked for.
        if (fetching) {
            return;
        }
        fetching = true;
        if (listener != null) {
            listener.setLoadingOnUi(true);
        }
        final BookCataLog c = catalog.get(index);
        final String uid = userId();
        MyTask.runInBackground(new Runnable() {
            public void run() {
                // The stored chapter text is used first. Otherwise the text is downloaded from the
                // chapter's content URL and stored when it is not empty.
                String content = ChapterDownloader.getChapterContent(uid, c.getBookId(), c.getChapterId());
                if (TextUtils.isEmpty(content)) {
                    ChapterContentBean bean = ChapterDownloader.loadChapterContent(activity, c.getChapterContentUrl(), true);
                    content = bean == null ? null : bean.getChapterContent();
                    if (!TextUtils.isEmpty(content)) {
                        ChapterDownloader.saveChapterContent("", c.getBookId(), uid, c.getChapterId(), content);
                    }
                }
                // a chapter not bought yet: its title page, with the buy button
                final String loaded = TextUtils.isEmpty(content) && buyState(index) != 0 ? c.getChapterName() : content;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        fetching = false;
                        if (TextUtils.isEmpty(loaded)) {
                            failOnline();
                            return;
                        }
                        text = loaded;
                        chapterIndex = index;
                        bookInfo.setChapterId(c.getChapterId());
                        // The chapter now spans its whole text, so layoutChapter and the position
                        // clamp below cover all of it.
                        chapters.set(index, new com.norveza.data.model.CataLogItem(c.getChapterId(), c.getChapterName(), 0,
                                loaded.length()));
                        // Clearing pages makes goToPosition lay out again, even when the same
                        // chapter index is reopened, as restart does.
                        pages.clear();
                        chapterState.setState(ChapterState.STATE_READY);
                        // Keeps the offset inside the text; for example, offset 5000 in a
                        // 3000-character chapter starts at 2999.
                        int start = Math.min(position, loaded.length() - 1);
                        // Position -1 comes from turning back past a chapter's first page. The
                        // chapter is laid out now so the last page's first offset is known, and
                        // layoutWidth and layoutHeight are stored so goToPosition uses these pages
                        // without laying out again.
                        if (position < 0) {
                            pages = layoutChapter(index);
                            layoutWidth = viewWidth();
                            layoutHeight = viewHeight();
                            start = pages.get(pages.size() - 1).get(0).getKeyIndex();
                        }
                        goToPosition(start);
                        if (listener != null) {
                            if (catalogLayout != null) { // the chapter's page on its source site, for the menu's link
                                listener.setChapterSource(catalogLayout.getChapterSourceUrl(uid, "", c.getBookId(), c.getChapterId()));
                            }
                            listener.setBuyButtonVisible(needsBuyButton());
                            listener.setLoadingOnUi(false);
                        }
                    }
                });
            }
        });
    }

    /** Opens a chapter at its start. */
    private void goToChapter(int index) {
        // Online chapters load asynchronously; a local chapter is just an offset in the text
        // already loaded.
        if (online) {
            openChapter(index, 0);
        } else {
            goToPosition(chapters.get(index).getStartIndex());
        }
    }

    /** Reads the file as UTF-8, or as GBK (the usual encoding of Chinese TXT files) when it isn't. */
    static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Reads the whole file into memory before decoding.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        byte[] bytes = out.toByteArray();
        // A UTF-8 byte order mark (EF BB BF) is left out of the decoded text.
        int skip = bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB
                && (bytes[2] & 0xFF) == 0xBF ? 3 : 0;
        try {
            // REPORT makes malformed bytes throw instead of turning into replacement characters,
            // which is what triggers the GBK fallback.
            return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes, skip, bytes.length - skip)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, "GBK");
        }
    }

    /** Chapters start at title lines ("第一章 ..."); a book without them is one chapter. */
    private void splitChapters() {
        chapters.clear();
        List<Integer> starts = new ArrayList<Integer>();
        List<String> names = new ArrayList<String>();
        Matcher m = CHAPTER_TITLE.matcher(text);
        // Each start is the start of the title line, indent included, so the title becomes the
        // chapter's first line.
        while (m.find()) {
            starts.add(m.start());
            names.add(m.group(1).trim());
        }
        // Text before the first title, or a book without titles, becomes chapter 0 named after the
        // book. For example, titles at 120 and 5000 in 9000 characters give chapters [0,120),
        // [120,5000) and [5000,9000).
        if (starts.isEmpty() || starts.get(0) > 0) {
            starts.add(0, 0);
            names.add(0, bookInfo.getBookName() == null ? "" : bookInfo.getBookName());
        }
        for (int i = 0; i < starts.size(); i++) {
            // A chapter ends where the next one starts, and the last chapter ends at the end of
            // the text.
            int end = i + 1 < starts.size() ? starts.get(i + 1) : text.length();
            chapters.add(new com.norveza.data.model.CataLogItem(String.valueOf(i), names.get(i),
                    starts.get(i), end));
        }
    }

    private int markKeyType() {
        return bookInfo.getType();
    }

    private String markKey() {
        // Local files without a book id are bookmarked by their file path.
        return TextUtils.isEmpty(bookInfo.getBookId()) ? bookInfo.getFilePath() : bookInfo.getBookId();
    }

    private String userId() {
        UserInfo user = UserInfoManager.getUserInfo(activity);
        // With no signed-in user or no user id, the empty string serves as the user id for
        // bookmarks and downloads.
        return user == null || user.getUserId() == null ? "" : user.getUserId();
    }

    private int savedPosition() {
        BookMarkInfo mark = BookMarkDao.getInstance().getBookMark(null, markKey(), userId(), markKeyType());
        // A negative stored offset is treated as the start of the book.
        return mark == null ? 0 : Math.max(0, mark.getBookReadByte());
    }

    /** Keeps the position of the page on screen in the shelf's bookmark of the book. */
    public void saveState() {
        // Nothing is saved before a book has opened.
        if (text == null) {
            return;
        }
        BookMarkInfo mark = new BookMarkInfo();
        mark.setBookId(markKey());
        mark.setUserId(userId());
        mark.setBookType(markKeyType());
        mark.setBookName(bookInfo.getBookName());
        mark.setFilePath(bookInfo.getFilePath());
        // For a local book this is an offset in the whole text; for an online book it is an offset
        // in the chapter whose id is stored below.
        mark.setBookReadByte(chapterState.getPosition());
        if (online) {
            mark.setChapterId(chapters.get(chapterIndex).getChapterId());
        }
        // The percent is stored as 0..100, while getProgress returns 0..1.
        mark.setPercent(getProgress() * 100f);
        BookMarkDao.getInstance().saveBookMark(mark);
    }

    public boolean isBookLoaded() {
        return text != null && !pages.isEmpty();
    }

    public boolean canOpenCatalog() {
        return !chapters.isEmpty();
    }

    public boolean needsBuyButton() {
        // True for a book with pay status "10", or when the current online chapter still has to be
        // bought.
        return "10".equals(bookInfo == null ? null : bookInfo.getPayStatus()) || getBuyState() != 0;
    }

    /**
     * From the online chapter's catalogue entry: 1 sold with the whole book (bought on its cover
     * page); 2 sold by chapter (bought here); 0 free (pay mode 0 or 3) or already paid.
     */
    public int getBuyState() {
        return buyState(chapterIndex);
    }

    private int buyState(int index) {
        // Local books, a catalogue that has not loaded yet and indexes past its end all count as
        // free.
        if (!online || catalog == null || index >= catalog.size()) {
            return 0;
        }
        BookCataLog c = catalog.get(index);
        if (c.getPayState() == 1 || c.getPayMode() == 0 || c.getPayMode() == 3) {
            return 0;
        }
        // Pay mode 1 gives 1, and any other unpaid mode gives 2.
        return c.getPayMode() == 1 ? 1 : 2;
    }

    /** Asks the screen for its purchase sheet (PurchaseView), which hands the order to the payment services. */
    public void buyChapter() {
        if (listener != null) {
            listener.showDialogOnUi(true, true);
            listener.onInitUi();
        }
    }

    public int getPageType() {
        return bookInfo == null ? 0 : bookInfo.getType();
    }

    public boolean isPageLocked() {
        return !interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        // Turning interaction off lays the page out again and sets the flag back to true before
        // returning, so isPageLocked reads false afterwards.
        if (!interactive) {
            relayout();
            this.interactive = true;
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setRefreshing(boolean refreshing) {
        pageView.setBusy(refreshing);
    }

    public void updateChapterState() {
        // onStart and handleDelayedInit come here; the book opens once the screen is active and
        // nothing is loaded yet.
        if (text == null && active) {
            open();
        }
    }

    public void handleDelayedInit() {
        updateChapterState();
    }

    public void onPostCreate() {
    }

    public void onStart() {
        updateChapterState();
    }

    /** Also starts the status bar's clock and battery. */
    public void onResume() {
        if (bottomView != null) {
            bottomView.startTimeUpdates();
            bottomView.startBatteryUpdates();
        }
        // Draws the current page again without a new layout.
        if (isBookLoaded()) {
            showPage();
        }
    }

    public void release() {
        active = false;
        if (bottomView != null) {
            bottomView.stopUpdates();
        }
        // From here on touches and flips no longer reach this engine.
        contentView.setPageListener(null);
    }

    /** Lays the book out again, for new display settings, and stays on the same text. */
    public void reload() {
        relayout();
    }

    public void restart() {
        if (online) {
            // after a purchase: the chapter's stored pay state, then its text again
            catalog = CataLogDao.getInstance().getCataLogList(userId(), bookInfo.getBookId(), "");
            openChapter(chapterIndex, 0);
        } else if (text != null) {
            goToPosition(chapters.get(chapterIndex).getStartIndex());
        }
    }

    public void refreshLayout() {
        relayout();
    }

    public void applyThemeStyle(int theme) {
        // Themes past the end of the colour table use its last colour.
        contentView.setPaperColor(ReaderConstants.PAPER_COLORS[Math.min(theme,
                ReaderConstants.PAPER_COLORS.length - 1)]);
        relayout();
    }

    private void relayout() {
        if (text != null) {
            layoutWidth = 0;
            // anchor keeps the same text on screen; with a larger font, the page holding offset
            // 12000 is shown, whatever its new page number.
            goToPosition(anchor);
        }
    }

    public void clearSelection() {
        selection = "";
    }

    /** Opens the menu over the page. */
    public void openMenu() {
        if (menuView != null) {
            menuView.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            listener.setMenuVisible(true);
        }
    }

    /** Back closes the catalog or the menu first; else the reader closes with its book. */
    public boolean handleBack() {
        if (catalogLayout != null && catalogLayout.sliderLayout.isOpen()) {
            catalogLayout.sliderLayout.close();
            return true;
        }
        if (menuView != null && menuView.getVisibility() == View.VISIBLE) {
            menuView.setVisibility(View.GONE);
            return true;
        }
        saveState();
        if (listener != null) {
            listener.finishWithResult(null);
        }
        return true;
    }

    public void volumeNext() {
        contentView.turnToNextPage();
    }

    public void volumePrev() {
        contentView.turnToPrevPage(true);
    }

    /** The menu's next-chapter button. */
    public void nextPage() {
        // Moves by chapter, not by page. On the last chapter, or when nothing is open, a toast
        // says there is no next chapter.
        if (text != null && chapterIndex + 1 < chapters.size()) {
            goToChapter(chapterIndex + 1);
        } else if (listener != null) {
            listener.showToastResource(R.string.unfind_next_chapter);
        }
    }

    /** The menu's previous-chapter button. */
    public void prevPage() {
        // On the first chapter this does nothing.
        if (text != null && chapterIndex > 0) {
            goToChapter(chapterIndex - 1);
        }
    }

    public void loadChapter(ChapterInfo chapter, boolean reset) {
        // With reset, an online chapter loads from its start and a local one goes to its start
        // offset; without reset, the current position is shown again, laid out afresh if the size
        // changed.
        if (text != null && reset && online) {
            openChapter(chapter.getIndex(), 0);
        } else if (text != null) {
            goToPosition(reset ? chapter.getStart() : chapterState.getPosition());
        }
    }

    /** Share of the book read, 0..1, by the start of the page on screen. */
    public float getProgress() {
        if (text == null || text.length() == 0) {
            return 0f;
        }
        if (online) {
            // Counts whole chapters plus the share of the current one. For chapter 3 of 10 at
            // offset 1500 of 3000, (3 + 0.5) / 10 = 0.35.
            return (chapterIndex + chapterState.getPosition() / (float) text.length()) / chapters.size();
        }
        return Math.min(1f, chapterState.getPosition() / (float) text.length());
    }

    public void setProgressValue(float value) {
        seekTo(value);
    }

    /** Jumps to a share (0..1) of the book. */
    public void seekTo(float value) {
        if (text != null) {
            float v = Math.max(0f, Math.min(1f, value));
            if (online) {
                // Maps the share to a chapter: 0.35 of 10 chapters gives chapter 3, and 1.0 gives
                // 10, which is clamped to 9.
                goToChapter(Math.min(chapters.size() - 1, (int) (v * chapters.size())));
                return;
            }
            // Clamped to the last character, so 1.0 shows the last page.
            goToPosition(Math.min(text.length() - 1, (int) (v * text.length())));
        }
    }

    // ---- layout and drawing ----

    private int margin() {
        // The 16 dp margin in pixels; for example, 48 px at density 3.
        return (int) (MARGIN_DIP * activity.getResources().getDisplayMetrics().density);
    }

    private TextPaint paint() {
        // A new paint for each call, with the current text size and colour from the display
        // settings.
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(settings.getTextSize());
        paint.setColor(settings.getFontColor());
        return paint;
    }

    private int viewWidth() {
        // Uses the screen size before the view has been measured.
        return contentView.getWidth() > 0 ? contentView.getWidth() : settings.getScreenWidth();
    }

    private int viewHeight() {
        return contentView.getHeight() > 0 ? contentView.getHeight() : settings.getScreenHeight();
    }

    /** Splits the chapter into pages of whole lines for the page's size and text settings. */
    private List<List<PageLine>> layoutChapter(int index) {
        com.norveza.data.model.CataLogItem chapter = chapters.get(index);
        TextPaint paint = paint();
        int width = Math.max(1, viewWidth() - 2 * margin());
        float lineHeight = settings.getTextSize() + settings.getLineSpacing();
        // For example, a height of 1920, margins of 48, a header of 60, text size 48 and spacing
        // 12 give (1920 - 96 - 60) / 60 = 29.4, so 29 lines per page.
        int linesPerPage = Math.max(1, (int) ((viewHeight() - 2 * margin() - settings.getHeaderHeight())
                / lineHeight));
        List<List<PageLine>> result = new ArrayList<List<PageLine>>();
        List<PageLine> page = new ArrayList<PageLine>();
        int pos = chapter.getStartIndex();
        int end = chapter.getEndIndex();
        while (pos < end) {
            int nl = text.indexOf('\n', pos);
            // A paragraph ends at the next newline or at the chapter's end, whichever comes first.
            int paraEnd = nl < 0 || nl > end ? end : nl;
            // Empty lines give no line on the page; the position just moves past the newline.
            if (paraEnd == pos) {
                pos++;
                continue;
            }
            int lineStart = pos;
            while (lineStart < paraEnd) {
                int count = paint.breakText(text, lineStart, paraEnd, true, width, null);
                // At least one character is taken, so the loop always moves on, even when a single
                // glyph is wider than the page.
                count = Math.max(1, Math.min(count, paraEnd - lineStart));
                // A carriage return is dropped from the text drawn, and the line keeps the offset
                // of its first character.
                page.add(new PageLine(text.substring(lineStart, lineStart + count).replace("\r", ""), lineStart));
                lineStart += count;
                if (page.size() == linesPerPage) {
                    result.add(page);
                    page = new ArrayList<PageLine>();
                }
            }
            // Skips the newline that ended the paragraph.
            pos = paraEnd + 1;
        }
        // A trailing partial page is kept, and a chapter with no text still gets one blank page,
        // so every page has a first line to read.
        if (!page.isEmpty() || result.isEmpty()) {
            if (page.isEmpty()) {
                page.add(new PageLine("", chapter.getStartIndex()));
            }
            result.add(page);
        }
        return result;
    }

    /** Shows the page that holds the given character offset. */
    private void goToPosition(int position) {
        anchor = position;
        int index = chapterAt(position);
        // Lays out again only on a chapter change, a new view size or missing pages; a page move
        // within the same chapter reuses the pages.
        if (index != chapterIndex || layoutWidth != viewWidth() || layoutHeight != viewHeight() || pages.isEmpty()) {
            chapterIndex = index;
            pages = layoutChapter(index);
            layoutWidth = viewWidth();
            layoutHeight = viewHeight();
        }
        currentPage = 0;
        // Shows the last page starting at or before the position; for pages starting at 0, 800 and
        // 1650, position 1000 shows page 1. A position before the chapter's start shows page 0.
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).get(0).getKeyIndex() <= position) {
                currentPage = i;
            }
        }
        showPage();
    }

    private int chapterAt(int position) {
        // An online book holds only the current chapter, so any offset belongs to it.
        if (online) {
            return chapterIndex;
        }
        int index = 0;
        for (int i = 0; i < chapters.size(); i++) {
            // The last chapter starting at or before the position; chapters are in offset order,
            // as splitChapters builds them.
            if (chapters.get(i).getStartIndex() <= position) {
                index = i;
            }
        }
        return index;
    }

    private void updateState() {
        com.norveza.data.model.CataLogItem chapter = chapters.get(chapterIndex);
        chapterState.setTitle(chapter.getChapterName());
        chapterState.setPage(currentPage, pages.size());
        // The saved position is the start of the page, not the exact offset asked for, so a
        // bookmark reopens on the same page.
        chapterState.setPosition(pages.get(currentPage).get(0).getKeyIndex());
        pageView.currentOffset = chapterState.getPosition();
        settings.setChapterIndex(chapterIndex);
        if (bottomView != null) {
            bottomView.setPercent(getProgress());
        }
    }

    private void showPage() {
        updateState();
        Bitmap page = render(pages.get(currentPage));
        // The same page goes into both slots that prepareFlip fills with the page left and the
        // page shown, so only this page is on screen.
        contentView.setBitmaps(page, page);
        contentView.invalidate();
    }

    private Bitmap render(List<PageLine> lines) {
        int width = viewWidth();
        int height = viewHeight();
        // A new full-size bitmap is drawn for each page shown or turned to.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(contentView.getPaperColor());
        TextPaint paint = paint();
        float y = margin() + settings.getHeaderHeight();
        TextPaint titlePaint = paint();
        titlePaint.setTextSize(settings.getTextSize() * 0.6f);
        // The chapter title is drawn at 60% of the text size, above the lines, within the header.
        canvas.drawText(chapterState.getTitle(), margin(), margin() + titlePaint.getTextSize(), titlePaint);
        float lineHeight = settings.getTextSize() + settings.getLineSpacing();
        for (PageLine line : lines) {
            // y is the text baseline, starting one margin plus the header height below the top.
            canvas.drawText(line.getText(), margin(), y, paint);
            y += lineHeight;
        }
        return bitmap;
    }

    /**
     * Moves to the next (STATE_HORIZONTAL) or previous (STATE_VERTICAL) page, crossing into the
     * next or previous chapter, and hands the view the page it leaves and the page it shows.
     * Returns false at the book's first or last page.
     */
    private boolean prepareFlip(int direction) {
        if (!isBookLoaded() || !refreshEnabled) {
            return false;
        }
        int fromChapter = chapterIndex;
        int fromPage = currentPage;
        // The page being left is drawn before currentPage moves.
        Bitmap from = render(pages.get(currentPage));
        if (direction == STATE_HORIZONTAL) {
            if (currentPage + 1 < pages.size()) {
                currentPage++;
            } else if (online && chapterIndex + 1 < chapters.size()) {
                // The next online chapter loads asynchronously, so the flip is refused here; the
                // chapter is shown once its text arrives.
                openChapter(chapterIndex + 1, 0);
                return false;
            } else if (chapterIndex + 1 < chapters.size()) {
                chapterIndex++;
                // The next local chapter is laid out at once; the size is unchanged, so
                // layoutWidth and layoutHeight stay valid.
                pages = layoutChapter(chapterIndex);
                currentPage = 0;
            } else {
                if (listener != null) {
                    listener.showToastResource(R.string.unfind_next_chapter);
                }
                return false;
            }
        } else if (direction == STATE_VERTICAL) {
            if (currentPage > 0) {
                currentPage--;
            } else if (online && chapterIndex > 0) {
                // Opens the previous chapter on its last page; see openChapter's -1.
                openChapter(chapterIndex - 1, -1);
                return false;
            } else if (chapterIndex > 0) {
                chapterIndex--;
                pages = layoutChapter(chapterIndex);
                currentPage = pages.size() - 1;
            } else {
                return false;
            }
        } else {
            return false;
        }
        // Remembers the page left, so onPageFlip can go back if the finger reverses.
        flipFromChapter = fromChapter;
        flipFromPage = fromPage;
        updateState();
        anchor = chapterState.getPosition();
        contentView.setBitmaps(from, render(pages.get(currentPage)));
        return true;
    }

    @Override
    public boolean isFlipBlocked(int direction) {
        // Asking also makes the move: when the flip is not blocked, the engine is already on the
        // new page.
        return !prepareFlip(direction);
    }

    @Override
    public int onTouchZone(TouchZone zone) {
        if (zone == TouchZone.MENU) {
            openMenu();
            return STATE_CANCELLED;
        }
        // The next-page zone turns forward, and any other zone turns back.
        int direction = zone == TouchZone.NEXT_PAGE ? STATE_HORIZONTAL : STATE_VERTICAL;
        return prepareFlip(direction) ? direction : STATE_CANCELLED;
    }

    /** A flip that the finger took back returns to the page it started from. */
    @Override
    public void onPageFlip(int direction, boolean directionChanged) {
        if (directionChanged && flipFromChapter >= 0) {
            // The chapter is laid out again only when the flip crossed into another chapter.
            if (flipFromChapter != chapterIndex) {
                chapterIndex = flipFromChapter;
                pages = layoutChapter(chapterIndex);
            }
            currentPage = flipFromPage;
            updateState();
            anchor = chapterState.getPosition();
        }
        // Cleared after each flip, so a later callback cannot undo it.
        flipFromChapter = -1;
    }

    /**
     * Scroll mode (turn mode 2): the finger's vertical travel turns pages, one for each page
     * height, the nearest page once past half of one.
     */
    @Override
    public void onScroll(float dy) {
        int height = Math.max(1, viewHeight());
        scrolled += dy;
        // Upward travel (negative dy) turns forward once it reaches half a page height. With a
        // height of 1920, -1000 turns forward and leaves -80, so the next turn needs another 880
        // of travel.
        int direction = scrolled <= -height / 2f ? STATE_HORIZONTAL : scrolled >= height / 2f ? STATE_VERTICAL : STATE_NONE;
        if (direction == STATE_NONE) {
            return;
        }
        if (prepareFlip(direction)) {
            scrolled += direction == STATE_HORIZONTAL ? height : -height;
            // A scroll turn cannot be taken back, so the flip record is cleared and the new page
            // is drawn at once.
            flipFromChapter = -1;
            showPage();
        } else {
            // At the book's ends, or when an online chapter starts loading, the travel so far is
            // discarded.
            scrolled = 0;
        }
    }

    @Override
    public void onScrollRelative(float dx, float dy) {
    }

    @Override
    public void onLayoutChanged() {
        // Only a change of size triggers a new layout; any other layout pass keeps the pages.
        if (isBookLoaded() && (layoutWidth != viewWidth() || layoutHeight != viewHeight())) {
            relayout();
        }
    }

    @Override
    public void onPageChanged(int index) {
    }

    @Override
    public void onAnimationStart() {
    }

    @Override
    public void onAnimationEnd() {
        // A completed flip can no longer be undone by a later direction change.
        flipFromChapter = -1;
    }

    /** Copies the lines between the two touch points (button 1 of the copy popup). */
    @Override
    public void onSelectionChange(float startX, float startY, float x, float y, int totalParagraph,
            float currentY, float downY) {
        if (!isBookLoaded()) {
            return;
        }
        List<PageLine> lines = pages.get(currentPage);
        // Approximately the top of the first line, since lines are drawn at their baselines.
        float top = margin() + settings.getHeaderHeight() - settings.getTextSize();
        float lineHeight = settings.getTextSize() + settings.getLineSpacing();
        int first = lineAt(Math.min(startY, y), top, lineHeight, lines.size());
        int last = lineAt(Math.max(startY, y), top, lineHeight, lines.size());
        StringBuilder sb = new StringBuilder();
        // The lines are joined without separators.
        for (int i = first; i <= last; i++) {
            sb.append(lines.get(i).getText());
        }
        selection = sb.toString();
        // A value of 1 copies the text to the clipboard and closes the popup.
        if (totalParagraph == 1) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("", selection));
            contentView.dismissCopyPopup();
        } else { // still selecting: the selection's handles and the copy bar
            contentView.showCopyPopup(new PointF(startX, startY), new PointF(x, y), true);
        }
    }

    private static int lineAt(float y, float top, float lineHeight, int count) {
        int index = (int) ((y - top) / lineHeight);
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    public int getPageWidthOrHeight() {
        // Always the view's height.
        return viewHeight();
    }
}
