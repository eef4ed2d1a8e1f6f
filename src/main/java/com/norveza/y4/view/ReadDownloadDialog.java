/*
 * Shows a reader-page dialog with one download button whose label, enabled state and click action
 * follow the current book's download state. init picks a comic or novel presenter, and that
 * presenter holds the shared CatalogBottomBarStatus. Three paths write to it and refresh the
 * button: progress callbacks from two download managers, and a background lookup started when the
 * dialog shows. Callbacks post message 1 through the UiHandler, which calls updateButtonState. A
 * click either starts a batch download through the presenter or, when a chapter must be bought
 * first, dismisses the dialog and hands over to the listener set with setReadPayActListener.
 */
package com.norveza.y4.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.dialog.BaseDialog;
import com.norveza.base.common.UiHandler;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.download.core.DownloadStateListener;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.utils.DownloadKeyUtils;
import com.norveza.model.download.DownloadBookManager;
import com.norveza.y4.comics.ComicsBookHandler;
import com.norveza.y4.comics.ComicsDownloadUtil;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.download.manager.ReadDownloadListener;
import com.norveza.y4.download.manager.ReadDownloadManager;
import com.norveza.y4.download.bean.ChapterDownloadTask;
import com.norveza.y4.listener.ReadPageListener;
import com.norveza.y4.model.domain.CatalogBottomBarStatus;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;
import com.norveza.y4.pay.PayUtils;
import com.norveza.y4.source.ChapterSourceHandler;

import java.util.List;

/**
 * Y4的阅读页的下载弹出框
 */
public class ReadDownloadDialog extends BaseDialog implements View.OnClickListener, UiHandler.HandlerCallback,
        DownloadStateListener, ReadDownloadListener, ReaderCallback {
    /**
     * 模式：可选
     */
    private final int downloadMode = 1;
    /**
     * Cast to Activity in init, so the constructor must be given an Activity.
     */
    private Context mContext;
    private View mView;
    private TextView downloadText;
    /**
     * Dereferenced without null checks in init, onClick and updateButtonState, so a non-null book
     * is required.
     */
    private Y4BookInfo mY4BookInfo;
    /**
     * Catalog entries that are scanned for chapters needing purchase and passed whole to
     * batchDownload.
     */
    private List<Y4CatalogInfo> mList;
    /**
     * UiHandler that calls back handleMessage on this dialog; message 1 carries the state in arg1
     * and the truncated progress in arg2.
     */
    private Handler mHandler;
    /**
     * Receives the download-all click when a purchase is needed; it stays null until
     * setReadPayActListener is called.
     */
    private ReadPageListener payActListener;
    private ReadSettings.SettingsData mSettingsData;
    /**
     * Owns the CatalogBottomBarStatus that both callbacks and initDownloadStatus write and that
     * the button code reads.
     */
    private BasePresenter downloadController;

    public ReadDownloadDialog(Context context, Y4BookInfo bookInfo, List<Y4CatalogInfo>
            list, ReadSettings.SettingsData settingsData) {
        super(context);
        mContext = context;
        mY4BookInfo = bookInfo;
        mList = list;
        mSettingsData = settingsData;
        // init runs after the fields are stored, because it reads the book's subtype to choose the
        // presenter.
        init();
    }

    private void init() {
        // Comic subtypes get ComicCatalogPresenter and all others get CatalogPresenter; either way
        // this dialog is passed as the ReaderCallback.
        if (BookTypeUtils.isComics(mY4BookInfo.getBookSubType())) {
            downloadController = new ComicCatalogPresenter((Activity) mContext, this);
        } else {
            downloadController = new CatalogPresenter((Activity) mContext, this);
        }
        mHandler = new UiHandler(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Builds the view, sets the title, then draws the button from whatever status the
        // presenter already holds.
        mView = inflater.inflate(R.layout.y4_download_view, container, false);
        downloadText = (TextView) mView.findViewById(R.id.y4_download_text);
        updateHintText();
        // 初始化当前下载状态
        if (downloadController != null && downloadController.getCatalogBottomBarStatus() != null) {
            updateButtonState(downloadController.getCatalogBottomBarStatus().state, downloadController
                    .getCatalogBottomBarStatus().progress);
        } else {
            // -100 matches no case in updateButtonState, so the default branch draws the initial
            // download-all or trial button.
            updateButtonState(-100, 0);
        }
        return mView;
    }

    /** Whether the whole book is downloaded, under the same keys that the dialog's button reads. */
    public static boolean isAllDownloaded(Y4BookInfo bookInfo) {
        // Comics are checked with download type "2", the same type initDownloadStatus uses for
        // download-all books; novels read mode 0 under the plain book ID, where status 5 is the
        // finished state.
        if (BookTypeUtils.isComics(bookInfo.getBookSubType())) {
            return ComicsDownloadUtil.isChapterDownloaded("2", bookInfo.getUserID(), bookInfo.getBookID());
        }
        DownloadInfo info = DownloadBookManager.getInstance()
                .getDownloadInfo(bookInfo.getUserID(), bookInfo.getBookID(), 0, bookInfo.getBookID());
        // A missing record counts as not downloaded.
        return info != null && info.getDownloadStatus() == 5;
    }

    @Override
    public void onDownloadStateChanged(ChapterDownloadTask task) {
        if (task == null) {
            return;
        }
        // Tasks for other books are ignored.
        if (!TextUtils.equals(task.getBookId(), mY4BookInfo.getBookID())) {
            return;
        }
        // A fresh status object replaces the presenter's, so isDownloading and type are not
        // carried over from the previous status. Progress is truncated by the cast, for example
        // 42.7 becomes 42.
        CatalogBottomBarStatus bottomBarStatus = new CatalogBottomBarStatus();
        bottomBarStatus.progress = (int) task.getProgress();
        bottomBarStatus.state = task.getState();
        downloadController.setCatalogBottomBarStatus(bottomBarStatus);
        // The view is not touched here; the update goes through mHandler and reaches
        // updateButtonState in handleMessage.
        Message message = mHandler.obtainMessage(1);
        message.arg1 = task.getState();
        message.arg2 = (int) task.getProgress();
        mHandler.sendMessage(message);
    }

    /**
     * 更新下载进度和状态
     */
    @Override
    public void updateDownState(String bookName, String bookAuthor, int downloadMode,
                                String chapterId, int downloadState, float progress, boolean isFreeBook) {


        // For this book type the match uses the book's name and author.
        if (mY4BookInfo.getBookType() == BookTypeUtils.TYPE_SHENMA) {
            if (bookName != null && bookName.equals(mY4BookInfo.getBookName()) && bookAuthor.equals(mY4BookInfo
                    .getBookAuthor())) {
                CatalogBottomBarStatus bottomStatus = downloadController.getCatalogBottomBarStatus();
                // State 5 is the finished state, so only it clears isDownloading.
                bottomStatus.isDownloading = downloadState == 5 ? false : true;
                bottomStatus.state = downloadState;
                // State 3 is shown as 99 whatever the reported progress, so a value of 100 in that
                // state still reads 99%.
                if (downloadState == 3) {
                    bottomStatus.progress = 99;
                } else {
                    bottomStatus.progress = (int) progress;
                }
                bottomStatus.type = 0;
                // The status is edited in place on the presenter's object, then the button refresh
                // is posted.
                onBookDownloading(downloadState, progress);
            }
        } else {
            // For other types, the bookName slot is compared with the user ID and the bookAuthor
            // slot with the book ID.
            if (bookName != null && bookName.equals(mY4BookInfo.getUserID()) && bookAuthor.equals(mY4BookInfo
                    .getBookID())) {
                CatalogBottomBarStatus bottomStatus = downloadController.getCatalogBottomBarStatus();
                bottomStatus.isDownloading = downloadState == 5 ? false : true;
                bottomStatus.state = downloadState;
                if (downloadState == 3) {
                    bottomStatus.progress = 99;
                } else {
                    bottomStatus.progress = (int) progress;
                }
                bottomStatus.type = 0;
                onBookDownloading(downloadState, progress);
            }
        }
    }

    private void updateHintText() {
        // Uses title mode 1, with comic and non-comic books getting different title strings.
        setTitleMode(1);
        if (mY4BookInfo != null && BookTypeUtils.isComics(mY4BookInfo.getBookSubType())) {
            // 漫画
            setDialogTitle(mContext.getString(R.string.comic_chose_download_chapter));
        } else {
            setDialogTitle(mContext.getString(R.string.chose_download_chapter));
        }
    }

    /**
     * True if any catalog entry needs buying; a null or empty list gives false.
     */
    private boolean isNeedBuy() {
        if (mList != null && mList.size() > 0) {
            for (int index = mList.size() - 1; index >= 0; --index) {
                if (mList.get(index).isNeedBuy()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans from the last entry and copies the first one needing purchase into a new Y4ChapterInfo
     * with its ID, pay mode as a string, and both prices.
     */
    private Y4ChapterInfo getNeedBuyChapter() {
        if (mList != null && mList.size() > 0) {
            for (int index = mList.size() - 1; index >= 0; --index) {
                Y4CatalogInfo catalogInfo = mList.get(index);
                if (catalogInfo.isNeedBuy()) {
                    Y4ChapterInfo y4ChapterInfo = new Y4ChapterInfo();
                    y4ChapterInfo.setCid(catalogInfo.getChapterId());
                    y4ChapterInfo.setPayMode(String.valueOf(catalogInfo.getPayMode()));
                    y4ChapterInfo.setDiscountPrice(catalogInfo.getChapterPrice());
                    y4ChapterInfo.setOriginalPrice(catalogInfo.getOriginalPrice());
                    return y4ChapterInfo;
                }
            }
        }

        // When no entry needs buying but the subtype needs an AES key and the book has none, the
        // book's current chapter is returned. It is changed in place to pay mode "1", and the
        // result is null if there is no current chapter.
        if (mY4BookInfo != null && BookTypeUtils.needsAesKey(mY4BookInfo.getBookSubType()) && TextUtils
                .isEmpty(mY4BookInfo.getAesKey())) {
            Y4ChapterInfo y4ChapterInfo = mY4BookInfo.getCurChapter();
            if (y4ChapterInfo != null) {
                y4ChapterInfo.setPayMode(String.valueOf(1));
            }
            return y4ChapterInfo;
        }
        return null;
    }

    @Override
    protected void onDialogShow() {
        // The stored state is reloaded first, and then both listeners are registered;
        // onDialogDismiss removes them again.
        initDownloadStatus();
        /* 同时添加其它下载进度回调*/
        DownloadBookManager.getInstance().addDownloadListener(this);
        ReadDownloadManager.getInstance().registerListener(this);
    }

    @Override
    protected void onDialogDismiss() {
        // Unregistering both managers stops callbacks from posting button updates once the dialog
        // is gone.
        DownloadBookManager.getInstance().removeDownloadListener(this);
        ReadDownloadManager.getInstance().unregisterListener(this);
    }

    @Override
    public void onClick(View v) {
        // Download-all books either go to purchase or download with mode 0; other books download
        // with downloadMode 1. Each path logs its own statistics event.
        if (v.getId() == R.id.y4_download_text) {
            if (BookTypeUtils.isDownloadAllType(mY4BookInfo) || BookTypeUtils.isPaidDownloadAllType(mY4BookInfo)) {
                // 点击【下载全本】按钮
                if (isNeedBuy()) {
                    // The dialog closes before the purchase hand-off, which needs payActListener
                    // to have been set.
                    dismiss();
                    Y4ChapterInfo chapterInfo = getNeedBuyChapter();
                    if (chapterInfo != null) {
                        payActListener.onDownLoadAllBtnClick(getSettingsData(), mY4BookInfo, chapterInfo);
                    }
                } else {
                    // Mode 0 is the download-all mode, matching the mode initDownloadStatus reads
                    // for such novels.
                    downloadController.batchDownload(mY4BookInfo, mList, 0, true);
                }
                StatisticsAgent.onEvent("ReadActivity", "r_d_d_a",
                        null);
            } else {
                downloadController.batchDownload(mY4BookInfo, mList, downloadMode, true);
                StatisticsAgent.onEvent("ReadActivity", "r_d_d_t",
                        null);
            }
        }

    }

    @Override
    public ReadSettings.SettingsData getSettingsData() {
        // Returns the settings given to the constructor; the presenter reaches them through
        // ReaderCallback.
        return mSettingsData;
    }

    @Override
    public void onBookDownloading(int downloadState, float progress) {
        // Guarded because mHandler only exists after init; posts the same message 1 as
        // onDownloadStateChanged.
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(1);
            message.arg1 = downloadState;
            message.arg2 = (int) progress;
            mHandler.sendMessage(message);
        }
    }

    public void setReadPayActListener(ReadPageListener payActListener) {
        this.payActListener = payActListener;
    }

    public void setBottomBarStatus(CatalogBottomBarStatus bottomBarStatus) {
        // Only stores the status; callers refresh the button themselves, as the UI task in
        // initDownloadStatus does.
        if (downloadController != null) {
            downloadController.setCatalogBottomBarStatus(bottomBarStatus);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what == 1 is handled; other messages are dropped.
        switch (msg.what) {
            case 1:
                updateButtonState(msg.arg1, msg.arg2);
                break;
            default:
                break;
        }
    }

    private void updateButtonState(int state, int progress) {
        // -2, -1 and 4 offer retry; 0, 1 and 3 show downloading; 2 and 6 show pause; 5 disables
        // the button; any other value draws the start buttons.
        switch (state) {
            // 下载失败
            case -2:
            case -1:
            case 4:
                downloadText.setClickable(true);
                downloadText.setEnabled(true);
                downloadText.setOnClickListener(this);
                downloadText.setText(mContext.getResources().getString(R.string.catalog_bottom_cache_retry));
                break;
            case 0:
                downloadText.setClickable(true);
                downloadText.setEnabled(true);
                // The button stays enabled but has no listener, so taps do nothing while
                // downloading.
                downloadText.setOnClickListener(null);
                downloadText.setText(mContext.getResources().getString(R.string.catalog_bottom_tree_trials_downloading));
                break;
            case 1:
            case 3:
                downloadText.setClickable(true);
                downloadText.setEnabled(true);
                downloadText.setOnClickListener(null);
                // A progress of 0 shows the plain label rather than appending 0%; for example, 37
                // gives the label followed by 37%.
                if (progress > 0) {
                    downloadText.setText(mContext.getResources().getString(R.string
                            .catalog_bottom_tree_trials_downloading) + progress + "%");
                } else {
                    downloadText.setText(mContext.getResources().getString(R.string
                            .catalog_bottom_tree_trials_downloading));
                }
                break;
            case 2:
                downloadText.setClickable(true);
                downloadText.setEnabled(true);
                downloadText.setOnClickListener(this);
                downloadText.setText(mContext.getResources().getString(R.string.catalog_bottom_cache_pause));
                break;
            // 已下载
            case 5:
                downloadText.setClickable(false);
                downloadText.setEnabled(false);
                downloadText.setOnClickListener(null);
                // The finished text differs for download-all books, comics and other books.
                if (BookTypeUtils.isDownloadAllType(mY4BookInfo) || BookTypeUtils.isPaidDownloadAllType(mY4BookInfo)) {
                    downloadText.setText(mContext.getResources().getString(R.string.catalog_bottom_has_download_all_book));
                } else {
                    if (BookTypeUtils.isComics(mY4BookInfo.getBookSubType())) {
                        downloadText.setText(mContext.getResources().getString(R.string
                                .catalog_bottom_comic_free_cache_finish));
                    } else {
                        downloadText.setText(mContext.getResources().getString(R.string
                                .catalog_bottom_free_cache_finish));
                    }
                }
                break;
            case 6:
                downloadText.setClickable(true);
                downloadText.setEnabled(true);
                downloadText.setOnClickListener(this);
                downloadText.setText(mContext.getResources().getString(R.string
                        .catalog_bottom_cache_pause));
                break;
            default:
                // "下载全本" 按钮
                if ((BookTypeUtils.isDownloadAllType(mY4BookInfo) && !BookTypeUtils.isDownloadAllDisabled(mY4BookInfo))
                        || BookTypeUtils.isPaidDownloadAllType(mY4BookInfo) && !isBookPaid(mY4BookInfo)) {
                    String text = mContext.getResources().getString(R.string.catalog_bottom_download_all_book);
                    if (BookTypeUtils.isComics(mY4BookInfo.getBookSubType())) {
                        // Only comics append a size here, and only when it is positive.
                        float size = BookTypeUtils.toMegabytes(mY4BookInfo.getBookDownSize());
                        if (size > 0) {
                            text += "  (" + size + " M)";
                        }
                    }
                    downloadText.setText(text);
                } else {
                    // "先试读" 按钮
                    String str;
                    if (BookTypeUtils.isComics(mY4BookInfo.getBookSubType())) {
                        // 漫画
                        str = mContext.getResources().getString(R.string.catalog_bottom_comic_tree_trials_download_start);
                    } else {
                        str = mContext.getResources().getString(R.string.catalog_bottom_tree_trials_download_start);
                    }
                    float size;
                    // For the trial button, comics show their trial size and novels show the whole
                    // book's download size.
                    if (BookTypeUtils.isComics(mY4BookInfo.getBookSubType())) {
                        size = BookTypeUtils.toMegabytes(mY4BookInfo.getTryReadSize());
                    } else {
                        size = BookTypeUtils.toMegabytes(mY4BookInfo.getBookDownSize());
                    }
                    if (size > 0) {
                        str += "  (" + size + " M)";
                    }
                    downloadText.setText(str);
                }
                downloadText.setClickable(true);
                downloadText.setEnabled(true);
                downloadText.setOnClickListener(this);
                break;
        }
    }

    public static boolean isBookPaid(Y4BookInfo bookInfo) {
        // Checks payment against the account that is currently signed in.
        return PayUtils.checkBookPaid(bookInfo, AccountManager.getInstance().getCurrentUser());
    }

    public void initDownloadStatus() {

        // Chains two tasks: the stored status is computed on a worker thread, then applied on the
        // UI thread.
        TaskManager mTaskManager = new TaskManager("initDownLoadStatus", true);
        mTaskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {

                // With no book the result stays unset, so the UI task leaves the button alone.
                if (mY4BookInfo == null) {
                    return taskData;
                }
                String bookID = mY4BookInfo.getBookID();
                String userID = mY4BookInfo.getUserID();
                if (BookTypeUtils.isComics(mY4BookInfo.getBookSubType())) {
                    String mDownLoadType;
                    // The comic download type is "2" for download-all books, "1" for unpaid
                    // batch-buy books, and "3" otherwise.
                    if (BookTypeUtils.isPaidDownloadAllType(mY4BookInfo) || BookTypeUtils.isDownloadAllType(mY4BookInfo)) {
                        // 【下载全本】按钮
                        mDownLoadType = "2";
                    } else if ("1".equals(mY4BookInfo.getBatchBuy()) && !isBookPaid(mY4BookInfo)) {
                        mDownLoadType = "1";
                    } else {
                        mDownLoadType = "3";
                    }
                    taskData.setResult(ComicsBookHandler.toBottomBarStatus(
                            ComicsDownloadUtil.getDownloadInfo(mDownLoadType, userID, bookID), mY4BookInfo));
                } else {
                    // 普通小说的下载进度
                    int downloadMode = 1;
                    // The trial download uses mode 1 under the key built from the book ID and
                    // "free"; download-all uses mode 0 under the bare book ID, the same lookup as
                    // isAllDownloaded.
                    String downStatusKey = DownloadKeyUtils.buildDownloadKey(bookID, "free");
                    if (BookTypeUtils.isPaidDownloadAllType(mY4BookInfo) || BookTypeUtils.isDownloadAllType(mY4BookInfo)) {
                        downloadMode = 0;
                        downStatusKey = bookID;
                    }
                    taskData.setResult(ChapterSourceHandler.buildDownloadState(DownloadBookManager.getInstance()
                            .getDownloadInfo(userID, bookID, downloadMode, downStatusKey), mY4BookInfo));
                }
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                Object result = taskData.getResult();
                // Only a CatalogBottomBarStatus result is applied; any other result leaves the
                // button unchanged.
                if (result != null && (result instanceof CatalogBottomBarStatus)) {
                    setBottomBarStatus((CatalogBottomBarStatus) result);
                    // The button is redrawn from the presenter's status after storing it, and
                    // falls back to -100 if the presenter returns none.
                    if (downloadController != null && downloadController.getCatalogBottomBarStatus() != null) {
                        updateButtonState(downloadController.getCatalogBottomBarStatus().state,
                                downloadController.getCatalogBottomBarStatus().progress);
                    } else {
                        updateButtonState(-100, 0);
                    }
                }
                // Returning null ends the chain after the UI update.
                return null;
            }
        }).execute();
    }
}
