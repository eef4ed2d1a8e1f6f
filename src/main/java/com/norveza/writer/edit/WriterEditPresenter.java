/*
 * Coordinates editing one book and its current chapter: it copies the editor's latest names and
 * content from the callback into the model's beans, then stores them locally or sends them through
 * the model's network calls. A background HandlerThread runs autosave every 60 s, tied to the
 * screen: initData creates the thread, onResume starts the timer, onPause stops it and onDestroy
 * quits the thread. The modified flag, raised by the update methods, gates saveLocal, so edits
 * reported only through onBookNameChanged or onChapterNameChanged do not make it write by
 * themselves. Label counts come from a registered cache.
 */
package com.norveza.writer.edit;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.norveza.android.net.ApiResponse;
import com.norveza.common.utils.TimeUtils;
import com.norveza.base.statistics.StatisticsUtils;
import com.norveza.cache.CacheRegistry;
import com.norveza.cache.LabelCache;
import com.norveza.writer.WriterConstants;
import com.norveza.writer.dao.WriterBookDao;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bean.WriterChapterInfoBean;
import com.norveza.writer.label.LabelClassBean;
import com.norveza.writer.label.LabelManager;
import com.norveza.writer.label.LabelSelectListener;

import java.util.List;

import org.json.JSONException;

public class WriterEditPresenter {

    public static final String AUTO_SAVE_THREAD_NAME = "EditAutoSave";
    private static final String TAG = "WriterEditPresenter";

    /**
     * 自动保存时间间隔60s
     */
    private static final int AUTO_SAVE_INTERVAL = 60 * 1000;

    /**
     * 自动保存线程的handler
     */
    private HandlerThread mHandlerThread;
    /**
     * Bound to the HandlerThread's looper, so autosave runs off the main thread; it stays null
     * until startAutoSaveThread.
     */
    private Handler autoSaveHandler;

    /**
     * 自动保存的runnable
     */
    private Runnable autoSaveRunnable;

    /**
     * Raised by each update method and updateBrief; while it is false, saveLocal writes nothing.
     * Only setModified lowers it again, and a save does not reset it.
     */
    private boolean modified = false;
    /**
     * Becomes true on the first saveLocal that actually writes, whether that call comes from the
     * timer or from a caller.
     */
    private boolean hasAutoSaved = false;

    /**
     * May be null with the no-argument constructor; getEditedBook, getEditedChapter and the timer
     * check for that, but the upload and publish methods call it unchecked and so need a callback.
     */
    private WriterEditCallback editCallback;
    private WriterEditModel writerDataManager;
    private LabelManager labelManager;

    public WriterEditPresenter() {
        this(null);
    }

    public WriterEditPresenter(WriterEditCallback editCallback) {
        this.editCallback = editCallback;
        writerDataManager = new WriterEditModel();
        labelManager = new LabelManager();
    }

    /**
     * Must run before startAutoSave, which returns silently while the thread or handler is
     * missing. A second call starts another thread and replaces the reference to the first.
     */
    public void startAutoSaveThread() {
        mHandlerThread = new HandlerThread(AUTO_SAVE_THREAD_NAME);
        mHandlerThread.start();
        autoSaveHandler = new Handler(mHandlerThread.getLooper());
    }

    public void startAutoSave() {
        if (mHandlerThread == null || autoSaveHandler == null) {
            return;
        }
        // The runnable is built once and reused, so stopAutoSave can remove it by identity. After
        // each run it reposts itself whether or not anything was saved, which gives a fixed 60 s
        // cycle.
        if (autoSaveRunnable == null) {
            autoSaveRunnable = new Runnable() {
                @Override
                public void run() {
                    if (saveLocal()) {
                        long successTime = TimeUtils.getCurrentTime();
                        if (editCallback != null) {
                            editCallback.onAutoSaved(successTime);
                        }
                    }
                    autoSaveHandler.postDelayed(this, AUTO_SAVE_INTERVAL);
                }
            };
        }
        // The first run waits a full interval, so resuming never saves at once. Calling this again
        // without stopAutoSave queues a second copy of the same runnable.
        autoSaveHandler.postDelayed(autoSaveRunnable, AUTO_SAVE_INTERVAL);
    }

    public void stopAutoSave() {
        if (mHandlerThread == null || autoSaveHandler == null || autoSaveRunnable == null) {
            return;
        }
        // Removes every pending post of the runnable; the thread itself keeps running until
        // quitAutoSaveThread.
        autoSaveHandler.removeCallbacks(autoSaveRunnable);
    }

    public void quitAutoSaveThread() {
        if (mHandlerThread == null || autoSaveHandler == null) {
            return;
        }
        // Looper quit discards pending messages, so a queued autosave is dropped rather than run.
        mHandlerThread.quit();
    }

    public WriterBookInfoBean getBookInfo(int loaclBookId) {
        return writerDataManager.loadBook(loaclBookId);
    }

    public WriterChapterInfoBean getChapterInfo(int localBookId, int localChapterId) {
        return writerDataManager.loadChapter(localBookId, localChapterId);
    }

    public WriterChapterInfoBean getChapterInfoById(String chapterId) {
        return writerDataManager.loadChapterById(chapterId);
    }

    public ApiResponse requestChapterContent(String bookId, String chapterId, String contentTime, String content) {
        return writerDataManager.fetchContent(bookId, chapterId, contentTime, content);
    }

    /**
     * Pulls the editor's latest edits into the beans and expects both beans to exist. When
     * shouldSkipSave is false, the book is saved. The chapter is saved only when
     * isChapterUnchanged is false, after it is tied to the book's ids. The method returns true
     * even if only the book was written.
     */
    public boolean saveLocal() {

        boolean dataSaved = false;

        WriterBookInfoBean bookInfo = getEditedBook();
        WriterChapterInfoBean chapterInfo = getEditedChapter();

        if (!shouldSkipSave(bookInfo, chapterInfo)) {
            hasAutoSaved = true;
            updateNewestChapterInfo(bookInfo, chapterInfo);
            writerDataManager.saveBook(bookInfo, true);
            if (!isChapterUnchanged(chapterInfo)) {
                chapterInfo.setLocalBookId(bookInfo.getLocalId());
                chapterInfo.setBookId(bookInfo.getBookId());
                // Size is the content length as text: content "Hello" gives "5", and null or empty
                // content gives "0".
                chapterInfo.setSize(TextUtils.isEmpty(chapterInfo.getContent()) ? "0" : String.valueOf(chapterInfo.getContent().length()));
                writerDataManager.saveChapter(chapterInfo, true);
            }
            dataSaved = true;
        }
        return dataSaved;
    }

    /**
     * A chapter without a positive local id becomes the book's newest chapter outright. An
     * existing chapter updates the book's newest name and status only when the DAO's newest
     * chapter for this book has the same local id.
     */
    private void updateNewestChapterInfo(WriterBookInfoBean bookInfo, WriterChapterInfoBean chapterInfo) {
        if (chapterInfo.getLocalChapterId() <= 0) {
            bookInfo.setNewestChapterName(chapterInfo.getChapterName());
            bookInfo.setNewestChapterStatus(chapterInfo.getStatus());
        } else {
            WriterChapterInfoBean newestChapter = WriterBookDao.getNewestChapter(bookInfo.getLocalId());
            if (newestChapter != null && newestChapter.getLocalChapterId() == chapterInfo.getLocalChapterId()) {
                bookInfo.setNewestChapterName(chapterInfo.getChapterName());
                bookInfo.setNewestChapterStatus(chapterInfo.getStatus());
            }
        }
    }

    public boolean hasAutoSaved() {
        return hasAutoSaved;
    }

    public ApiResponse publishBook() throws JSONException {
        WriterBookInfoBean bookInfo = getEditedBook();
        // An online book only adds a statistics event here; the publish request is made in both
        // cases.
        if (bookInfo.getIsOnLine() == 1) {
            StatisticsUtils.onEvent("WriterEditActivity", "wr_e_p_c_p34");
        }
        return writerDataManager.publishBook(bookInfo);
    }

    public ApiResponse publishChapter() throws JSONException {
        WriterBookInfoBean bookInfo = getEditedBook();
        WriterChapterInfoBean chapterInfo = getEditedChapter();
        chapterInfo.setLocalBookId(bookInfo.getLocalId());
        chapterInfo.setBookId(bookInfo.getBookId());
        // Unlike uploadChapter, empty content leaves the stored size as it was instead of
        // setting "0".
        if (!TextUtils.isEmpty(chapterInfo.getContent())) {
            chapterInfo.setSize(String.valueOf(chapterInfo.getContent().length()));
        }
        // The callback receives the filled bean before the request, and its boolean result does
        // not change what is sent.
        editCallback.prepareChapter(chapterInfo);
        return writerDataManager.publishChapter(bookInfo, chapterInfo);
    }

    public ApiResponse uploadBook() throws JSONException {
        WriterBookInfoBean bookInfo = getEditedBook();
        if (bookInfo.getIsOnLine() == 1) {
            StatisticsUtils.onEvent("WriterEditActivity", "wr_e_p_c_p34");
        }
        editCallback.prepareBook(bookInfo);
        // The book is sent with the status it already has, while uploadChapter forces its chapter
        // to the draft state.
        return writerDataManager.modifyBook(bookInfo, bookInfo.getStatus(), 4);
    }

    public ApiResponse uploadChapter() throws JSONException {
        WriterBookInfoBean bookInfo = getEditedBook();
        WriterChapterInfoBean chapterInfo = getEditedChapter();
        chapterInfo.setLocalBookId(bookInfo.getLocalId());
        chapterInfo.setBookId(bookInfo.getBookId());
        chapterInfo.setSize(TextUtils.isEmpty(chapterInfo.getContent()) ? "0" : String.valueOf(chapterInfo.getContent().length()));
        editCallback.prepareChapter(chapterInfo);
        // The chapter goes up as a draft whatever its current status is.
        return writerDataManager.modifyChapter(bookInfo, chapterInfo,
                WriterConstants.STATE_DRAFT,
                4);
    }

    public ApiResponse publishAllDraftChapters(String status) throws JSONException {
        WriterBookInfoBean bookInfo = getEditedBook();
        return writerDataManager.publishAllDraftChapters(bookInfo, status);
    }

    /**
     * Returns the model's bean as is; getEditedBook copies the editor's latest name onto it first.
     */
    public WriterBookInfoBean getCurrentBook() {
        return writerDataManager.getBookInfo();
    }

    public WriterChapterInfoBean getCurrentChapter() {
        return writerDataManager.getChapterInfo();
    }

    /**
     * Writes the editor's book name onto the bean the model returns, and does nothing more when
     * there is no callback or no bean.
     */
    public WriterBookInfoBean getEditedBook() {
        WriterBookInfoBean bookInfo = writerDataManager.getBookInfo();
        if (editCallback != null && bookInfo != null) {
            WriterEditData editData = editCallback.getWriterEditData();
            bookInfo.setBookName(editData.getBookName());
        }
        return bookInfo;
    }

    /**
     * Writes the editor's chapter name and content onto the model's chapter bean, under the same
     * null guards as getEditedBook.
     */
    public WriterChapterInfoBean getEditedChapter() {
        WriterChapterInfoBean chapterInfo = writerDataManager.getChapterInfo();
        if (editCallback != null && chapterInfo != null) {
            WriterEditData editData = editCallback.getWriterEditData();
            chapterInfo.setChapterName(editData.getChapterName());
            chapterInfo.setContent(editData.getContent());
        }
        return chapterInfo;
    }

    /**
     * Loads labels through the manager before reading its class list, so the list reflects that
     * load.
     */
    public List<LabelClassBean> loadLabelList(Context context) {
        labelManager.loadLabels(context);
        return labelManager.getLabelClassList();
    }

    public int getLabelCount(int labelId) {
        int labelNum = 0;
        LabelClassBean labelClassBean = getLabelByIdFromCache(labelId);
        if (null != labelClassBean) {
            labelNum = labelClassBean.getNum();
        }
        return labelNum;
    }

    public LabelClassBean getLabelByIdFromCache(int labelId) {
        LabelClassBean bean = null;
        // Without a registered "writerLabelCache" this returns null, and getLabelCount then returns
        // 0.
        LabelCache writerLabelCache = (LabelCache) CacheRegistry.getCache("writerLabelCache");
        if (null != writerLabelCache) {
            bean = writerLabelCache.getLabel(String.valueOf(labelId));
        }
        return bean;
    }

    /**
     * 判断是否无需保存
     *
     * @return true：无需保存  false：需要保存
     */
    public boolean shouldSkipSave(WriterBookInfoBean bookInfo, WriterChapterInfoBean chapterInfo) {
        // Skips when the model judges book and chapter empty, or when no update method has raised
        // the flag since it was last cleared.
        return writerDataManager.isBookAndChapterEmpty(bookInfo, chapterInfo)
                || !modified;
    }

    /**
     * Delegates to the model's emptiness test, so "unchanged" here means empty by that test, not
     * compared with a stored copy.
     */
    public boolean isChapterUnchanged(WriterChapterInfoBean chapterInfo) {
        return writerDataManager.isChapterEmpty(chapterInfo);
    }

    /**
     * The presenter's own emptiness test, separate from the model's test that shouldSkipSave uses.
     * The first two helpers together hold when the book has a local id and the book name, chapter
     * name and content are all blank. The third holds for a stored book and chapter with a blank
     * chapter name and content but a non-blank book name.
     */
    public boolean isBookAndChapterEmpty(WriterBookInfoBean bookInfo, WriterChapterInfoBean chapterInfo) {
        return isNewChapterEmpty(bookInfo, chapterInfo)
                || isExistingChapterEmpty(bookInfo, chapterInfo)
                || isChapterContentEmpty(bookInfo, chapterInfo);
    }

    private boolean isNewChapterEmpty(WriterBookInfoBean bookInfo, WriterChapterInfoBean chapterInfo) {
        // trim() is called directly, so the names and content must be non-null; the same holds in
        // the two helpers below.
        String bookName = bookInfo.getBookName().trim();
        String chapterName = chapterInfo.getChapterName().trim();
        String content = chapterInfo.getContent().trim();
        return bookInfo.getLocalId() != -1
                && chapterInfo.getLocalChapterId() == -1
                && bookName.length() == 0
                && chapterName.length() == 0
                && content.length() == 0;
    }

    private boolean isExistingChapterEmpty(WriterBookInfoBean bookInfo, WriterChapterInfoBean chapterInfo) {
        String bookName = bookInfo.getBookName().trim();
        String chapterName = chapterInfo.getChapterName().trim();
        String content = chapterInfo.getContent().trim();
        return bookInfo.getLocalId() != -1
                && chapterInfo.getLocalChapterId() != -1
                && bookName.length() == 0
                && chapterName.length() == 0
                && content.length() == 0;
    }

    private boolean isChapterContentEmpty(WriterBookInfoBean bookInfo, WriterChapterInfoBean chapterInfo) {
        String bookName = bookInfo.getBookName().trim();
        String chapterName = chapterInfo.getChapterName().trim();
        String content = chapterInfo.getContent().trim();
        // Negated, this reads: both local ids set, book name non-blank, and chapter name and
        // content blank.
        return !(bookInfo.getLocalId() == -1
                || chapterInfo.getLocalChapterId() == -1
                || bookName.length() == 0
                || chapterName.length() != 0
                || content.length() != 0);
    }

    /**
     * Marks the book modified first, so saveLocal is not skipped for lack of changes. It saves
     * at once only while the book has no local id.
     */
    public void createChapter(String intro) {
        updateBookName();
        writerDataManager.setBookDescription(intro);
        if (writerDataManager.getBookInfo().getLocalId() == -1) {
            saveLocal();
        }
    }

    public void updateChapterContent() {
        // Every update method sets modified, which lets the next saveLocal write.
        modified = true;
        writerDataManager.markChapterContentModified(getCurrentChapter());
        // Each chapter update also flags the book through updateBookInfo, so a chapter edit is
        // saved together with its book.
        updateBookInfo();
    }

    public void updateChapterStatus() {
        modified = true;
        writerDataManager.markChapterNameModified(getCurrentChapter());
        updateBookInfo();
    }

    public void updateBookInfo() {
        modified = true;
        writerDataManager.markBookModified(getCurrentBook());
    }

    public void updateBookStatus() {
        modified = true;
        writerDataManager.markBookNameModified(getCurrentBook());
    }

    public void updateBookName() {
        modified = true;
        writerDataManager.markBookNameModified(getCurrentBook());
    }

    public void updateBookCover() {
        modified = true;
        writerDataManager.markBookCoverModified(getCurrentBook());
    }

    public void updateBookCategory() {
        modified = true;
        writerDataManager.markBookTagsModified(getCurrentBook());
    }

    /** Starts the autosave thread; the timer runs while the screen is resumed. */
    public void initData() {
        startAutoSaveThread();
    }

    /**
     * Starts the 60 s timer, and has no effect unless initData ran first.
     */
    public void onResume() {
        startAutoSave();
    }

    public void onPause() {
        stopAutoSave();
    }

    public void onDestroy() {
        quitAutoSaveThread();
    }

    /** A published or rejected chapter may be released again once its name or content changed. */
    public boolean isRepublishAllowed() {
        WriterChapterInfoBean chapter = getCurrentChapter();
        // Any set bit of mask 0x11 allows it: a flag of 0x10 gives 0x10 & 0x11 = 0x10, so true,
        // while a flag of 0x02 gives 0, so false.
        return chapter != null && (chapter.getModifyFlag() & 0x11) != 0;
    }

    public void onBookNameChanged() {
        // Unlike updateBookName, this marks the name in the model without setting modified, so by
        // itself it does not make saveLocal write.
        writerDataManager.markBookNameModified(getCurrentBook());
    }

    public void onChapterNameChanged() {
        writerDataManager.markChapterNameModified(getCurrentChapter());
    }

    /** Keeps the brief added on the brief page as the book's description. */
    public void updateBrief(String brief) {
        modified = true;
        writerDataManager.setBookDescription(brief);
        writerDataManager.markBookDescriptionModified(getCurrentBook());
    }

    /** True when the chapter has no server id and a blank name and content. */
    public boolean isChapterEmpty(WriterBookInfoBean bookInfo, WriterChapterInfoBean chapterInfo) {
        return writerDataManager.isChapterEmpty(chapterInfo);
    }

    /**
     * Passing false makes saveLocal skip until another update method runs.
     */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    public boolean showLabelDialog(Activity activity, WriterBookInfoBean bookInfo, LabelSelectListener listener) {
        return writerDataManager.checkClassIdSet(activity, bookInfo, listener);
    }

    public boolean submitWithParams(String[] tagNames, int labelType, String bookName, WriterBookInfoBean bookInfo) {
        // Only asks the model whether the given tag names, label type or book name differ from the
        // bean; nothing is sent.
        return writerDataManager.isTagsOrBindChanged(tagNames, labelType, bookName, bookInfo);
    }
}
