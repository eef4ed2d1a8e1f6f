/*
 * Runs one background pass that checks the current user's Migu bookmarks for new chapters and
 * reports the ones that have them. startUpdate rejects the call when the feature is off, a pass is
 * running, the user is invalid or the limit is not positive. Otherwise it queues doUpdate on a
 * worker thread, followed by a UI-thread step that calls the listener and then reset. doUpdate
 * checks each candidate through ChapterUpdateFetcher in turn, marks updated books on the shelf and
 * collects them. updatedBookMarks, totalCount, updating and cancelled are shared between the two
 * threads of a pass.
 */
package com.norveza.migu.bookmark;

import android.text.TextUtils;
import android.util.Log;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.activity.bookshelf.data.BookshelfUpdateEvent;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.database.dao.impl.BookExtraInfoDao;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.developer.QaConfigLoader;
import com.norveza.migu.MiguConfig;
import com.norveza.model.download.SoftConfigSpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MiguBookMarkUpdater {
    private static final String TAG = "MiguBookMarkUpdate";
    private static final boolean DEBUG = QaConfigLoader.DEBUG;

    private static final int CHECK_LIMIT_DEFAULT = 20;

    /**
     * Single shared updater; after release the next getInstance builds a fresh one.
     */
    private static MiguBookMarkUpdater instance;

    /**
     * Held weakly so a pending pass does not keep the listener alive; if it has been collected
     * when the pass ends, the result is dropped.
     */
    private WeakReference<UpdateCallback> callbackRef;
    private List<BookMarkInfo> updatedBookMarks = new ArrayList<>();
    /**
     * Number of candidate bookmarks in the current pass, passed to the listener beside the updated
     * list.
     */
    private int totalCount = 0;
    /**
     * True from the start of a pass until reset runs on the UI thread; while set, further
     * startUpdate calls are rejected.
     */
    private boolean updating;
    /** 是否被主动取消 */
    private boolean cancelled;

    public static synchronized MiguBookMarkUpdater getInstance() {
        if (instance == null) {
            instance = new MiguBookMarkUpdater();
        }

        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            // Makes a running pass stop before its next book, then clears the busy flag on the old
            // instance before dropping it.
            instance.cancel();
            instance.updating = false;
        }

        instance = null;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Starts a pass with no listener and returns whether one was started.
     */
    public boolean checkUpdate() {
        return startUpdate(null);
    }

    /**
     * 开始更新咪咕书签
     *
     * @param listener 更新结果回调
     */
    public boolean startUpdate(final MiguBookMarkUpdater.UpdateCallback listener) {
        // Each rejection below calls the listener at once with a null list and count 0 and returns
        // false, so a rejected caller still hears back once.
        if (!MiguConfig.isMiguBookEnabled()) {
            if (listener != null) {
                listener.onUpdateFinished(null, 0);
            }
            return false;
        }

        if (updating) {
            if (listener != null) {
                listener.onUpdateFinished(null, 0);
            }
            return false;
        }

        final UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
        if (AccountUtils.isInvalidUser(userInfo)) {
            if (listener != null) {
                listener.onUpdateFinished(null, 0);
            }
            return false;
        }

        final String uid = userInfo.getUserId();
        int checkLimit = getCheckLimit();
        if (DEBUG) {
            Log.d(TAG, "    check migu book update,  uid = " + uid + ",  limit count = " + checkLimit);
        }

        // The limit comes from configuration, so a value of 0 or below turns checking off.
        if (checkLimit <= 0) {
            if (listener != null) {
                listener.onUpdateFinished(null, 0);
            }
            return false;
        }

        // Replaces any reference left from an earlier pass; with no listener, the UI step skips
        // the callback.
        if (listener != null) {
            callbackRef = new WeakReference<>(listener);
        } else {
            callbackRef = null;
        }
        updating = true;
        // The flags are reset before the tasks are queued, so a cancel from an earlier pass does
        // not stop this one.
        cancelled = false;
        totalCount = 0;
        new TaskManager(CommonUtils.buildTaskName("update_migu_book_chapter"))
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData data) {
                        doUpdate(uid);
                        return data;
                    }
                })
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData data) {
                        if (callbackRef != null) {
                            UpdateCallback listener = callbackRef.get();
                            if (listener != null) {
                                if (DEBUG) {
                                    Log.d(TAG, "    call the listener, updated count = " + updatedBookMarks.size() + ", total count = " + totalCount);
                                }
                                // The listener gets a copy because reset, right after, clears the
                                // shared list.
                                listener.onUpdateFinished(new ArrayList<>(updatedBookMarks), totalCount);
                            }
                        }

                        // Runs whether or not a listener was called, and this is what frees
                        // updating for the next startUpdate.
                        reset();
                        return data;
                    }
                })
                .execute();
        return true;
    }

    private void reset() {
        updatedBookMarks.clear();
        totalCount = 0;
        updating = false;
    }

    private void doUpdate(String uid) {
        updatedBookMarks.clear();
        // Takes up to the configured limit of bookmarks, reading the limit again here, and passes
        // them to getMiguUpdateBookMarkList to pick the candidates.
        List<BookMarkInfo> bookMarkList = BookshelfManager.getInstance().getBookMarkList(getCheckLimit());
        List<BookMarkInfo> updateList = BookExtraInfoDao.getInstance().getMiguUpdateBookMarkList(bookMarkList);
        if (updateList == null || updateList.isEmpty()) {
            totalCount = 0;
            return;
        }

        if (DEBUG) {
            Log.i(TAG, " ======== do update begin ========");
            Log.i(TAG, "  do update bookmarks size = " + updateList.size());
        }

        // totalCount counts every candidate, including those not reached when the pass is
        // cancelled.
        totalCount = updateList.size();
        for (BookMarkInfo bookMark : updateList) {
            if (cancelled) {
                Log.i(TAG, "    cancelled = " + cancelled);
                break;
            }

            String bookId = bookMark.getBookId();
            String chapterId = bookMark.getLastChapterCid();
            String miguBookId = bookMark.getExternalId();

            long start = System.currentTimeMillis();
            if (DEBUG) {
                Log.i(TAG, "    ======= check chapter update BEGIN ===========");
                Log.d(TAG, "      bookmark info:  bid = " + bookId + ",  name = " + bookMark.getBookName()
                        + ",   cid = " + chapterId + ",  migu bid = " + miguBookId);
            }

            // Books are checked one at a time with one request each, so cancel only takes effect
            // between books.
            ChapterUpdateInfo chapterUpdateInfo = new ChapterUpdateFetcher(bookId, miguBookId, chapterId).fetch();
            if (chapterUpdateInfo != null) {
                String nextChapterId = chapterUpdateInfo.getNextChapterId();
                int remainChapterNum = chapterUpdateInfo.getRemainChapterNum();

                if (DEBUG) {
                    Log.d(TAG, "      checkChapterUpdate, nextChapterId = " + nextChapterId + ",  remainChapterNum = " + remainChapterNum);
                }

                // A book counts as updated only with a non-empty next chapter id and a positive
                // remaining count. For example, remainChapterNum "0" or an empty nextChapterId
                // leaves it unmarked.
                if (!TextUtils.isEmpty(nextChapterId) && remainChapterNum > 0) {
                    if (DEBUG) {
                        Log.i(TAG, "      notify bookshelf update bookmark");
                    }

                    markBookUpdated(bookId);
                    updatedBookMarks.add(bookMark);
                }
            }

            if (DEBUG) {
                long end = System.currentTimeMillis();
                Log.d(TAG, "      time cost = " + (end - start) + " ms");

                Log.i(TAG, "    ======= check chapter update END =============");
            }
        }

        if (DEBUG) {
            Log.i(TAG, " ======== do update end ==========");
        }
    }

    /**
     * 标记书籍有章节更新
     *
     * @param bookId 书籍 ID
     */
    private void markBookUpdated(String bookId) {
        // Uses the current account id, not the uid the pass started with.
        String uid = AccountUtils.getCurrentUserId();
        // 标记书签更新
        BookshelfManager.getInstance().markBookUpdate(uid, bookId);
        // 标记需要更新目录
        BookInfoProvider.getInstance().callBookCatalogNeedUpdate(uid, bookId);
        // 通知书架更新
        BookshelfUpdateEvent event = new BookshelfUpdateEvent();
        event.bookId = bookId;
        event.isCengGengFlag = true;
        EventBus.post(event);
    }

    /**
     * 设置当前是否正在更新中
     *
     * @param updating true：正在更新；false：允许更新
     */
    private void setUpdating(boolean updating) {
        synchronized (this) {
            this.updating = updating;
        }
    }

    /**
     * 获取每次更新时检查的咪咕书的上限，即一次性最多更新多少本咪咕书的章节
     */
    private int getCheckLimit() {
        // Reads the limit from saved config params, falling back to 20 when it is unset.
        return SoftConfigSpUtils.getInt("configParams_checkMiguUpdateNum", CHECK_LIMIT_DEFAULT);
    }

    public interface UpdateCallback {
        /**
         * updateList is null when the pass was rejected; totalCount is the number of candidates
         * the pass had.
         */
        void onUpdateFinished(List<BookMarkInfo> updateList, int totalCount);
    }
}
