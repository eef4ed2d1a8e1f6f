/*
 * Hosts the editor for one book and one chapter. It needs a logged-in user; it fills the writer
 * and label caches, then loads the book and chapter through WriterEditPresenter (dataHelper) and
 * shows them in WriterEditView (editView), which calls back into the interface methods this class
 * overrides. When the network is up and the chapter has online book and chapter ids, the chapter
 * text is pulled from the server. Saving, uploading and publishing run as chains of Task steps:
 * UI-thread and worker-thread steps alternate and pass an ApiResponse through the TaskData results
 * array. The initial names recorded at load time are compared with the edited names before
 * publishing to detect renames. The publishing and saving flags block re-entry while a chain runs,
 * and the static local ids let other classes read which book and chapter are open.
 */
package com.norveza.writer.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.norveza.account.OnLoginResultListener;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.activity.ActionBarActivity;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.CommonUtils;
import com.norveza.cache.CacheRegistry;
import com.norveza.cache.LabelCache;
import com.norveza.common.Logger;
import com.norveza.cache.WriterCache;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.utils.StringUtils;
import com.norveza.controller.main.R;
import com.norveza.model.download.SoftConfigSpUtils;
import com.norveza.skin.resource.SkinDrawables;
import com.norveza.writer.WriterConstants;
import com.norveza.writer.WriterProtocolActivity;
import com.norveza.writer.WriterProtocolListener;
import com.norveza.writer.dao.WriterBookDao;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bean.WriterChapterInfoBean;
import com.norveza.writer.bookinfo.WriterBookInfoActivity;
import com.norveza.writer.label.LabelClassBean;
import com.norveza.writer.label.LabelSelectListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;

/**
 * The activity registers itself as the edit view's listener in onCreate. The overridden interface
 * methods further down are how the view and the presenter reach it from outside the activity
 * lifecycle.
 */
public class WriterEditActivity extends ActionBarActivity implements WriterEditCallback, WriterEditActions {

    private static final String TAG = "WriterEditActivity";

    /**
     * The value 100 is only passed as the fromActivity extra by startForBook and startForChapter.
     * The same literal 100 is also the request code that onActivityResult matches for a returned
     * brief.
     */
    public static final int requestCodeWriterEdit = 100;

    /**
     * 本地ID默认值
     */
    public static final int defaultLocalId = -1;

    /**
     * 本地章节ID默认值
     */
    public static final int defaultLocalChapterId = -1;

    /**
     * The book name as last loaded or last published. prepareBook compares the edited name against
     * it to decide whether the presenter is told of a rename. It is updated by showBookAndChapter,
     * refreshBookAndChapter and a book publish that returns state 200.
     */
    private String initBookName;

    /**
     * The chapter name counterpart of initBookName, checked by prepareChapter. It is set in
     * showBookAndChapter and after a chapter publish that fully succeeds. refreshBookAndChapter
     * does not touch it.
     */
    private String initChapterName;

    /**
     * Created in onCreate before the view listener is set and before init runs. It holds the
     * current and edited book and chapter that almost every method here reads.
     */
    private WriterEditPresenter dataHelper;

    /**
     * Inflated in onCreate. onCreateOptionsMenuItems checks it for null because the menu can be
     * built before the view exists.
     */
    WriterEditView editView;

    /**
     * Static, so the static getters can expose it without an activity reference. It holds the
     * book's local id from the most recent showBookAndChapter, and onDestroy puts it back to -1.
     * Because it is static, all instances share one value.
     */
    private static int initBookLocalId = -1;

    /**
     * The chapter-id twin of initBookLocalId, with the same lifetime. It is set only in
     * showBookAndChapter and reset in onDestroy.
     */
    private static int initChapterLocalId = -1;

    /**
     * Set to true by the first UI step of the publish chain and cleared only by its last step.
     * While it is true, onPublish returns right after the network check.
     */
    private boolean publishing = false;

    /**
     * True while saveThenRun or saveQuietlyThenRun is uploading. onBackPressed ignores the back
     * key during that time, so the activity cannot finish in the middle of an upload.
     */
    private boolean saving = false;

    /**
     * Read from the intent in init. After a content pull finishes, it is consumed once: it is
     * cleared and focus moves to the book-name field. If no pull runs, it is never consumed there.
     */
    private boolean focusBookNameOnLoad = false;

    /**
     * Launches with no book and no chapter id, so neither extra is written and init reads -1 for
     * both. It passes -1 as the request code and 101 as the fromActivity extra.
     */
    public static void startForNewWriter(Activity from) {
        launch(from, -1, -1, false, -1, 101);
    }

    /**
     * The chapter id stays -1, so init asks dataHelper.getChapterInfo for the book with chapter
     * -1. Which chapter that returns is up to the presenter.
     */
    public static void startForBook(Activity from, int localBookId) {
        launch(from, localBookId, -1, false, 101, requestCodeWriterEdit);
    }

    public static void startForChapter(Activity from, int localBookId, int localChapterId) {
        launch(from, localBookId, localChapterId, false, 101, requestCodeWriterEdit);
    }

    /**
     * A value of -1 means "no id": the extra is left out, and init's getIntExtra default of -1
     * brings the same value back. Omitting the extra and sending -1 therefore read the same here.
     * focusBookName and fromActivity are always written.
     */
    public static void launch(Activity activity, int localBookId, int localChapterId, boolean focusBookName, int requestCode, int fromActivity) {
        Intent intent = new Intent(activity, WriterEditActivity.class);
        if (localBookId != -1) {
            intent.putExtra("localBookId", localBookId);
        }
        if (localChapterId != -1) {
            intent.putExtra("localChapterId", localChapterId);
        }
        intent.putExtra("focusBookName", focusBookName);
        intent.putExtra("fromActivity", fromActivity);
        ActivityNavigator.startActivityForResult(activity, intent, requestCode);
    }

    /**
     * Returns -1 when no editor has loaded a book, or after onDestroy has reset the field.
     */
    public static int getInitBookLocalId() {
        return initBookLocalId;
    }

    public static int getInitChapterLocalId() {
        return initChapterLocalId;
    }

    /**
     * The order matters: the layout and view come first, then the presenter, then the listener,
     * and only then the login check. init uses both dataHelper and editView, so they must exist
     * before it runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_writer_edit);
        editView = findViewById(R.id.view_edit_writer);

        setWindowBackgroundColor(SkinDrawables.getColor(R.color.b1_color));
        dataHelper = new WriterEditPresenter(this);
        editView.setOnWriterEditViewListener(this);
        // If a user is logged in, init runs right away. Otherwise a toast is shown and login
        // starts with source 201. The title and the page event below run in both cases, before any
        // login result arrives.
        if (AccountUtils.isLoggedIn(AccountManager.getInstance().getCurrentUser())) {
            init();
        } else {
            ToastUtils.showToast(getResources().getString(R.string.writer_edit_need_login));
            LoginParams params = new LoginParams.LoginRequestBuilder().setLoginSource(201).build();
            AccountManager.getInstance().login(WriterEditActivity.this, params, new OnLoginResultListener() {
                @Override
                public void onResult(int resultCode) {
                    // A result code of 0 continues into init. Any other code closes the editor, so
                    // it never shows data without a user.
                    if (resultCode == 0) {
                        init();
                    } else {
                        finish();
                    }
                }
            }, -1);
        }
        setActionBarTitle("");
        StatisticsAgent.onEvent(TAG, "wr_pg");
    }

    /**
     * Fills the writer cache from every book in WriterBookDao, but only the first time, while the
     * cache is not yet initialized. Later editors reuse the cached books.
     */
    private void init() {
        if (!((WriterCache) CacheRegistry.get("writerCache")).isInitialized()) {
            CacheRegistry.get("writerCache").init(WriterBookDao.getAllBooks());
        }
        LabelCache labelCache = (LabelCache) CacheRegistry.get("writerLabelCache");
        List<LabelClassBean> list = labelCache.getLabelList();
        // Labels are loaded through the presenter only when the label cache is null or empty. They
        // are stored only when the result is non-empty, so an empty load leaves the cache empty
        // and the next init tries again.
        if (list == null || list.isEmpty()) {
            list = dataHelper.loadLabelList(this);
            if (list != null && !list.isEmpty()) {
                CacheRegistry.get("writerLabelCache").init(list);
            }
        }
        // initData runs before the intent ids are read and the load starts. The presenter is
        // prepared first so that its getBookInfo and getChapterInfo calls in loadBookAndChapter
        // have data to work on.
        dataHelper.initData();
        int localBookId = getIntent().getIntExtra("localBookId", -1);
        int localChapterId = getIntent().getIntExtra("localChapterId", -1);
        focusBookNameOnLoad = getIntent().getBooleanExtra("focusBookName", false);
        loadBookAndChapter(localBookId, localChapterId);
    }

    /**
     * Looks up the book and chapter by local ids. init uses it, and so does the add-chapter
     * success dialog, which passes -1 as the chapter id.
     */
    private void loadBookAndChapter(int localBookId, int localChapterId) {
        WriterBookInfoBean writerBookInfoBean = dataHelper.getBookInfo(localBookId);
        WriterChapterInfoBean writerChapterInfoBean = dataHelper.getChapterInfo(localBookId, localChapterId);
        showBookAndChapter(writerBookInfoBean, writerChapterInfoBean);
    }

    /**
     * Looks up the chapter by its server chapter id instead of its local id. The draft, no-pass
     * and conflict dialogs use it to jump straight to the chapter the server named.
     */
    private void loadBookAndChapterById(int localBookId, String chapterId) {
        WriterBookInfoBean writerBookInfoBean = dataHelper.getBookInfo(localBookId);
        WriterChapterInfoBean writerChapterInfoBean = dataHelper.getChapterInfoById(chapterId);
        showBookAndChapter(writerBookInfoBean, writerChapterInfoBean);
    }

    /**
     * Full load path. It sets the max order, records the static ids and the initial names that
     * later rename checks use, and shows the content. If showChapterContent shows the view instead
     * of the offline error, it then asks for a pull. pullChapterContent does nothing unless both
     * the online book id and the chapter id are non-empty. Example: with ids "b" and "c" while
     * online, the view first gets contentLoaded false, and then the pull fills in the text.
     */
    private void showBookAndChapter(WriterBookInfoBean writerBookInfoBean, WriterChapterInfoBean writerChapterInfoBean) {
        updateMaxOrder(writerBookInfoBean, writerChapterInfoBean);

        initBookLocalId = writerBookInfoBean.getLocalId();
        initChapterLocalId = writerChapterInfoBean.getLocalChapterId();
        initBookName = writerBookInfoBean.getBookName();
        initChapterName = writerChapterInfoBean.getChapterName();
        LogUtils.debug(TAG, "mInitBookName:" + initBookName);
        LogUtils.debug(TAG, "mInitChapterName:" + initChapterName);
        LogUtils.debug(TAG, "content:" + writerChapterInfoBean.getContent());
        // showChapterContent returns true only when the offline error view is up. In that case no
        // pull is started, and onRetryClicked is how the user triggers one later.
        if (!showChapterContent(writerBookInfoBean, writerChapterInfoBean)) {
            String bookId = writerBookInfoBean.getBookId();
            String chapterId = writerChapterInfoBean.getChapterId();
            String timeStamp = String.valueOf(writerChapterInfoBean.getContentTime());
            String content = writerChapterInfoBean.getContent();
            pullChapterContent(bookId, chapterId, timeStamp, content);
        }
    }

    /**
     * Lighter reload used after request 107. It updates the max order, the book name baseline and
     * the view, but it leaves the static ids and initChapterName as they were. It never starts a
     * content pull, even when the error view was not shown. When focusBookName is true, the
     * book-name field gets focus.
     */
    private void refreshBookAndChapter(int localBookId, int localChapterId, boolean focusBookName) {
        WriterBookInfoBean writerBookInfoBean = dataHelper.getBookInfo(localBookId);
        WriterChapterInfoBean writerChapterInfoBean = dataHelper.getChapterInfo(localBookId, localChapterId);
        updateMaxOrder(writerBookInfoBean, writerChapterInfoBean);

        initBookName = writerBookInfoBean.getBookName();
        LogUtils.debug(TAG, "mInitBookName:" + initBookName);
        showChapterContent(writerBookInfoBean, writerChapterInfoBean);
        if (focusBookName) {
            editView.setBookNameFocus(true);
        }
    }

    /**
     * 展示章节内容，无网络无法加载时展示错误页并返回 true
     */
    private boolean showChapterContent(WriterBookInfoBean writerBookInfoBean, WriterChapterInfoBean writerChapterInfoBean) {
        boolean netConnected = NetworkUtils.isNetworkConnected(this);
        String bookId = writerBookInfoBean.getBookId();
        String chapterId = writerChapterInfoBean.getChapterId();
        String content = writerChapterInfoBean.getContent();
        boolean netError = showNetErrorIfOffline(bookId, chapterId, content, netConnected);
        if (netError) {
            return true;
        } else {
            boolean contentLoaded = isContentLoaded(netConnected, bookId, chapterId);
            editView.setData(writerBookInfoBean, writerChapterInfoBean, contentLoaded);
            return false;
        }
    }

    /**
     * Reloads only the book by local id and pushes it to the view, leaving the chapter as it is.
     * onActivityResult uses it after the book-info screen returns with request 108.
     */
    private void refreshBookInfo(int localBookId) {
        WriterBookInfoBean writerBookInfoBean = dataHelper.getBookInfo(localBookId);
        editView.setBookInfo(writerBookInfoBean, false);
    }

    /**
     * The maximum chapter order comes from the DAO for this pair of local ids and is handed to the
     * view. Both the full load and the refresh paths call this first.
     */
    private void updateMaxOrder(WriterBookInfoBean writerBookInfoBean, WriterChapterInfoBean writerChapterInfoBean) {
        int bookLocalId = writerBookInfoBean.getLocalId();
        int chapterLocalId = writerChapterInfoBean.getLocalChapterId();
        int maxOrder = WriterBookDao.getMaxChapterOrder(bookLocalId, chapterLocalId);
        editView.setMaxOrder(maxOrder);
    }

    // 无网络或没有线上书籍/章节ID时不会再拉取内容
    private boolean isContentLoaded(boolean netConnected, String bookId, String chapterId) {
        // Offline, the content is final as it is. Example: netConnected false returns true, so the
        // view treats the local text as complete.
        if (!netConnected) {
            return true;
        }
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
            return true;
        }
        // Online and with both ids present, this returns false. The view gets contentLoaded false
        // until a pull sets it true with the fetched text (state 200) or with the existing text
        // (state 403).
        return false;
    }

    /**
     * Uses the presenter's current book and chapter, not the ids from the intent, so a retry
     * refreshes whatever is on screen now. The same offline check is repeated, and a pull starts
     * only if the error view is not needed. A successful check also dismisses the error view.
     */
    @Override
    protected void onRetryClicked(View view) {
        WriterBookInfoBean writerBookInfoBean = dataHelper.getCurrentBook();
        WriterChapterInfoBean writerChapterInfoBean = dataHelper.getCurrentChapter();

        String bookId = writerBookInfoBean.getBookId();
        String chapterId = writerChapterInfoBean.getChapterId();
        long timeStamp = writerChapterInfoBean.getContentTime();
        String content = writerChapterInfoBean.getContent();

        boolean netConnected = NetworkUtils.isNetworkConnected(this);
        boolean netError = showNetErrorIfOffline(bookId, chapterId, content, netConnected);
        if (!netError) {
            pullChapterContent(bookId, chapterId, String.valueOf(timeStamp), content);
        }
    }

    /**
     * 无网络且不是首次编辑时展示错误提示
     */
    private boolean showNetErrorIfOffline(String bookId, String chapterId, String content, boolean netConnected) {
        if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(chapterId) && TextUtils.isEmpty(content) && !netConnected) {
            editView.showContentKeyboard();
            showNetErrorView(getString(R.string.writer_edit_pull_no_net));
            return true;
        } else {
            // The else branch always dismisses the error view. Any call that finds the chapter
            // loadable therefore clears an error left from an earlier failure.
            dismissNetErrorView();
            return false;
        }
    }

    /**
     * 拉取章节内容
     */
    private void pullChapterContent(final String bookId, final String chapterId, final String timeStamp, final String content) {

        if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(chapterId)) {

            // A three-step chain. A UI step shows the loading view, a worker step makes the
            // network request, and a UI step applies the result. The request result is stored at
            // index 0 of the TaskData results for the last step to read.
            new TaskManager(CommonUtils.getTaskName("WriterEditContentPull")).addTask(
                    new Task(Task.RunningStatus.UI_THREAD) {

                        @Override
                        public TaskData onExecute(TaskData taskData) {
                            showLoadingView(getString(R.string.writer_edit_msg_pulling_content));
                            return taskData;
                        }

                    }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {

                @Override
                public TaskData onExecute(TaskData taskData) {
                    Object result = dataHelper.requestChapterContent(bookId, chapterId, timeStamp, content);
                    taskData.setResults(new Object[] { result });
                    return taskData;
                }
            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {

                @Override
                public TaskData onExecute(TaskData taskData) {
                    dismissLoadingView();
                    ApiResponse apiResponse = (ApiResponse) taskData.getResults()[0];
                    // On success, state 200 replaces the current chapter's content with the
                    // fetched text and marks it loaded. State 403 marks the existing content as
                    // loaded without changing it. Any other state only shows the server message,
                    // as a warning toast for 425. In that last case the view keeps contentLoaded
                    // false.
                    if (apiResponse.isSuccess()) {
                        WriterContentResult result = (WriterContentResult) apiResponse.get("data");
                        switch (result.getState()) {
                            case 200: {
                                WriterBookInfoBean writerBookInfoBean = dataHelper.getCurrentBook();
                                WriterChapterInfoBean writerChapterInfoBean = dataHelper.getCurrentChapter();
                                String updateContent = result.getData().getContent();
                                writerChapterInfoBean.setContent(updateContent);
                                editView.setData(writerBookInfoBean, writerChapterInfoBean, true);
                                break;
                            }
                            case 403: {
                                WriterBookInfoBean writerBookInfoBean = dataHelper.getCurrentBook();
                                WriterChapterInfoBean writerChapterInfoBean = dataHelper.getCurrentChapter();
                                editView.setData(writerBookInfoBean, writerChapterInfoBean, true);
                                break;
                            }
                            default: {
                                LogUtils.debug(TAG,"编辑页面弹出toast提示");
                                if (result.getState() == 425) {
                                    ToastUtils.showWarningToast(result.getMessage());
                                } else {
                                    ToastUtils.showToast(result.getMessage());
                                }
                                break;
                            }
                        }
                    } else if (apiResponse.containsKey("data") && apiResponse.get("data") != null) {
                        WriterContentResult result = (WriterContentResult) apiResponse.get("data");
                        int errorCode = result.getState();
                        ToastUtils.showToast(String.valueOf(errorCode) + " " +result.getMessage());
                    }
                    // Runs after every outcome of the pull, so a launch that asked for book-name
                    // focus gets it once the content arrives or fails. Clearing the flag first
                    // keeps later retries from stealing focus again.
                    if (focusBookNameOnLoad) {
                        focusBookNameOnLoad = false;
                        editView.setBookNameFocus(true);
                    }
                    return taskData;
                }

            }).execute();
        }
    }

    /**
     * Lifecycle calls are forwarded to the presenter. onPause also calls
     * editView.showContentKeyboard.
     */
    @Override
    protected void onResume() {
        super.onResume();
        dataHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dataHelper.onPause();
        editView.showContentKeyboard();
    }

    /**
     * Resets the static ids so the getters report -1 once this editor is gone. It also tells the
     * presenter to shut down and removes the Logger listener registered under the key
     * "cacheWriterLabelListener".
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        initBookLocalId = -1;
        initChapterLocalId = -1;
        dataHelper.onDestroy();
        Logger.removeListener("cacheWriterLabelListener");
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar bar) {
        super.onCreateOptionsMenuItems(bar);

        // The PC menu item appears only when the soft-config switch is true. The switch defaults
        // to false when it has never been stored.
        boolean writerPcSwitch = SoftConfigSpUtils.getBoolean("configParams_writerPcSwitch", false);
        if (writerPcSwitch) {
            // 创建书籍PC端菜单
            ActionMenuItem itemWriterPC = new ActionMenuItem(this, R.id.writer_edit_writer_pc,
                    getString(R.string.writer_pc));
            itemWriterPC.setIconResource(R.drawable.writer_pc_n, 0);
            itemWriterPC.setAlwaysShow(true);
            bar.addMenuItem(itemWriterPC);
        }

        // 创建新增章节菜单
        ActionMenuItem itemAddNewChapter= new ActionMenuItem(this, R.id.writer_edit_add_new_chapter,
                getString(R.string.writer_add_chpater));
        itemAddNewChapter.setIconResource(R.drawable.writer_add_new_chapter_n, 0);
        itemAddNewChapter.setAlwaysShow(true);
        itemAddNewChapter.setWidth(CommonUtils.dip2px(this, 120));
        bar.addMenuItem(itemAddNewChapter);

        // 创建发表菜单
        ActionMenuItem itemRelease = new ActionMenuItem(this, R.id.writer_edit_release, getString(R.string.release));
        itemRelease.setAlwaysShow(true);
        // The release item starts disabled when the view is missing or empty. After that, only
        // setEditable changes its enabled state.
        itemRelease.setEnabled(editView == null ? false : !editView.isEmpty());
        bar.addMenuItem(itemRelease);
    }

    /**
     * The add-chapter item goes through onSelectionChanged, which validates the form, saves,
     * uploads and then offers to start a new chapter. The release item goes through the full
     * onPublish sequence.
     */
    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem menu) {
        super.onOptionsMenuItemSelected(menu);
        if (menu.getItemId() == R.id.writer_edit_release) {
            onPublish();
        } else if (menu.getItemId() == R.id.writer_edit_add_new_chapter) {
            onSelectionChanged();
            StatisticsAgent.onEvent(TAG, "w_ac92");
        } else if (menu.getItemId() == R.id.writer_edit_writer_pc) {
            editView.showPcMenu();
        }
    }

    /**
     * The release button is enabled only when the chapter is modified and, if its status is
     * rejected or published, when the presenter also allows republishing. Example: a published
     * chapter, modified, with republish not allowed, gives enabled false.
     */
    @Override
    public void setEditable(boolean modified) {
        boolean statusInvalid = dataHelper.getCurrentChapter().getStatus() == WriterConstants.STATE_REJECTED ||
                dataHelper.getCurrentChapter().getStatus() == WriterConstants.STATE_PUBLISHED;
        boolean enabled = modified && (!statusInvalid || dataHelper.isRepublishAllowed());
        ActionMenuItem item = getBdActionBar().findMenuItem(R.id.writer_edit_release);
        // findMenuItem returns null until the options menu has been built. Calls that arrive
        // earlier are dropped, and the initial state set in onCreateOptionsMenuItems applies
        // instead.
        if (item == null) {
            return;
        }
        // The action bar is redrawn only when the enabled state actually changes. Repeated calls
        // with the same value cost nothing.
        if (item.isEnabled() != enabled) {
            item.setEnabled(enabled);
            getBdActionBar().updateMenuItem(item);
        }
    }

    @Override
    public void onTextChanged() {
        // Only a successful local save updates the time label, shows the saved toast and calls
        // showContentKeyboard. If saveLocal returns false, nothing visible happens.
        if (dataHelper.saveLocal()) {
            onAutoSaved(dataHelper.getCurrentBook().getUTime());
            ToastUtils.showToast(getString(R.string.writer_save_success));
            editView.showContentKeyboard();
        }
    }

    /**
     * The label update is posted with runOnUiThread, so callers on a worker thread can use this
     * safely. When the caller is already on the UI thread, Android runs the Runnable immediately.
     */
    @Override
    public void onAutoSaved(final long time) {
       runOnUiThread(new Runnable() {
           @Override
           public void run() {
               editView.setPublishTime(String.valueOf(time));
           }
       });
    }

    @Override
    public void onSelectionChanged() {
        editView.showContentKeyboard();
        // validate returns 1, 2 or 3 for the book-name, chapter-name and content dialogs. Any
        // other value counts as valid.
        int validateResult = editView.validate();
        switch (validateResult) {
            case 1:
                showBookNameLessDialog();
                break;
            case 2:
                showChapterNameLessDialog();
                StatisticsAgent.onEvent(TAG, "w_dacn95");
                break;
            case 3:
                showContentLessDialog();
                StatisticsAgent.onEvent(TAG, "w_dol96");
                break;
            // A valid form is saved locally, then uploaded by saveThenRun. The success dialog is
            // the last step in that chain, so it appears only after the loading view is dismissed
            // and saving is false again.
            default:
                // 创建新的章节
                dataHelper.saveLocal();
                saveThenRun(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData tastData) {
                        showAddChapterSuccessDialog();
                        return null;
                    }
                });
        }
    }

    /**
     * Guards run in this order: network, the publishing flag, the protocol screen, the label
     * dialog, then field validation. Only after all of them pass is the publish chain built. The
     * protocol and label callbacks both call onPublish again, so every re-entry goes through all
     * the guards again.
     */
    @Override
    public void onPublish() {
        editView.showContentKeyboard();
        if (!NetworkUtils.isNetworkConnected(this)) {
            showMsg(getString(R.string.net_error_text));
            return;
        }

        if (publishing) {
            return;
        }

        // When the protocol screen is shown, publishing stops here. Agreeing runs onPublish again
        // from the start, network check included.
        if ( WriterProtocolActivity.checkProtocolAndOpen(this, 106, new WriterProtocolListener() {
            @Override
            public void onAgree() {
                onPublish();
            }

            @Override
            public void onCancel() {
            }
        })) {
            return;
        }

        // The book and chapter as edited are compared against the initial names before anything is
        // sent. This way the presenter learns of renames before it submits labels or publishes.
        final WriterBookInfoBean book = dataHelper.getEditedBook();
        final WriterChapterInfoBean chapter = dataHelper.getEditedChapter();
        checkChanges(book, chapter);
        // showLabelDialog returns false when the label dialog has to be shown first. After a
        // selection, a non-zero classId runs onPublish again to continue publishing. classId 0
        // only stores the book locally.
        boolean labelReady = dataHelper.showLabelDialog(this, book, new LabelSelectListener() {

            @Override
            public void onLabelSelected(int classId, String[]tagNames, String bindID, String bindName) {
                // Nothing in the book changes unless submitWithParams returns true. The tags are
                // stored as one string built from a HashSet, so duplicate tag names are collapsed
                // first.
                if (dataHelper.submitWithParams(tagNames, classId, bindName, book)) {
                    String tags = NetworkUtils.setToString(new HashSet<String>(Arrays.asList(tagNames)));
                    book.setTags(tags);
                    book.setClassId(classId);
                    // An empty bindID or "0" means the bind name is stored as an intro binding and
                    // the book binding is cleared. Any other id is stored as a book binding and
                    // the intro is cleared. Example: bindID "42" with name "N" sets bindBookId
                    // "42" and bindBookName "N".
                    if (TextUtils.isEmpty(bindID) || "0".equals(bindID)) { //简介绑定
                        book.setBindIntro(bindName);
                        book.setBindBookId(null);
                        book.setBindBookName(null);
                    } else { //书籍绑定
                        book.setBindBookId(bindID);
                        book.setBindBookName(bindName);
                        book.setBindIntro(null);
                    }
                    dataHelper.updateBookCategory();
                    // classId 0 only writes the book to the DAO. Any other class id restarts
                    // onPublish, which now finds the label set and continues to validation.
                    if (classId == 0) {
                        WriterBookDao.updateBook(book);
                    } else {
                        onPublish();
                    }
                }
            }
        });
        if (!labelReady) {
            return;
        } else {
            // validateWithClass applies the class rules. Result 3 looks up the cached class to
            // build a message with its name and minimum word count. If the class is not in the
            // cache, no toast is shown, but the event is still logged.
            int validateResult = editView.validateWithClass();
            switch (validateResult) {
                case 1:
                    ToastUtils.showToast(getString(R.string.writer_edit_bookname_less));
                    return;
                case 2:
                    ToastUtils.showToast(getString(R.string.writer_edit_chaptername_less));
                    return;
                case 3: {
                    LabelClassBean labelClassBean = dataHelper.getLabelByIdFromCache(book.getClassId());
                    if (labelClassBean != null) {
                        int limited = labelClassBean.getMinWordCount();
                        String label = labelClassBean.getClassName();
                        ToastUtils.showToast(getString(R.string.writer_edit_content_less, label, limited));
                    }
                    StatisticsAgent.onEvent(TAG, "wr_e_l29");
                    return;
                }
                default:
                    break;
            }
        }

        // 发布章节
        StatisticsAgent.onEvent(TAG, "wr_e_c_p24");
        // A five-step chain. It publishes the book, judges that result on the UI thread, publishes
        // the chapter on a worker unless the book failed, and reports on the UI thread. The marker
        // key publishBookError on the first response carries the failure from step to step.
        new TaskManager(CommonUtils.getTaskName("WriterEditRelease")).addTask(
            new Task(Task.RunningStatus.UI_THREAD) {

                @Override
                public TaskData onExecute(TaskData taskData) {
                    showLoadingView(getString(R.string.writer_publishing));
                    publishing = true;
                    return taskData;
                }

            }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {

                @Override
                public TaskData onExecute(TaskData taskData) {
                    // A JSONException leaves an empty ApiResponse with no data key. The next step
                    // then shows the generic publish error and sets publishBookError.
                    ApiResponse apiResponse = new ApiResponse();
                    try {
                        apiResponse = dataHelper.publishBook();
                    } catch (JSONException e) {
                        LogUtils.error(TAG, e.getMessage());
                    }
                    taskData.setResults(new Object[]{apiResponse});
                    return taskData;
                }

            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {

                @Override
                public TaskData onExecute(TaskData taskData) {
                    ApiResponse apiResponse = (ApiResponse) taskData.getResults()[0];
                    // When publishBookNoModify is true, this step returns without setting
                    // publishBookError, so the chapter publish still runs. With no data key on the
                    // book response, the final step shows the plain success toast.
                    boolean hasBookNoModify = apiResponse.containsKey("publishBookNoModify")
                            && (Boolean) apiResponse.get("publishBookNoModify");
                    if (hasBookNoModify) {
                        return taskData;
                    }
                    if (apiResponse.containsKey("data") && apiResponse.get("data") != null) {
                        WriterPublishResult result = (WriterPublishResult) apiResponse.get("data");
                        // States 412 and 414 stop the chain with the repeat-name dialog. Declining
                        // in that dialog moves focus to the book-name field.
                        if (result.getState() == 412 || result.getState() == 414) {
                            apiResponse.put("publishBookError", true);
                            WriterEditView.showBookNameRepeatDialog(WriterEditActivity.this, -1, -1, new WriterEditView.RepeatNameCallback() {
                                @Override
                                public void onChoice(boolean confirm) {
                                    if (!confirm) {
                                        editView.setBookNameFocus(true);
                                    }
                                }
                            });
                            StatisticsAgent.onEvent(TAG, "w_bnr102");
                        } else if (result.getState() != 200) {
                            // 发表书籍失败
                            if (book.getIsOnLine() != 1) {
                                String error = String.valueOf(result.getMessage());
                                ToastUtils.showToast(error);
                                apiResponse.put("publishBookError", true);
                            }
                        } else {
                            // A 200 book publish makes the published name the new baseline, so
                            // prepareBook will not report this same rename again.
                            initBookName = book.getBookName();// 更新当前名称
                        }
                    } else {
                        ToastUtils.showToast(getString(R.string.writer_edit_publish_error));
                        apiResponse.put("publishBookError", true);
                    }
                    return taskData;
                }

            }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {

                @Override
                public TaskData onExecute(TaskData taskData) {
                    ApiResponse prevResponse = (ApiResponse) taskData.getResults()[0];
                    boolean hasBookError = prevResponse.containsKey("publishBookError")
                            && (Boolean) prevResponse.get("publishBookError");
                    // When the book failed, the results array keeps only the book response. The
                    // final step returns before reading index 1, which would not exist.
                    if (!hasBookError) {
                        // 书籍发表成功，继续调用发表章节接口
                        ApiResponse apiResponse = new ApiResponse();
                        try {
                            apiResponse = dataHelper.publishChapter();
                        } catch (JSONException e) {
                            LogUtils.error(TAG, e.getMessage());
                        }
                        // The results are replaced by the pair of book response and chapter
                        // response. The final step reads the book response at index 0 and the
                        // chapter response at index 1.
                        taskData.setResults(new Object[]{prevResponse, apiResponse});
                    }
                    return taskData;
                }
            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {

                @Override
                public TaskData onExecute(TaskData taskData) {
                    // The loading view and the publishing flag are cleared before any early
                    // return. Every path through this step therefore unblocks onPublish.
                    dismissLoadingView();
                    // publishing is cleared only in this final task, so onPublish stays blocked
                    // until the whole chain has run.
                    publishing = false;
                    ApiResponse bookResponse = (ApiResponse) taskData.getResults()[0];
                    boolean hasBookError = bookResponse.containsKey("publishBookError")
                            && (Boolean) bookResponse.get("publishBookError");
                    if (hasBookError) {
                        // 书籍发表失败
                        return taskData;
                    }
                    ApiResponse chapterResponse = (ApiResponse) taskData.getResults()[1];

                    if (chapterResponse.containsKey("data") && chapterResponse.get("data") != null) {
                        WriterPublishChapterResult result = (WriterPublishChapterResult) chapterResponse.get("data");
                        // A non-200 chapter state shows its message and keeps the editor open
                        // without touching initChapterName.
                        if (result.getState() != 200) {
                            // 发表章节失败
                            String error = result.getMessage();
                            ToastUtils.showToast(error);
                        } else {
                            // 发表章节成功
                            if (!chapterResponse.isSuccess()
                                    && result.getData() != null && result.getData().getChapterList() != null) {
                                boolean hasError = false;
                                // 有一个章节失败的情况
                                for (WriterPublishChapterResult.WriterPublishChapterResultItem item : result.getData()
                                        .getChapterList()) {
                                    if (item.getCode() == 431 || item.getCode() == 432 || item.getCode() == 200) {
                                    } else {
                                        hasError = true;
                                        ToastUtils.showToast(item.getMessage());
                                        break;
                                    }
                                }
                                if (hasError) {
                                    return taskData;
                                }
                            }

                            // The presence of the keys decides the outcome, and hasNoPass wins
                            // over hasDraft. The count defaults to 0 when draftOrNotPassCount is
                            // missing. Only when neither key is present does the editor record the
                            // new chapter name and finish.
                            boolean hasDraft = chapterResponse.containsKey("hasDraft");
                            boolean hasNoPass = chapterResponse.containsKey("hasNoPass");
                            int textChapterCount = 0;
                            if (chapterResponse.containsKey("draftOrNotPassCount"))
                                textChapterCount = (Integer) chapterResponse.get("draftOrNotPassCount");
                            if (hasNoPass) {
                                List<WriterChapterInfoBean> chapterInfoBeans = (List<WriterChapterInfoBean>) chapterResponse
                                        .get("hasNoPass");
                                showHasNoPassDialog(chapterInfoBeans, textChapterCount);
                            } else if (hasDraft) {
                                WriterChapterInfoBean currentChapter = dataHelper.getCurrentChapter();
                                List<WriterChapterInfoBean> chapterInfoBeans = (List<WriterChapterInfoBean>) chapterResponse
                                        .get("hasDraft");
                                showHasDraftDialog(currentChapter.getChapterId(), chapterInfoBeans, textChapterCount);
                            } else {
                                initChapterName = chapter.getChapterName();
                                if (bookResponse.get("data") != null) {
                                    WriterPublishResult publishResult = (WriterPublishResult) bookResponse.get("data");
                                    if (publishResult.getState() != 200) {
                                        ToastUtils.showToast(getString(R.string.writer_publish_chapter_success) + publishResult.getMessage());
                                    } else {
                                        ToastUtils.showToast(getString(R.string.writer_publish_success));
                                    }
                                } else {
                                    ToastUtils.showToast(getString(R.string.writer_publish_success));
                                }
                                finishWithResult();
                            }
                        }
                    } else {
                        ToastUtils.showToast(getString(R.string.writer_edit_publish_error));
                    }
                    return taskData;
                }

            }).execute();
    }

    /**
     * Passes the flag straight to presenter.setModified.
     */
    @Override
    public void setScrollEnabled(boolean enabled) {
        dataHelper.setModified(enabled);
    }

    /**
     * Example: with initBookName "A" and the edited name "B", presenter.onBookNameChanged is
     * called and the method returns true. Equal names return false and the presenter is not
     * called.
     */
    @Override
    public boolean prepareBook(WriterBookInfoBean bookInfoBean) {
        boolean changed = false;
        LogUtils.debug(TAG, "mInitBookName:" + initBookName + " writerBookInfoBean.getBookName():"
                + bookInfoBean.getBookName());
        if (!StringUtils.equals(initBookName, bookInfoBean.getBookName())) {
            dataHelper.onBookNameChanged();
            changed = true;
        }
        return changed;
    }

    @Override
    public boolean prepareChapter(WriterChapterInfoBean chapterInfoBean) {
        boolean changed = false;
        // Same rule for the chapter name against initChapterName, which is reset only on a full
        // load or after a fully successful chapter publish.
        if (!StringUtils.equals(initChapterName, chapterInfoBean.getChapterName())) {
            dataHelper.onChapterNameChanged();
            changed = true;
        }
        return changed;
    }

    /**
     * The change flags are ignored here. Only the presenter callbacks inside prepareBook and
     * prepareChapter matter to onPublish.
     */
    private void checkChanges(WriterBookInfoBean localBook, WriterChapterInfoBean localChapter) {
        prepareBook(localBook);
        prepareChapter(localChapter);
    }

    /**
     * The message depends on how many draft names are present. Two non-empty names use the multi
     * text with the count, only the first name uses the single text, and otherwise the default
     * text with the count is used. An empty list shows no dialog, so the publish ends silently.
     */
    private void showHasDraftDialog(final String chapterId, List<WriterChapterInfoBean> chapterInfoBeans, int textChapterCount) {
        if (!chapterInfoBeans.isEmpty()) {
            final int localBookId = dataHelper.getCurrentBook().getLocalId();
            final String currentChapterName = dataHelper.getCurrentChapter().getChapterName();
            WriterChapterInfoBean firstChapter = chapterInfoBeans.get(0);
            final String firstChapterId = firstChapter.getChapterId();
            final String firstChapterName = firstChapter.getChapterName();
            String secondChapterName = null;
            if (chapterInfoBeans.size() > 1) {
                WriterChapterInfoBean secondChapter = chapterInfoBeans.get(1);
                secondChapterName = secondChapter.getChapterName();
            }
            String msg;
            if (!TextUtils.isEmpty(firstChapterName) && !TextUtils.isEmpty(secondChapterName)) {
                msg = getString(R.string.writer_publish_has_draft_title_multi, firstChapterName, secondChapterName, String.valueOf(textChapterCount), currentChapterName);
            } else if (!TextUtils.isEmpty(firstChapterName)) {
                msg = getString(R.string.writer_publish_has_draft_title, firstChapterName, currentChapterName);
            } else {
                msg = getString(R.string.writer_publish_has_draft_title_default, String.valueOf(textChapterCount), currentChapterName);
            }
            // The dialog cannot be dismissed without a choice. The negative button clears the
            // modified flag and jumps to the first draft, so loading it is not treated as an edit.
            // The positive button publishes all drafts along with the current chapter's id.
            new AlertDialog2.AlertDialogBuilder(this).setCancelable(false).setMessage(msg).setMessageGravity(Gravity.CENTER).setNegativeButton(getString(R.string.writer_publish_has_draft_cancel, firstChapterName), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ToastUtils.showToast(getString(R.string.writer_publish_all_draft_edit_save, currentChapterName));
                    dataHelper.setModified(false);
                    loadBookAndChapterById(localBookId, firstChapterId);
                }
            }).setPositiveButton(getString(R.string.writer_publish_has_draft_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    publishAllDrafts(chapterId);
                    StatisticsAgent.onEvent(TAG, "w_shdp98");
                }
            }).show();
            StatisticsAgent.onEvent(TAG, "w_shd97");
        }
    }

    /**
     * The message comes from the server's 502 result. The only button clears the modified flag and
     * opens the conflicting chapter by its server id.
     */
    private void showDraftConflictDialog(WriterPublishAllDraftChapterResult.PublishAllDraftFailChapter publishAllDraftFailChapter, String msg) {
        final int localBookId = dataHelper.getCurrentBook().getLocalId();
        final String firstChapterId = publishAllDraftFailChapter.getChapterId();
        final String firstChapterName = publishAllDraftFailChapter.getChapterName();
        new AlertDialog2.AlertDialogBuilder(this).setCancelable(false).setMessage(msg).setMessageGravity(Gravity.CENTER).setPositiveButton(getString(R.string.writer_publish_has_draft_cancel, firstChapterName), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dataHelper.setModified(false);
                loadBookAndChapterById(localBookId, firstChapterId);
            }
        }).show();
    }

    /**
     * Shown for code 501. Its button opens the named chapter but, unlike the conflict dialog,
     * leaves the modified flag unchanged.
     */
    private void showPublishLessChapterDialog(WriterPublishAllDraftChapterResult.PublishAllDraftFailChapter publishAllDraftFailChapter) {
        final int localBookId = dataHelper.getCurrentBook().getLocalId();
        final String firstChapterId = publishAllDraftFailChapter.getChapterId();
        final String firstChapterName = publishAllDraftFailChapter.getChapterName();
        String message = getString(R.string.publish_all_draft_less_chapter_title, firstChapterName);
        new AlertDialog2.AlertDialogBuilder(this).setCancelable(false).setMessage(message).setMessageGravity(Gravity.CENTER).setPositiveButton(getString(R.string.writer_publish_has_draft_cancel, firstChapterName), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadBookAndChapterById(localBookId, firstChapterId);
            }
        }).show();
    }

    /**
     * Picks the message the same way as showHasDraftDialog, except that the default text leaves
     * out the current chapter name. The single button clears the modified flag and jumps to the
     * first not-passed chapter.
     */
    private void showHasNoPassDialog(List<WriterChapterInfoBean> chapterInfoBeans, int textChapterCount) {
        if (!chapterInfoBeans.isEmpty()) {
            final String currentChapterName = dataHelper.getCurrentChapter().getChapterName();
            final int localBookId = dataHelper.getCurrentBook().getLocalId();
            WriterChapterInfoBean firstChapter = chapterInfoBeans.get(0);
            final String firstChapterId = firstChapter.getChapterId();
            final String firstChapterName = firstChapter.getChapterName();
            String secondChapterName = null;
            if (chapterInfoBeans.size() > 1) {
                WriterChapterInfoBean secondChapter = chapterInfoBeans.get(1);
                secondChapterName = secondChapter.getChapterName();
            }
            String msg;
            if (!TextUtils.isEmpty(firstChapterName) && !TextUtils.isEmpty(secondChapterName)) {
                msg = getString(R.string.writer_publish_has_nopass_title_multi, firstChapterName, secondChapterName, String.valueOf(textChapterCount), currentChapterName);
            } else if (!TextUtils.isEmpty(firstChapterName)) {
                msg = getString(R.string.writer_publish_has_nopass_title, firstChapterName, currentChapterName);
            } else {
                msg = getString(R.string.writer_publish_has_nopass_title_default, String.valueOf(textChapterCount));
            }
            new AlertDialog2.AlertDialogBuilder(this).setCancelable(false).setMessage(msg).setMessageGravity(Gravity.CENTER).setPositiveButton(getString(R.string.writer_publish_has_nopass_cancel, firstChapterName), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dataHelper.setModified(false);
                    loadBookAndChapterById(localBookId, firstChapterId);
                }
            }).show();
            StatisticsAgent.onEvent(TAG, "w_shua99");
        }
    }

    /**
     * The cancel button only logs an event. Confirming toasts with the edited chapter's name,
     * clears the modified flag and reloads the book with chapter -1, the same input init uses for
     * a launch without a chapter.
     */
    private void showAddChapterSuccessDialog() {
        new AlertDialog2.AlertDialogBuilder(this).setCancelable(false).setMessage(getString(R.string.writer_add_chapter_success_title)).setMessageGravity(Gravity.CENTER).setNegativeButton(getString(R.string.writer_add_chapter_success_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatisticsAgent.onEvent(TAG, "w_dcc94");
            }
        }).setPositiveButton(getString(R.string.writer_add_chapter_success_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WriterChapterInfoBean newChapterInfoBean = dataHelper.getEditedChapter();
                ToastUtils.showToast(getString(R.string.writer_add_chapter_success_save, newChapterInfoBean.getChapterName()));
                dataHelper.setModified(false);
                loadBookAndChapter(newChapterInfoBean.getLocalBookId(), -1);
                StatisticsAgent.onEvent(TAG, "w_dac93");
            }
        }).show();
    }

    /**
     * Not cancelable. Acknowledging moves focus to the book-name field that failed validation.
     */
    private void showBookNameLessDialog() {
        new AlertDialog2.AlertDialogBuilder(this).setCancelable(false).setMessage(getString(R.string.writer_add_chapter_less_bookname_title)).setMessageGravity(Gravity.CENTER).setPositiveButton(getString(R.string.i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editView.setBookNameFocus(true);
            }
        }).show();
    }

    private void showContentLessDialog() {
        new AlertDialog2.AlertDialogBuilder(this).setCancelable(false).setMessage(getString(R.string.writer_edit_content_less)).setMessageGravity(Gravity.CENTER).setPositiveButton(getString(R.string.i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editView.setContentFocus(true);
            }
        }).show();
    }

    /**
     * Cancel does nothing. The positive button moves focus to the chapter-name field.
     */
    private void showChapterNameLessDialog() {
        new AlertDialog2.AlertDialogBuilder(this).setCancelable(false).setMessage(getString(R.string.writer_add_chapter_less_chaptername_title)).setMessageGravity(Gravity.CENTER)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(getString(R.string.writer_add_chapter_less_chaptername_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editView.setChapterNameFocus(true);
                    }
                }).show();
    }

    /**
     * 保存后在执行
     *
     * @param task 执行的任务
     */
    private void saveThenRun(final Task task) {
        new TaskManager(CommonUtils.getTaskName("WriterEditMofify")).addTask(
            new Task(Task.RunningStatus.UI_THREAD) {

                @Override
                public TaskData onExecute(TaskData taskData) {
                    saving = true;
                    showLoadingView(getString(R.string.writer_saving));
                    return taskData;
                }

        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public TaskData onExecute(TaskData taskData) {
                ApiResponse apiResponse = new ApiResponse();
                try {
                    apiResponse = dataHelper.uploadBook();
                } catch (JSONException e) {
                    LogUtils.error(TAG, e.getMessage());
                }
                taskData.setResults(new Object[]{apiResponse});
                return taskData;
            }

        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public TaskData onExecute(TaskData taskData) {
                ApiResponse prevResponse = (ApiResponse) taskData.getResults()[0];
                boolean hasBookError = prevResponse.containsKey("publishBookError")
                        && (Boolean) prevResponse.get("publishBookError");
                if (!hasBookError) {
                    WriterChapterInfoBean writerChapterInfoBean = dataHelper.getEditedChapter();
                    // An unchanged chapter keeps the book response at index 0. If uploadChapter
                    // throws, the book response also stays in place, because apiResponse starts as
                    // prevResponse.
                    if (!dataHelper.isChapterUnchanged(writerChapterInfoBean)) {
                        ApiResponse apiResponse = prevResponse;
                        try {
                            apiResponse = dataHelper.uploadChapter();
                        } catch (JSONException e) {
                            LogUtils.error(TAG, e.getMessage());
                        }
                        taskData.setResults(new Object[]{apiResponse});
                    }
                }

                return taskData;
            }

        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {

            // The loading view and the saving flag are cleared before the caller's task. A
            // finishing task such as the one in onBackPressed therefore runs with saving already
            // false.
            @Override
            public TaskData onExecute(TaskData taskData) {
                dismissLoadingView();
                saving = false;
                return taskData;
            }
        }).addTask(task).execute();
    }

    /**
     * Same structure as saveThenRun without the chapter upload step. It uploads only the book,
     * then clears the loading view and the saving flag before the given task.
     */
    private void saveQuietlyThenRun(final Task task) {
        new TaskManager(CommonUtils.getTaskName("WriterEditMofify")).addTask(
            new Task(Task.RunningStatus.UI_THREAD) {

                @Override
                public TaskData onExecute(TaskData taskData) {
                    saving = true;
                    showLoadingView(getString(R.string.writer_saving));
                    return taskData;
                }

            }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {

                @Override
                public TaskData onExecute(TaskData taskData) {
                    ApiResponse apiResponse = new ApiResponse();
                    try {
                        apiResponse = dataHelper.uploadBook();
                    } catch (JSONException e) {
                        LogUtils.error(TAG, e.getMessage());
                    }
                    taskData.setResults(new Object[]{apiResponse});
                    return taskData;
                }

            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {

                @Override
                public TaskData onExecute(TaskData taskData) {
                    dismissLoadingView();
                    saving = false;
                    return taskData;
                }
            }).addTask(task).execute();
    }

    /**
     * A two-step chain with no loading view and no publishing flag. The worker step publishes all
     * drafts together with the given chapter id, and the UI step reads the result at index 0.
     */
    private void publishAllDrafts(final String chapterId) {
        new TaskManager(CommonUtils.getTaskName("WriterEditMofify")).addTask(
                new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        ApiResponse apiResponse = new ApiResponse();
                        try {
                            apiResponse = dataHelper.publishAllDraftChapters(chapterId);
                        } catch (JSONException e) {
                            LogUtils.error(TAG, e.getMessage());
                        }
                        taskData.setResults(new Object[]{apiResponse});
                        return taskData;
                    }

                }).addTask(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public TaskData onExecute(TaskData taskData) {
                ApiResponse apiResponse = (ApiResponse) taskData.getResults()[0];
                if (apiResponse.containsKey("data") && apiResponse.get("data") != null) {
                    WriterPublishAllDraftChapterResult writerPublishAllDraftChapterResult = (WriterPublishAllDraftChapterResult) apiResponse.get("data");
                    // A non-200 state with a message shows that message. Otherwise code 501 opens
                    // the too-few-chapters dialog and 502 opens the conflict dialog. Any other
                    // case toasts success and finishes, so a non-200 state with an empty message
                    // also falls through to these checks.
                    if (writerPublishAllDraftChapterResult.getState() != 200 && !TextUtils.isEmpty(writerPublishAllDraftChapterResult.getMessage())) {
                        ToastUtils.showToast(writerPublishAllDraftChapterResult.getMessage());
                    } else if (writerPublishAllDraftChapterResult.getData() != null && writerPublishAllDraftChapterResult.getData().getCode() == 501) {
                        showPublishLessChapterDialog(writerPublishAllDraftChapterResult.getData().getChapterInfo());
                    } else if (writerPublishAllDraftChapterResult.getData() != null && writerPublishAllDraftChapterResult.getData().getCode() == 502) {
                        showDraftConflictDialog(writerPublishAllDraftChapterResult.getData().getChapterInfo(), writerPublishAllDraftChapterResult.getData().getMessage());
                    } else {
                        ToastUtils.showToast(getString(R.string.writer_publish_success));
                        finishWithResult();
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.writer_edit_publish_error));
                }
                return taskData;
            }
        }).execute();
    }

    /**
     * Delegates to the view's current form data.
     */
    @Override
    public WriterEditData getWriterEditData() {
        return editView.getWriterEditData();
    }

    /**
     * Delegates to presenter.updateChapterContent.
     */
    @Override
    public void onSave() {
        dataHelper.updateChapterContent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 with RESULT_OK updates the brief only when a content extra is present.
        // Request 102 finishes with any result code. Request 105 logs an event and toasts. Request
        // 107 refreshes with the returned ids and focuses the book name. Request 108 marks the
        // book modified only if writerBookInfoChanged is true, then refreshes the book info.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data.hasExtra("content")) {
                ToastUtils.showToast("添加简介成功");
                String brief = data.getStringExtra("content");
                dataHelper.updateBrief(brief);
            }
        } else if (requestCode == 102) {
            finishWithResult();
        } else if (requestCode == 105 && resultCode == RESULT_OK) {
            StatisticsAgent.onEvent(TAG, "wr_e_b_p28");
            ToastUtils.showToast(getString(R.string.writer_pc_url_copy));
        } else if (requestCode == 107 && resultCode == RESULT_OK) {
            int localBookId = data.getIntExtra("localBookId", -1);
            int localChapterId = data.getIntExtra("localChapterId", -1);
            refreshBookAndChapter(localBookId, localChapterId, true);
        } else if (108 == requestCode && resultCode == RESULT_OK) {
            boolean bookChanged = data.getBooleanExtra("writerBookInfoChanged", false);
            int localBookId = data.getIntExtra("localBookId", -1);
            if (bookChanged) {
                dataHelper.setModified(true);
            }
            refreshBookInfo(localBookId);
        }
    }

    @Override
    public void onBackPressed() {
        // With the error view up, the editor closes at once without saving. The save checks below
        // would otherwise run against content that was never loaded.
        if (isNetErrorViewShown()) {// 如果无网络，可以直接关闭页面不再判断
            finishWithResult();
            return;
        }
        // Back is ignored while an upload chain runs. The chain itself finishes or clears the
        // flag.
        if (saving) {
            return;
        }
        editView.showContentKeyboard();
        final WriterBookInfoBean localBook = dataHelper.getEditedBook();
        final WriterChapterInfoBean localChapter = dataHelper.getEditedChapter();
        // If the presenter has no edited book or chapter, the editor finishes right away instead
        // of running the emptiness and save checks.
        if (localBook == null || localChapter == null) {
            finishWithResult();
            return;
        }

        // When both the book and the chapter are empty, the user is asked whether to leave. The
        // isNetErrorViewShown part is always true here, because that case returned above.
        boolean emptyBookAndChapter = dataHelper.isBookAndChapterEmpty(localBook, localChapter);
        if (emptyBookAndChapter && !isNetErrorViewShown()) {
            showBackNoContentDialog();
            return;
        }
        // hasAutoSaved is read before saveLocal, so the save made on this exit does not count. The
        // exit toast appears only when nothing was auto-saved earlier and this save succeeded.
        boolean autoSaved = dataHelper.hasAutoSaved();
        // A chapter the presenter reports as empty closes the editor without a local save or an
        // upload.
        boolean emptyChapter = dataHelper.isChapterEmpty(localBook, localChapter);
        if (emptyChapter) {
            finishWithResult();
            return;
        }
        boolean saved = dataHelper.saveLocal();
        if (!autoSaved && saved) {
            ToastUtils.showToast(getString(R.string.writer_edit_exit_save));
        }
        // The local save is followed by an upload. finishWithResult runs as the chain's last step,
        // after the loading view is gone.
        saveThenRun(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                finishWithResult();
                return taskData;
            }
        });
    }

    /**
     * Not cancelable. The negative button leaves the editor and the positive button only closes
     * the dialog, so the user stays on the empty form.
     */
    private void showBackNoContentDialog() {
        new AlertDialog2.AlertDialogBuilder(this).setCancelable(false).setMessageGravity(Gravity.CENTER)
                .setMessage(getString(R.string.writer_edit_back_no_content_dialog_msg))
                .setNegativeButton(getString(R.string.writer_edit_back_no_content_dialog_neg), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithResult();
                    }
                })
                .setPositiveButton(getString(R.string.writer_edit_back_no_content_dialog_pos), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Always sets RESULT_OK, with the current book's local id (-1 if there is none) and the user
     * id, so the caller can tell which book and account the result belongs to. The slide animation
     * is set right after finish.
     */
    private void finishWithResult() {
        Intent dataIntent = new Intent();
        WriterBookInfoBean bookInfoBean = dataHelper.getCurrentBook();
        int bookId = bookInfoBean != null ? bookInfoBean.getLocalId() : -1;
        dataIntent.putExtra("localBookId", bookId);
        dataIntent.putExtra("edit_result_user_id", AccountUtils.getUserId());
        setResult(RESULT_OK, dataIntent);
        finish();
        overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_right_out);
    }

    /**
     * Saves locally before opening the book info screen with request 108. The result is handled in
     * onActivityResult, which refreshes the book info and can mark it modified.
     */
    @Override
    public void onClose() {
        dataHelper.saveLocal();
        WriterBookInfoActivity.launch(this, dataHelper.getCurrentBook().getLocalId(), 108);
    }

    /**
     * Delegates the label count for the given class id to the presenter.
     */
    @Override
    public int getLabelCount(int classId) {
        return dataHelper.getLabelCount(classId);
    }
}
