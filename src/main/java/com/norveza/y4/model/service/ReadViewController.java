package com.norveza.y4.model.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.athena.android.sdk.DataObject;
import com.norveza.android.utils.StringUtil;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.Subscribe;
import com.norveza.controller.main.R;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.event.ChapterUpdateEvent;
import com.norveza.events.CatalogUpdateEvent;
import com.norveza.payment.event.PaymentEvent;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.common.contants.Constant;
import com.norveza.y4.common.contants.ReaderDirection;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.exception.BookEmptyException;
import com.norveza.y4.exception.OpenBookException;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.listener.ReadHostListener;
import com.norveza.y4.listener.ReadDataListener;
import com.norveza.y4.model.domain.FontData;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;
import com.norveza.y4.renderer.ReaderRender;
import com.norveza.y4.theme.ReadSkinHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reading engine of online and text books: lays the text of the current chapter out into pages
 * of the view's size with the settings' font size and margins, draws the current page and turns
 * pages, fetching the next or previous chapter through the data listener at a chapter's end.
 */
public class ReadViewController extends ReadViewBase {

    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private StaticLayout layout;
    /** First line of each page of the current chapter. */
    private final List<Integer> pageStartLines = new ArrayList<>();
    private int pageIndex;
    private Bitmap pageBitmap;
    private boolean pendingLastPage;
    /** Character where a local file's bookmark points, until the first layout places it. */
    private int pendingStartChar = -1;
    /** Byte offset a jump's bookmark points at (saveBookmark), until the chapter opened next places it. */
    private int pendingStartByte = -1;
    /** A local file's chapters (an .epub's spine, a text file's headings), read whole by getStartPage. */
    private LocalEpub epub;

    public ReadViewController(Context context) {
        super(context);
        EventBus.register(this);
    }

    /**
     * A saved catalog of this reader's own book updates the intro of this reader's ReadActivity; a
     * description that this leaves empty (none kept from the cover) is asked for again.
     */
    @Subscribe
    public void onEvent(CatalogUpdateEvent event) {
        Y4BookInfo book = getBookInfo();
        if (book != null && event.bookId != null && event.bookId.equals(book.getBookID())
                && mContext instanceof ReadActivity) {
            final ReadActivity reader = (ReadActivity) mContext;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    reader.onEventMainThread(new ChapterUpdateEvent());
                    reader.requestBookDesc();
                }
            });
        }
    }

    /** A chapter bought on entry (auto-buy, result 28) while its pay page shows is read again. */
    @Subscribe
    public void onEventMainThread(PaymentEvent event) {
        if (event.getResultType() == 28 && event.getResponse() != null && event.getResponse().getCode() != null
                && event.getResponse().getCode() == 200 && isPayChapter()) {
            refreshChapter();
        }
    }

    /** A local file with no text (none, or blanks only) is an empty book; a missing one is no book. */
    @Override
    public void init(FontData fontData) throws FileNotFoundException, BookEmptyException, OpenBookException {
        super.init();
        initSession();
        initSettings();
        this.fontData = fontData;
        if (pageWidth <= 0 || pageHeight <= 0) {
            // The page fills the view as the bitmap does; paginate insets the text by the margins.
            pageWidth = readSettings.getBitmapWidth();
            pageHeight = readSettings.getBitmapHeight();
        }
        readerRender = new ReaderRender(mContext, this, readSettings);
        readerRender.init(readSettings.isScreenPortrait() ? 0 : 1, pageWidth, pageHeight);
        if (BookTypeUtils.isLocalBook(bookInfo) && !TextUtils.isEmpty(bookInfo.getFliePath())) {
            try (FileInputStream in = new FileInputStream(bookInfo.getFliePath())) {
                int b = in.read();
                while (b >= 0 && b <= ' ') {
                    b = in.read();
                }
                if (b < 0) {
                    throw new BookEmptyException(bookInfo.getFliePath());
                }
            } catch (FileNotFoundException e) {
                throw e;
            } catch (IOException e) {
                throw new OpenBookException(e.getMessage());
            }
        }
    }

    private int margin() {
        int margin = readSettings == null ? 0 : readSettings.getSettingsData().getMarginSize();
        return margin > 0 ? margin : Math.round(16 * mContext.getResources().getDisplayMetrics().density);
    }

    private int top() {
        return readSettings == null ? 0 : readSettings.getTopPadding() + margin();
    }

    /** Lays the chapter's text out into pages of the current size and font. */
    private void paginate(Y4ChapterInfo chapter) {
        pageStartLines.clear();
        layout = null;
        String text = chapter == null ? null : chapter.getChapterContent();
        if (TextUtils.isEmpty(text) || pageWidth <= 0 || pageHeight <= 0) {
            return;
        }
        int size = readSettings.getSettingsData().getTextSize();
        textPaint.setTextSize(size > 0 ? size : 16 * mContext.getResources().getDisplayMetrics().density);
        if (readSettings.getTypeface() != null) {
            textPaint.setTypeface(readSettings.getTypeface());
        }
        int width = Math.max(1, pageWidth - 2 * margin());
        int height = Math.max(1, pageHeight - top() - margin() * 2);
        layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.2f,
                readSettings.getSettingsData().getLineSpacing(), false);
        int line = 0;
        while (line < layout.getLineCount()) {
            pageStartLines.add(line);
            int limit = layout.getLineTop(line) + height;
            int next = line;
            while (next < layout.getLineCount() && layout.getLineBottom(next) <= limit) {
                next++;
            }
            line = Math.max(next, line + 1);
        }
        chapter.setChapterPageCount(pageStartLines.size());
    }

    @Override
    public void openChapter(Y4BookInfo book, Y4ChapterInfo chapter) {
        bookInfo = book;
        book.setCurChapter(chapter);
        setChapterIndex(chapter.getChapterIndex());
        setChapterTitle(chapter.getName());
        paginate(chapter);
        int count = pageStartLines.size();
        if (pendingLastPage) {
            pageIndex = Math.max(0, count - 1);
            pendingLastPage = false;
        } else {
            pageIndex = Math.max(0, Math.min(chapter.getPageIndex(), count - 1));
        }
        if (pendingStartByte >= 0 && layout != null) {
            // The byte offset, as getBookmark counts it, becomes the character it falls on.
            byte[] bytes = layout.getText().toString().getBytes(Charset.forName("UTF-8"));
            pendingStartChar = new String(Arrays.copyOf(bytes, Math.min(pendingStartByte, bytes.length)),
                    Charset.forName("UTF-8")).length();
            pendingStartByte = -1;
        }
        if (pendingStartChar >= 0 && layout != null) {
            int line = layout.getLineForOffset(Math.min(pendingStartChar, layout.getText().length()));
            pageIndex = 0;
            while (pageIndex + 1 < count && pageStartLines.get(pageIndex + 1) <= line) {
                pageIndex++;
            }
            pendingStartChar = -1;
        }
        chapter.setPageIndex(pageIndex);
        drawCurrentPage();
        if (count > 0) {
            onNormalChapterChanged();
        }
        onPageLoaded(count > 0 ? Constant.DrawType.DRAW_PAGE_TYPE : isPayChapter()
                ? Constant.DrawType.DRAW_PAY_PAGE_TYPE : Constant.DrawType.DRAW_CONTENT_FAIL_PAGE_TYPE);
        // The settings panel shows the size the page is laid out with and unlocks its buttons.
        onChapterSwitched(chapter);
    }

    private void drawCurrentPage() {
        if (pageWidth <= 0 || pageHeight <= 0) {
            return;
        }
        if (pageBitmap == null || pageBitmap.getWidth() != pageWidth || pageBitmap.getHeight() != pageHeight) {
            pageBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
        }
        boolean content = layout != null && !pageStartLines.isEmpty();
        boolean pay = !content && isPayChapter();
        renderState.setDrawType(content ? Constant.DrawType.DRAW_PAGE_TYPE
                : pay ? payDrawType() : Constant.DrawType.DRAW_LOADING_TYPE);
        renderState.setProgress(getReadPercent() * 100, pageIndex, pageStartLines.size());
        readerRender.drawBackground(pageBitmap, renderState);
        // A chapter still to be paid (type -4): its pay page, with the buy button in the middle.
        RectF button = new RectF();
        if (pay) {
            button.set(pageWidth / 4f, pageHeight / 2f, pageWidth * 3 / 4f, pageHeight / 2f + pageHeight / 12f);
            renderState.setChapterName(getCurrentChapter().getName());
            renderState.setButtonText(ReaderRender.KEY_PAY_BUTTON, mContext.getString(
                    renderState.getDrawType() == Constant.DrawType.DRAW_REFRESH_TYPE ? R.string.refresh : R.string.payment_buy));
            // A Migu chapter costs its book's Migu price (the stored book's, as the Migu order reads it);
            // a book paid directly is ordered whole at its privilege price.
            renderState.setDouPrice(BookTypeUtils.isMiguBookType(getBookInfo().getBookType()) && mContext instanceof ReadHostListener
                    ? mContext.getString(R.string.buy_page_migu_price, ((ReadHostListener) mContext).getBookPrice(getBookInfo()))
                    : mContext.getString(R.string.buy_page_price, BookTypeUtils.isDirectPayBook(getBookInfo())
                            ? getBookInfo().getDouPrice() : getCurrentChapter().getDiscountPrice()));
        }
        renderState.setButtonRect(ReaderRender.KEY_PAY_BUTTON, button);
        if (content) {
            Canvas canvas = new Canvas(pageBitmap);
            int first = pageStartLines.get(pageIndex);
            int end = pageIndex + 1 < pageStartLines.size() ? pageStartLines.get(pageIndex + 1) : layout.getLineCount();
            textPaint.setColor(isNightMode() ? Color.LTGRAY : Color.BLACK);
            canvas.save();
            canvas.translate(margin(), top() - layout.getLineTop(first));
            canvas.clipRect(0, layout.getLineTop(first), layout.getWidth(),
                    end < layout.getLineCount() ? layout.getLineTop(end) : layout.getHeight());
            layout.draw(canvas);
            canvas.restore();
            notifyPageObjects(getChapterIndex(), first, pageCharacters(first, end), false, getCurrentChapter());
        }
        readerRender.drawPageInfo(pageBitmap, renderState);
        if (pay) {
            readerRender.drawButton(new Canvas(pageBitmap), false, ReaderRender.KEY_PAY_BUTTON, renderState);
        }
        if (pageView != null) {
            pageView.requestRedraw();
        }
    }

    /** Each character of lines [first, end) where it stands on the page, for text selection. */
    private List<DataObject.AthObject> pageCharacters(int first, int end) {
        List<DataObject.AthObject> objects = new ArrayList<>();
        CharSequence text = layout.getText();
        for (int line = first; line < end; line++) {
            int y = top() + layout.getLineBaseline(line) - layout.getLineTop(first);
            for (int i = layout.getLineStart(line); i < layout.getLineEnd(line); i++) {
                DataObject.AthObject object = new DataObject.AthObject();
                object.text = String.valueOf(text.charAt(i));
                object.x = margin() + Math.round(layout.getPrimaryHorizontal(i));
                object.y = y;
                objects.add(object);
            }
        }
        return objects;
    }

    @Override
    public boolean isNightMode() {
        return ReadSkinHelper.isNightSkin();
    }

    @Override
    public void setPageRect(int fullWidth, int fullHeight, int textWidth, int paddingTop) {
        if (fullWidth == pageWidth && fullHeight == pageHeight) {
            return;
        }
        super.setPageRect(fullWidth, fullHeight, textWidth, paddingTop);
        refreshPage();
    }

    @Override
    public void refreshPage() {
        Y4ChapterInfo chapter = getCurrentChapter();
        if (isPayChapter() && !isChapterLoadPending(getCurrentChapterIndex()) && isStoredPaid(chapter)) {
            // A pay page whose chapter the catalog store holds paid now (bought elsewhere, as the
            // privilege answer tells ReadActivity) asks for its text, once the catalog is there.
            loadPage(ReaderDirection.SPECIFIED);
        } else if (chapter != null) {
            chapter.setPageIndex(pageIndex);
            openChapter(bookInfo, chapter);
        }
    }

    private boolean isStoredPaid(Y4ChapterInfo chapter) {
        BookCatalogBean row = BookCatalogDataHelper.getInstance().getBookCatalogBeanByCid(bookInfo.getUserID(),
                bookInfo.getBookID(), bookInfo.getSourceID(), chapter.getCid());
        return row != null && row.getPayState() == 1;
    }

    /** BaseReadActivity hands the space style chosen in more settings (0 to 3) here. */
    @Override
    public void setFontSize(int spaceStyle) {
        readSettings.setSpaceStyle(spaceStyle);
        refreshPage();
    }

    /** A turn taken back by the finger: the page turned before the animation goes back. */
    @Override
    public void onCancelTurn(OnReadViewEventListener.CancelType cancelType) {
        if (cancelType == OnReadViewEventListener.CancelType.CANCEL_TURN_NEXT) {
            turnToPrevPage();
        } else {
            turnToNextPage();
        }
    }

    @Override
    public Y4ChapterInfo getCurrentChapter() {
        return bookInfo == null ? null : bookInfo.getCurChapter();
    }

    @Override
    public Bitmap getCurrentBitmap() {
        return pageBitmap;
    }

    @Override
    public Bitmap getBitmapForChapter(Y4ChapterInfo chapter) {
        return pageBitmap;
    }

    @Override
    public Bitmap[] getPageBitmaps() {
        return new Bitmap[]{pageBitmap};
    }

    @Override
    public int getCurrentPageIndex() {
        return pageIndex;
    }

    /** The current page's text, as read aloud; null while no page is laid out. */
    @Override
    public List<String> getPageTexts() {
        if (layout == null || pageIndex >= pageStartLines.size()) {
            return null;
        }
        int end = pageIndex + 1 < pageStartLines.size() ? pageStartLines.get(pageIndex + 1) : layout.getLineCount();
        return Arrays.asList(layout.getText().subSequence(layout.getLineStart(pageStartLines.get(pageIndex)),
                layout.getLineEnd(end - 1)).toString());
    }

    @Override
    public int getChapterPageCount() {
        return pageStartLines.size();
    }

    @Override
    public int getTotalPages() {
        return pageStartLines.size();
    }

    @Override
    public boolean isFirstPage() {
        return pageIndex == 0 && isFirstChapter();
    }

    @Override
    public boolean isLastPage() {
        return pageIndex >= pageStartLines.size() - 1 && isLastChapter();
    }

    private boolean isPayChapter() {
        Y4ChapterInfo chapter = getCurrentChapter();
        return chapter != null && "-4".equals(chapter.getChapterType());
    }

    /** A pay chapter's page by BookReaderModel's rule: a privilege book's refresh, countdown or order page. */
    private Constant.DrawType payDrawType() {
        return BookReaderModel.getChapterDrawType(bookInfo, BookReaderModel.isPrivilegeBook(bookInfo));
    }

    /** A button is there to tap only where the pay page drew it. */
    @Override
    public boolean isInArea(RectF f) {
        return isPageReady() && f != null && !f.isEmpty();
    }

    @Override
    public boolean isPageReady() {
        // As BookReaderModel: true on a pay page, where a long press starts no text selection.
        return isPayChapter() && renderState.getDrawType() == payDrawType();
    }

    @Override
    public boolean hasPrevPage() {
        return pageIndex > 0 || !isFirstChapter();
    }

    @Override
    public float getReadPercent() {
        // The whole book's share read: the chapters before this one and this chapter's pages so far.
        int count = pageStartLines.size();
        float chapter = count == 0 ? 0f : (pageIndex + 1) / (float) count;
        return isCatalogEmpty() ? chapter : (Math.max(0, getChapterIndex()) + chapter) / catalogItems.size();
    }

    @Override
    public void goToPage(int page) {
        if (page >= 0 && page < pageStartLines.size()) {
            pageIndex = page;
            getCurrentChapter().setPageIndex(page);
            drawCurrentPage();
            // As BookReaderModel's page turns: the page shown is reported (read aloud goes on).
            onPageLoaded(Constant.DrawType.DRAW_PAGE_TYPE);
        }
    }

    @Override
    public void turnToNextPage() {
        if (pageIndex + 1 < pageStartLines.size()) {
            goToPage(pageIndex + 1);
        } else if (isLastChapter() && mReadDataListener != null) {
            // Turning past the book's last page leads on to the recommendation screen.
            mReadDataListener.onNoMoreNextChapter(mContext, false, bookInfo);
        } else {
            jumpToNextChapter();
        }
    }

    /**
     * A local file's book: reads the file into its chapter (worker thread) and remembers where the
     * bookmark's byte offset falls. -1 when there is no file to read.
     */
    @Override
    public int getStartPage() {
        Y4ChapterInfo chapter = getCurrentChapter();
        if (bookInfo == null || chapter == null || TextUtils.isEmpty(bookInfo.getFliePath())) {
            return -1;
        }
        File file = new File(bookInfo.getFliePath());
        byte[] bytes = new byte[(int) file.length()];
        try {
            if (bookInfo.getFliePath().trim().toLowerCase().endsWith(".epub")) {
                epub = LocalEpub.read(file, bookInfo.getBookName());
            } else {
                try (FileInputStream in = new FileInputStream(file)) {
                    int read = 0;
                    while (read < bytes.length) {
                        int n = in.read(bytes, read, bytes.length - read);
                        if (n < 0) {
                            break;
                        }
                        read += n;
                    }
                }
                epub = LocalEpub.ofText(new String(bytes, charsetOf(bytes)), bookInfo.getBookName());
            }
            // The file's chapters make the catalog; the bookmark's chapter id is its index.
            List<Y4CatalogInfo> catalog = new ArrayList<>();
            for (int i = 0; i < epub.texts.size(); i++) {
                Y4CatalogInfo item = new Y4CatalogInfo();
                item.setChapterIndex(i);
                item.setChapterId(String.valueOf(i));
                item.setChapterName(epub.titles.get(i));
                catalog.add(item);
            }
            setCatalogItems(catalog);
            int index = Math.max(0, Math.min(StringUtil.parseInt(chapter.getCid(), 0), catalog.size() - 1));
            chapter.setChapterIndex(index);
            chapter.setCid(String.valueOf(index));
            chapter.setName(epub.titles.get(index));
            bytes = epub.texts.get(index).getBytes("UTF-8");
        } catch (IOException e) {
            return -1;
        }
        Charset charset = charsetOf(bytes);
        chapter.setChapterBytes(bytes);
        chapter.setChapterContent(new String(bytes, charset));
        if (TextUtils.isEmpty(chapter.getName())) {
            chapter.setName(bookInfo.getBookName());
        }
        int offset = chapter.getBookmarkByteOffset();
        pendingStartChar = offset > 0 && offset <= bytes.length
                ? new String(Arrays.copyOf(bytes, offset), charset).length() : 0;
        return 0;
    }

    @Override
    public void saveBookmark(int offsetType, int chapterIndex, int offset) {
        pendingStartByte = offset;
    }

    /** Where the current page starts: a byte offset into the chapter's text, as getStartPage reads it. */
    @Override
    public DataObject.AthBookmark getBookmark() {
        Y4ChapterInfo chapter = getCurrentChapter();
        if (layout == null || chapter == null || pageStartLines.isEmpty()) {
            return null;
        }
        int start = layout.getLineStart(pageStartLines.get(pageIndex));
        byte[] bytes = chapter.getChapterBytes();
        Charset charset = bytes != null ? charsetOf(bytes) : Charset.forName("UTF-8");
        int position = layout.getText().subSequence(0, start).toString().getBytes(charset).length;
        return new DataObject.AthBookmark(0, 0, position, chapter.getCid());
    }

    /** UTF-8 when the bytes decode as UTF-8, else GBK, the other encoding of text books here. */
    private static Charset charsetOf(byte[] bytes) {
        try {
            Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
            return Charset.forName("UTF-8");
        } catch (CharacterCodingException e) {
            return Charset.forName("GBK");
        }
    }

    @Override
    public void turnToPrevPage() {
        if (layout == null && getCurrentChapter() != null && getCurrentChapter().getChapterContent() != null) {
            // Nothing laid out yet (a local file just read): show its page instead of turning.
            refreshPage();
        } else if (pageIndex > 0) {
            goToPage(pageIndex - 1);
        } else if (!isFirstChapter()) {
            pendingLastPage = true;
            loadChapterAt(getCurrentChapterIndex() - 1);
        } else if (mReadDataListener != null) {
            mReadDataListener.onNoMorePreChapter(true);
        }
    }

    @Override
    public void jumpToNextChapter() {
        if (!isLastChapter()) {
            loadChapterAt(getCurrentChapterIndex() + 1);
        } else if (mReadDataListener != null) {
            mReadDataListener.onNoMoreNextChapter(mContext, true, bookInfo);
        }
    }

    @Override
    public void onPrevChapterTap() {
        if (!isFirstChapter()) {
            loadChapterAt(getCurrentChapterIndex() - 1);
        }
    }

    /** Asks the data listener for the chapter of the catalog row and opens it when it comes. */
    @Override
    public void loadChapterAt(int chapterIndex) {
        if (isCatalogEmpty() || chapterIndex < 0 || chapterIndex >= catalogItems.size() || mReadDataListener == null) {
            return;
        }
        final Y4CatalogInfo catalog = catalogItems.get(chapterIndex);
        final Y4ChapterInfo chapter = new Y4ChapterInfo();
        chapter.setChapterIndex(chapterIndex);
        chapter.setCid(catalog.getChapterId());
        chapter.setName(catalog.getChapterName());
        if (epub != null && BookTypeUtils.isLocalBook(bookInfo)) {
            chapter.setChapterContent(epub.texts.get(chapterIndex));
            openChapter(bookInfo, chapter);
            return;
        }
        setChapterLoading(true);
        renderState.setDrawType(Constant.DrawType.DRAW_LOADING_TYPE);
        mReadDataListener.getChapterInfo(bookInfo, chapter, new ReadDataListener.ChapterInfoCallback() {
            @Override
            public void onChapterLoaded(Y4ChapterInfo loaded) {
                setChapterLoading(false);
                if (isAlive()) {
                    // The catalog row's pay mode and prices, which the pay page's buy button hands on.
                    Y4ChapterInfo shown = loaded != null ? loaded : chapter;
                    shown.setPayMode(String.valueOf(catalog.getPayMode()));
                    shown.setDiscountPrice(catalog.getChapterPrice());
                    shown.setOriginalPrice(catalog.getOriginalPrice());
                    openChapter(bookInfo, shown);
                    // The reader sets the book's pay type for the chapter, and buys it when auto-buy is on.
                    if (mReadPageListener != null) {
                        mReadPageListener.resetBookPayType(bookInfo);
                    }
                }
            }
        }, isPreferentialFree(), false);
    }

    @Override
    public void setChapterIndex(int chapterIndex) {
        super.setChapterIndex(chapterIndex);
    }

    @Override
    public Y4ChapterInfo getChapterAtPoint(RectF rectF) {
        return getCurrentChapter();
    }

    @Override
    public Constant.DrawType getDrawTypeAt(RectF rectF) {
        return renderState.getDrawType();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
    }
}
