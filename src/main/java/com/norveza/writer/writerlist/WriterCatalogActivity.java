/*
 * Shows one of the writer's books as a header and a chapter list, drawn first from the local
 * database and then again after a server catalog request. start or startForResult put the local
 * id, server id and name into the intent, and onCreate calls init, which fills the label and tag
 * caches, wires the views and runs loadCatalog. loadCatalog chains UI-thread and worker-thread
 * tasks that read the database, draw, call the presenter's requestCatalog, reread the database and
 * draw again. Each draw goes through refreshUi, which rebuilds every view from the shared fields
 * bookInfo and chapterList; those fields are also written by worker tasks, presenter callbacks and
 * onActivityResult.
 */
package com.norveza.writer.writerlist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.norveza.account.manager.AccountManager;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.activity.viewport.SqScrollView;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.AdapterLinearLayout;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.android.utils.BitmapUtils;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.android.utils.ImageLoadUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.cache.CacheRegistry;
import com.norveza.cache.LabelCache;
import com.norveza.cache.TagCache;
import com.norveza.common.NorvezaUrls;
import com.norveza.common.utils.MonthTicketStore;
import com.norveza.common.utils.StringUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.skin.utils.SkinUtils;
import com.norveza.skin.resource.SkinDrawables;
import com.norveza.writer.WriterApplyActivity;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.writer.WriterConstants;
import com.norveza.writer.WriterUtils;
import com.norveza.writer.bean.WriterApplyInfoBean;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bean.WriterChapterInfoBean;
import com.norveza.writer.bean.WriterLinkInfo;
import com.norveza.writer.bookinfo.WriterBookInfoActivity;
import com.norveza.writer.dao.WriterBookDao;
import com.norveza.writer.edit.WriterEditActivity;
import com.norveza.writer.label.LabelClassBean;
import com.norveza.writer.label.LabelManager;
import com.norveza.writer.label.LabelTagBean;
import com.norveza.writer.share.WriterShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the click listener for the sort icon, the header and the two header buttons. It is also
 * the scroll listener, so the action bar's alpha follows how far the header has scrolled.
 */
public class WriterCatalogActivity extends WriterCatalogBaseActivity implements OnClickListener,
        SqScrollView.ScrollViewListener {

    public static final int REQUEST_CODE_CATALOG = 106;

    /**
     * Intent extra keys written by start and startForResult; init reads the local id and the
     * server id back through them.
     */
    private static final String LOCAL_BOOK_ID_EXTRA = "localBookId";
    private static final String BOOK_ID_EXTRA = "bookId";
    private static final String BOOK_NAME_EXTRA = "bookName";

    /**
     * Read once when the class loads, from the application context; setCoverBackground divides
     * view pixel heights by it before blurring and cropping the cover.
     */
    private static final float screenDensity = DisplayUtils.getDensity(NorvezaApplication
            .getContext());

    private int pageIndex = 0;

    /**
     * 升序与降序
     */
    private boolean sortAscending = true;

    /**
     * 提示是否已处理过
     */
    private boolean catalogTipShown;

    /**
     * 作品本地ID
     */
    private int mLocalBookId;

    /**
     * 作品服务器ID
     */
    private String mBookId;

    /**
     * 作品名字
     */
    private String mBookName;

    /**
     * 作品信息
     */
    private WriterBookInfoBean bookInfo;

    /**
     * 章节信息
     */
    private List<WriterChapterInfoBean> chapterList;

    /**
     * 章节列表适配器
     */
    private WriterCatalogAdapter chapterAdapter;

    /**
     * 提示弹窗
     */
    private MonthlyTipPopup tipView;

    // UI
    private ActionBar mTitleView;

    /**
     * Shown when no chapters remain after filtering, except on draws made with checkCache true;
     * its button opens the chapter editor for this local book.
     */
    private EmptyView mEmptyView;

    /**
     * Vertical list filled by chapterAdapter; refreshUi hides it whenever the filtered chapter
     * list is null or empty.
     */
    private AdapterLinearLayout chapterListLayout;

    // 头部
    private View headView;

    /**
     * Receives the cover bitmap in setCoverBackground, whether it comes from a local file, a
     * download or the default drawable.
     */
    private ImageView coverView;

    private TextView bookNameView;

    private ImageView editView;

    private TextView statusView;

    private TextView labelView;

    /**
     * Digest-apply button; its text and icon switch to the "already" variants when the book's
     * digest status is 2.
     */
    private LinearLayout applyFineButton;

    private ImageView applyFineIcon;

    private TextView applyFineText;

    /**
     * Opens the book's read page in the browser, or shows a toast when the book is offline or
     * still publishing.
     */
    private LinearLayout readNumButton;

    private ImageView readNumIcon;

    private TextView readNumText;

    /**
     * Add-chapter row, visible only together with a non-empty chapter list.
     */
    private LinearLayout addCatalogLayout;

    // 章节数、排序
    private View chapterCountContainer;

    private TextView chapterCountView;

    /**
     * Toggles sortAscending; its icon is retinted on every non-empty redraw to match the current
     * direction.
     */
    private ImageView sortView;

    /**
     * Its scroll offset, clamped to the header, drives the action bar alpha in onScrollChanged.
     */
    private SqScrollView scrollView;

    /**
     * 申请精品文案，点击精品申请时带到申请页面
     */
    private ArrayList<String> applyTextList;

    /**
     * 任务管理器
     */
    private TaskManager mTaskManager;

    /**
     * Starts as the default cover decoded in init; a finished download replaces it, and a failed
     * download decodes the default again.
     */
    private Bitmap mBitmap;

    /**
     * Requests labels in init when either the label cache or the tag cache is empty, and supplies
     * lists to fill them.
     */
    private LabelManager labelManager;

    /**
     * Performs the server catalog request and computes the chapter count and total size shown
     * above the list.
     */
    private WriterCatalogPresenter catalogDataHelper;

    /**
     * Callbacks from the chapter adapter; init's implementation ignores null beans and passes the
     * current chapterList along with the bean.
     */
    public interface ChapterActionListener {

        /**
         * 点击查看章节
         * 
         * @param bean 章节信息
         */
        void onChapterSelected(WriterChapterInfoBean bean);

        /**
         * 查看章节对应的菜单项
         *
         * @param writerChapterInfoBean 章节信息
         */
        void onChapterLongPressed(WriterChapterInfoBean writerChapterInfoBean);
    }

    /**
     * Starts the screen without expecting a result, carrying the local id, server id and book name
     * as extras.
     */
    public static void start(Activity activity, int localBookId, String bookId,
            String bookName) {
        Intent intent = new Intent(activity, WriterCatalogActivity.class);
        intent.putExtra(LOCAL_BOOK_ID_EXTRA, localBookId);
        intent.putExtra(BOOK_ID_EXTRA, bookId);
        intent.putExtra(BOOK_NAME_EXTRA, bookName);
        ActivityNavigator.startActivity(activity, intent);
    }

    /**
     * Same extras as start; the caller gets requestcode back in onActivityResult, and a back press
     * always delivers RESULT_OK with an empty intent.
     */
    public static void startForResult(Activity activity, int localBookId,
            String bookId, String bookName, int requestcode) {
        Intent intent = new Intent(activity, WriterCatalogActivity.class);
        intent.putExtra(LOCAL_BOOK_ID_EXTRA, localBookId);
        intent.putExtra(BOOK_ID_EXTRA, bookId);
        intent.putExtra(BOOK_NAME_EXTRA, bookName);
        ActivityNavigator.startActivityForResult(activity, intent, requestcode);
    }

    /**
     * Action bar mode and the full-screen flag are set before super.onCreate, and the theme and
     * layout after it. labelManager must exist before init, which uses it to fill the label
     * caches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
        setContentViewFullScreen(true);
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Light_NoTitleBar);
        setContentView(R.layout.act_writer_catalog);

        labelManager = new LabelManager();

        init();
        StatisticsAgent.onEvent("WriterCatalogActivity",
                "wr_c_in81");
    }

    /**
     * Presenter errors are shown as a transparent loading view carrying the text, not as the
     * network error view.
     */
    @Override
    public void showError(String text) {
        showTransparentLoadingView(text);
    }

    /**
     * Presenter callback; redraws with checkCache false and no response, so the empty view can
     * appear but the network error view cannot.
     */
    @Override
    public void refreshView() {
        dismissLoadingView();
        refreshUi(false, null);
    }
    
    /**
     * Only stores the list; nothing is redrawn until the next refreshUi.
     */
    @Override
    public void onChaptersLoaded(List<WriterChapterInfoBean> chapters) {
        chapterList = chapters;
    }

    /**
     * 101 is the request code passed to WriterBookInfoActivity from the header click. On OK,
     * chapters and book info are reread from the database on the UI thread and redrawn. 111 is the
     * code passed to WriterApplyActivity; on OK, the full loadCatalog chain runs again, including
     * the server request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (101 == requestCode
                && RESULT_OK == resultCode) {
            chapterList = WriterBookDao.getWriterChapters(mLocalBookId);

            // 更新作品信息
            bookInfo = WriterBookDao.getBookInfo(mLocalBookId);
            refreshUi(false, null);
        } else if (111 == requestCode
                && RESULT_OK == resultCode) {
            // 重新请求数据
            loadCatalog();
        }
        // Runs last for both handled codes and for every other code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the default back behaviour so the caller always receives RESULT_OK and the
     * slide-out animation.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * A retry from the error view reruns the whole load, database read and server request
     * included.
     */
    @Override
    protected void onRetryClicked(View v) {
        super.onRetryClicked(v);
        loadCatalog();
    }

    /**
     * 初始化数据
     */
    private void init() {
        // The chapter cache is emptied on every init, before anything is loaded.
        CacheRegistry.getCache("writerChapterCache").clear();

        LabelCache labelCache = (LabelCache) CacheRegistry.getCache("writerLabelCache");
        List<LabelClassBean> labels = labelCache.getAll();
        TagCache tagCache = (TagCache) CacheRegistry.getCache("writerTagCache");
        List<LabelTagBean> tags = tagCache.getAll();
        // If either cache is empty, a label request is started. Then each empty cache is filled
        // from what labelManager holds at that moment, but only with a non-empty list. An empty
        // list leaves that cache empty, and header labels whose ids are missing from it are
        // skipped.
        if (labels == null || labels.isEmpty() || tags == null || tags.isEmpty()) {
            labelManager.requestLabels(this);
        }
        if (labels == null || labels.isEmpty()) {
            labels = labelManager.getClassList();
            if (labels != null && !labels.isEmpty()) {
                labelCache.init(labels);
            }
        }
        if (tags == null || tags.isEmpty()) {
            tags = labelManager.getTagList();
            if (tags != null && !tags.isEmpty()) {
                tagCache.init(tags);
            }
        }

        // Created before loadCatalog, which calls it on a worker thread.
        catalogDataHelper = new WriterCatalogPresenter();

        // When the extras are absent, the local id defaults to -1 and the server id to null, and
        // those values reach the DAO and requestCatalog as they are.
        if (getIntent() != null) {
            mLocalBookId = getIntent().getIntExtra(LOCAL_BOOK_ID_EXTRA, -1);
            mBookId = getIntent().getStringExtra(BOOK_ID_EXTRA);
        } 

        scrollView = (SqScrollView) findViewById(R.id.writer_catalog_scrollview);
        scrollView.setScrollViewListener(this);
        addCatalogLayout = (LinearLayout) findViewById(R.id.add_catalog_LinearLayout);
        mEmptyView = (EmptyView) findViewById(R.id.act_writer_catalog_empty_view);

        chapterListLayout = (AdapterLinearLayout) findViewById(R.id.act_writer_catalog_list);
        chapterListLayout.setOrientation(LinearLayout.VERTICAL);

        headView = findViewById(R.id.writer_catalog_head);

        chapterCountContainer = findViewById(R.id.writer_catalog_num);

        chapterCountView = (TextView) chapterCountContainer
                .findViewById(R.id.act_writer_book_chapter_count_size);

        sortView = (ImageView) chapterCountContainer.findViewById(R.id.sort);
        // The initial icon follows sortAscending, which starts true.
        int imgId = sortAscending ? R.drawable.icon_writer_catalog_asc
                : R.drawable.icon_writer_catalog_desc;
        SkinUtils.setTintedImage(sortView.getContext(),
                sortView, imgId, R.color.cc2_color_selector);

        coverView = (ImageView) headView.findViewById(R.id.writer_catalog_cover);
        bookNameView = (TextView) headView.findViewById(R.id.writer_catalog_bookname);
        editView = (ImageView) headView.findViewById(R.id.writer_catalog_edite);
        statusView = (TextView) headView.findViewById(R.id.writer_book_status);
        labelView = (TextView) headView.findViewById(R.id.writer_book_label);
        applyFineButton = (LinearLayout) headView.findViewById(R.id.apply_fine_btn);
        applyFineIcon = (ImageView) headView.findViewById(R.id.icon_apply_fine);
        applyFineText = (TextView) headView.findViewById(R.id.apply_fine_text);
        readNumButton = (LinearLayout) headView.findViewById(R.id.read_num_btn);
        readNumIcon = (ImageView) headView.findViewById(R.id.icon_read_num);
        readNumText = (TextView) headView.findViewById(R.id.read_num_text);

        // 创建actionBar
        mTitleView = getBdActionBar();
        // The title stays empty; the book name is shown in the header instead.
        mTitleView.setTitle("");

        // The empty view button and the add-chapter row both open the editor for a new chapter in
        // this local book; only the row also logs an event.
        mEmptyView.setButtonClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 跳转编辑章节界面
                WriterEditActivity.startForBook(WriterCatalogActivity.this,
                        mLocalBookId);
            }
        });
        mEmptyView.setIconImage(R.drawable.y4_catalog_icon_exception_tint);
        mEmptyView.setEmptyText(getString(R.string.book_catalog_no_chapter));
        mEmptyView.setButtonText(getString(R.string.add_catalog));
        addCatalogLayout.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                StatisticsAgent.onEvent("WriterCatalogActivity",
                        "wr_c_add83");
                WriterEditActivity.startForBook(WriterCatalogActivity.this,
                        mLocalBookId);
            }
        });

        // The adapter reports taps and long presses through ChapterActionListener; each handler
        // reads chapterList at call time, so it sees the latest sorted and filtered list.
        chapterAdapter = new WriterCatalogAdapter(this);
        chapterAdapter
                .setItemListener(new WriterCatalogActivity.ChapterActionListener() {

                    @Override
                    public void onChapterSelected(WriterChapterInfoBean bean) {
                        if (bean != null) {
                            handleChapterClick(bean, chapterList);
                        }
                    }
                    @Override
                    public void onChapterLongPressed(WriterChapterInfoBean bean) {
                        if (bean != null) {
                            handleChapterMenu(bean, chapterList);
                        }
                    }
                });
        chapterListLayout.setAdapter(chapterAdapter);
        bindClickListeners();

        // The default cover is decoded up front, so mBitmap holds an image before any download
        // finishes.
        mBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_def_bookimg_ognv);

        // 加载书籍信息 && 章节列表
        loadCatalog();

        // Fades the action bar in with scrolling and hides its divider; onScrollChanged supplies
        // the offsets.
        getBdActionBar().getAlphaScrollHandler()
                .setDividerVisible(false)
                .setAlphaEnabled(true);
    }

    /**
     * Dismisses the tip popup and sets catalogTipShown, so a load chain still finishing after
     * destroy will not schedule the tip.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tipView != null) {
            tipView.onDestroy();
        }
        catalogTipShown = true;
    }

    /**
     * 提示显示时优先交给提示处理触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch is consumed only when the popup is showing and its onTouchClose returns true;
        // otherwise normal dispatch continues.
        if (tipView != null && tipView.isShowing() && tipView.onTouchClose(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 用户尚未看过提示时，显示修改作品信息的提示
     */
    private void showTipIfNeeded() {
        // Reads the current user's id; an empty id means no tip is shown.
        final UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
        if (TextUtils.isEmpty(userInfo.getUserId())) {
            return;
        }

        // The tip state is stored per user id, so each account sees the tip until it clicks the
        // popup.
        if (!MonthTicketStore.isTipShown(userInfo.getUserId())) {
            final WriterCatalogActivity activity = WriterCatalogActivity.this;
            // Posted to the main loop, so the popup is built on a later turn and editView's screen
            // position is read then.
            chapterListLayout.post(new Runnable() {

                @Override
                public void run() {
                    // Gives up if the activity started finishing before the runnable ran.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    tipView = new MonthlyTipPopup(activity,
                            editView, getString(R.string.writer_catalog_prompt));

                    // The dismiss offset is editView's screen top minus 100 pixels; for example, a
                    // top of 400 gives 300.
                    int[] location = new int[2];
                    editView.getLocationOnScreen(location);
                    tipView.setDismissOffset(location[1] - 100);

                    // A click on the popup closes it and records the tip as shown for this user.
                    tipView.setListener(new MonthlyTipPopup.PopupClickListener() {

                        @Override
                        public void onPopupClick() {
                            tipView.dismiss();
                            MonthTicketStore.setTipShown(
                                    userInfo.getUserId(), true);
                        }
                    });

                    tipView.showPopup();
                }
            });
        }
    }

    /**
     * Adds one share item with id 0 that stays visible in the action bar.
     */
    @Override
    public void onCreateOptionsMenuItems(ActionBar mActionBar) {
        super.onCreateOptionsMenuItems(mActionBar);
        ActionMenuItem item = new ActionMenuItem(this, 0, "分享",
                R.drawable.icon_actionbar_share);
        item.setAlwaysShow(true);
        mActionBar.addMenuItem(item);
    }

    /**
     * Sharing needs the online flag to be 1 and a book id that is neither empty nor "0"; otherwise
     * a toast is shown. The event is logged in both cases, but only when bookInfo exists.
     */
    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
        if (bookInfo != null) {
            int isOnLine = bookInfo.getIsOnLine();
            String norveZaBookId = bookInfo.getNorveZaBookId();
            if (isOnLine == 1 && !TextUtils.isEmpty(norveZaBookId)
                    && !TextUtils.equals("0", norveZaBookId)) {
                WriterShareHelper.shareWriterBook(this, bookInfo.getNorveZaBookId(), "", true, null);
            } else {
                ToastUtils.showToast(getString(R.string.can_not_share));
            }

            StatisticsAgent.onEvent("WriterCatalogActivity",
                    "wc_c_s8");
        }
        super.onOptionsMenuItemSelected(item);
    }

    /**
     * 绑定监听事件
     */
    private void bindClickListeners() {
        // Each of these views routes to onClick, which branches on the view id.
        sortView.setOnClickListener(this);
        headView.setOnClickListener(this);
        applyFineButton.setOnClickListener(this);
        readNumButton.setOnClickListener(this);
    }

    /**
     * 加载书籍&&章节信息
     */
    private void loadCatalog() {
        // The task manager is created once and reused by retries and by the 111 result; each call
        // appends five tasks and runs them in order.
        if (mTaskManager == null) {
            mTaskManager = new TaskManager(
                    CommonUtils.buildTaskName("request_writer_catalog"));
        }

        TaskManager taskManager = mTaskManager
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {

                    // The first task shows the loading view before the database read starts.
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        /** UI Thread */
                        showLoadingView();
                        return taskData;
                    }
                }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {

                    // Worker thread: fills chapterList and bookInfo from the database so the next
                    // task can draw before the network answers.
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        /** Work Thread **/
                        // 从数据库中获取章节信息
                        chapterList = WriterBookDao
                                .getWriterChapters(mLocalBookId);
                        // 更新作品信息
                        bookInfo = WriterBookDao.getBookInfo(mLocalBookId);
                        return taskData;
                    }
                }).addTask(new Task(Task.RunningStatus.UI_THREAD) {

                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        // First draw with checkCache true, so an empty database does not flash the
                        // empty view before the server replies.
                        refreshUi(true, null);
                        return taskData;
                    }
                }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {

                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        // The presenter's response is wrapped in a one-element array so the next
                        // task can read it from the results.
                        taskData.setResult(new Object[] {catalogDataHelper.requestCatalog(mLocalBookId, mBookId) });
                        return taskData;
                    }
                }).addTask(new Task(Task.RunningStatus.UI_THREAD) {

                    @Override
                    public TaskData onExecute(TaskData taskData) {

                        // Without results, refreshUi is skipped and only the tip check runs.
                        if (taskData.getResults() != null
                                && taskData.getResults().length > 0) {
                            ApiResponse response = (ApiResponse) taskData
                                    .getResults()[0];

                            // 提取作品相关信息
                            WriterBookInfoBean newBook = (WriterBookInfoBean) response
                                    .getData("writerBookInfoBean");
                            // When the response carries a book bean, bookInfo is reread from the
                            // database instead of taken from the bean; only the apply text list
                            // comes from the bean.
                            if (newBook != null) {
                                bookInfo = WriterBookDao
                                        .getBookInfo(mLocalBookId);
                                applyTextList = newBook.getApplyText();
                            }

                            // 提取章节列表，有数据时从数据库重新读取
                            List<WriterChapterInfoBean> newChapterList =
                                    (List<WriterChapterInfoBean>) response.getData("writeChapterList");
                            // Only a non-empty server list triggers a database reread; an empty or
                            // missing list keeps the chapters already loaded.
                            if (newChapterList != null
                                    && newChapterList.size() > 0) {
                                chapterList = WriterBookDao
                                        .getWriterChapters(mLocalBookId);
                            }
                            // Second draw with checkCache false, so the empty view can show now;
                            // the response decides whether the network error view appears.
                            refreshUi(false, response);
                        }

                        // 显示提示
                        if (!catalogTipShown) {
                            catalogTipShown = true;
                            showTipIfNeeded();
                        }
                        return taskData;
                    }
                });

        // Runs the chain, switching between the UI thread and worker threads as each task's status
        // requires.
        taskManager.execute();
    }

    /**
     * Rebuilds the header, the chapter list and the count line from bookInfo and chapterList.
     * checkCache true suppresses the empty view, and response is used only to decide whether to
     * show the network error view.
     */
    @SuppressWarnings("deprecation")
    private void refreshUi(boolean checkCache, ApiResponse response) {
        // Both overlays are cleared first, so each draw starts from the content views.
        dismissNetErrorView();
        dismissLoadingView();

        // 展示header
        if (bookInfo != null) {
            headView.setVisibility(View.VISIBLE);
            // A local cover is decoded from the cover file named by the local id; if that file
            // does not exist, the cover is left unchanged.
            if (WriterBookDao.hasLocalCover(bookInfo)) {
                // 显示截取的书封面
                File writerCoverFile = WriterUtils.getCoverFile(
                        String.valueOf(bookInfo.getLocalId()));
                boolean isCoverFileExists = writerCoverFile.exists();
                if (isCoverFileExists) {
                    Bitmap writerCoverBitmap = null;
                    try {
                        writerCoverBitmap = BitmapFactory.decodeFile(writerCoverFile.getAbsolutePath());
                        setCoverBackground(writerCoverBitmap);
                    } catch (Throwable e) {

                    }
                }
            } else {
                // 下载封面
                ImageLoadUtils.loadImage(bookInfo.getCoverUrl(),
                        new NetImageView.ImageLoadListener() {
                            @Override
                            public void onLoadFailed(String imageUri, View view, FailReason failReason) {
                                super.onLoadFailed(imageUri, view, failReason);
                                mBitmap = BitmapFactory
                                        .decodeResource(getResources(), R.drawable.icon_def_bookimg_ognv);
                                setCoverBackground(mBitmap);
                            }

                            @Override
                            public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadComplete(imageUri, view, loadedImage);
                                if (loadedImage != null) {
                                    mBitmap = loadedImage;
                                    setCoverBackground(mBitmap);
                                }
                            }
                        });
            }
            // An empty book name falls back to the placeholder string.
            bookNameView.setText(TextUtils.isEmpty(bookInfo.getBookName()) ?
                    getString(R.string.writer_book_no_bookname) :
                    bookInfo.getBookName());
            // State 1 selects the updating string; any other state selects the completed string.
            statusView.setText(
                    bookInfo.getState() == 1 ? R.string.writer_bookstate_update :
                    R.string.writer_bookstate_complete);
            // 标签
            String tagIdStr = bookInfo.getTags();
            int classId = bookInfo.getClassId();
            // Builds the class name and then each comma-separated tag name, each followed by "、".
            // Ids absent from the caches are skipped, as is a class id of 0.
            StringBuilder labels = new StringBuilder();
            if (classId != 0) {
                LabelClassBean labelClass = (LabelClassBean) CacheRegistry.getCache("writerLabelCache").get(String.valueOf(classId));
                if (labelClass != null) {
                    labels.append(labelClass.getClassName()).append("、");
                }
            }
            if (!TextUtils.isEmpty(tagIdStr)) {
                String[] tagIds = StringUtils.split(tagIdStr, ",");
                for (String tagId : tagIds) {
                    LabelTagBean labelTag = (LabelTagBean) CacheRegistry.getCache("writerTagCache").get(tagId);
                    if (labelTag != null) {
                        labels.append(labelTag.getTagName()).append("、");
                    }
                }
            }
            // Drops the trailing separator. For example, "A、B、" has length 4 and becomes "A、B". An
            // empty builder shows an empty label.
            int count = labels.length();
            if (count > 1) {
                String labelsDisplay = labels.toString().substring(0, count - 1);
                labelView.setText(labelsDisplay);
            } else {
                labelView.setText("");
            }

            // Digest status 2 selects both the already-applied text and the already-applied icon.
            int digestStatus = bookInfo.getDigestStatus();
			applyFineText
					.setText(digestStatus == 2 ? R.string.already_fine : R.string.apply_fine);
            readNumText.setText(
                    getString(R.string.read_num, bookInfo.getReadNum()));

            int imgRes = digestStatus == 2 ? R.drawable.icon_has_apply_fine
                    : R.drawable.icon_apply_fine;
            SkinUtils.setTintedImage(sortView.getContext(),
                    applyFineIcon, imgRes, R.color.cc2_color_selector);
        } else {
            headView.setVisibility(View.GONE);
        }

        // 过滤状态为102的章节
        List<WriterChapterInfoBean> removeList = new ArrayList<WriterChapterInfoBean>();
        if (chapterList != null) {
            for (WriterChapterInfoBean item : chapterList) {
                if (item.getStatus() == WriterConstants.STATE_RECYCLED) {
                    removeList.add(item);
                }
            }
        }
        if(!removeList.isEmpty()){
            chapterList.removeAll(removeList);
        }
        // 展示章节
        if (chapterList != null && chapterList.size() > 0) {

            mEmptyView.dismiss();
            // Sorts in place on every draw, using the current direction.
            Collections.sort(chapterList, new ChapterOrderComparator(sortAscending));
            chapterCountContainer.setVisibility(View.VISIBLE);
            addCatalogLayout.setVisibility(View.VISIBLE);
            chapterListLayout.setVisibility(View.VISIBLE);
            int imgId = sortAscending ? R.drawable.icon_writer_catalog_asc
                    : R.drawable.icon_writer_catalog_desc;
            SkinUtils.setTintedImage(sortView.getContext(),
                    sortView, imgId, R.color.cc2_color_selector);

            // The adapter receives this same list object, already sorted and filtered.
            chapterAdapter.setChapters(chapterList);
            chapterAdapter.setWriterBookInfoBean(bookInfo);
            chapterAdapter.notifyDataSetChanged();

            // Count and size come from the presenter, computed over the filtered list.
            String chapterCount = String.valueOf(catalogDataHelper
                    .getChapterCount(chapterList));
            String totalSize = catalogDataHelper.getTotalSize(chapterList);

            String chapterCountText = getString(
                    R.string.writer_catalog_had_write_chapter_count, chapterCount) +
                    getString(R.string.writer_catalog_total_size, totalSize  );

            // The spans colour the count and the size using fixed offsets: the count starts at
            // character 3, and the size starts 8 characters after that. For a count of "12" and a
            // 4-character size, the spans cover 3–5 and 10–14. Rewording either string resource
            // moves these positions.
            SpannableString str = new SpannableString(chapterCountText);
            str.setSpan(new ForegroundColorSpan(SkinDrawables.getColor(R.color.c9_1)),
                    3, 3+chapterCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new ForegroundColorSpan(SkinDrawables.getColor(R.color.c9_1)),
                    8+chapterCount.length(), 8+chapterCount.length()+totalSize.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            chapterCountView.setText(str);
        } else {
            chapterCountContainer.setVisibility(View.GONE);
            chapterListLayout.setVisibility(View.GONE);
            addCatalogLayout.setVisibility(View.GONE);
            
            // 首次加载时不显示空界面
            if (!checkCache) {
                mEmptyView.show();
            }
        }

        // 展示网络失败界面
        if (bookInfo == null) {
            if (response != null) {
                if (!response.isSuccess()) {
                    showNetErrorView();
                }
            }
        }
    }

    /**
     * Puts the cover in coverView, then blurs it through BitmapUtils with the screen size, the
     * header width, a height of header plus action bar divided by density, and 45. It crops the
     * rows from the action bar height down to the header height, both divided by density, and uses
     * the result as the header background.
     */
    private void setCoverBackground(Bitmap coverBitmap) {
        coverView.setImageBitmap(coverBitmap);

        // 生成模糊背景
        int[] windowSize = BookTypeUtils.getScreenSize(this);
        Bitmap blurBitmap = BitmapUtils.blur(coverBitmap, windowSize[0], windowSize[1],
                headView.getWidth(),
                (int) ((headView.getHeight() + mTitleView.getHeight()) / screenDensity),
                45);

        int blurWidth = blurBitmap.getWidth();
        int blurHeight = (int) (headView.getHeight() / screenDensity);
        // The crop is skipped when the blurred width or the header height is zero, as happens
        // before the header has been laid out.
        if (blurWidth > 0 && blurHeight > 0) {
            blurBitmap = Bitmap.createBitmap(blurBitmap, 0,
                    (int) (mTitleView.getHeight() / screenDensity), blurWidth, blurHeight);
            headView.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
        }
    }

    /**
     * Orders chapters by getOrder, with the direction fixed at construction; refreshUi creates a
     * new one on every draw.
     */
    static class ChapterOrderComparator implements Comparator<WriterChapterInfoBean> {

        private boolean sortAscending;

        public ChapterOrderComparator(boolean sortAscending){
            this.sortAscending = sortAscending;
        }

        @Override
        public int compare(WriterChapterInfoBean lhs,
                WriterChapterInfoBean rhs) {
            return compareByOrder(lhs, rhs);
        }

        public int compareByOrder(WriterChapterInfoBean lhs,
                WriterChapterInfoBean rhs) {
            // Returns the difference of the two orders. For example, orders 3 and 5 give -2
            // ascending and 2 descending.
            return sortAscending ? lhs.getOrder() - rhs.getOrder() :
                    rhs.getOrder() - lhs.getOrder();
        }
    }

    /**
     * Sets RESULT_OK with an empty intent before finishing, then applies the slide animation for
     * the exit.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_right_out);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sort) {
            // Flips the direction, shows a toast naming it and redraws with checkCache true; the
            // list is re-sorted in refreshUi.
            sortAscending = !sortAscending;
            ToastUtils.showToast(getString(sortAscending
                    ? R.string.catalog_asc : R.string.catalog_desc));
            refreshUi(true, null);
            StatisticsAgent.onEvent("WriterCatalogActivity",
                    "wc_c_s4");
        } else if (id == R.id.apply_fine_btn) {
            // 精品申请
            if (bookInfo != null) {
                // The apply bean combines bookInfo's server id and digest fields with
                // applyTextList, which stays null until a server response has set it. Request code
                // 111 makes an OK result reload the catalog.
                WriterApplyInfoBean writerApplyInfoBean = new WriterApplyInfoBean();
                writerApplyInfoBean.setServerBookId(bookInfo.getBookId());// 申请精品书籍Id
                writerApplyInfoBean.setStatus(bookInfo
                        .getDigestStatus());
                writerApplyInfoBean.setFailInfo(bookInfo
                        .getDigestFailureInfo());
                writerApplyInfoBean.setIsDigest(bookInfo.getIsDigest());
                writerApplyInfoBean
                        .setApplyTextList(applyTextList);
                WriterApplyActivity.start(this, writerApplyInfoBean,
                        111);
                StatisticsAgent.onEvent("WriterCatalogActivity",
                        "wc_c_af2");
            }
        } else if (id == R.id.read_num_btn) {
            // 阅读数
            if (bookInfo != null) {
                // For an online book, a book id equal to "0" shows the publishing toast; any other
                // id opens the read URL in the browser. An offline book shows the zero-reads
                // toast. The event is logged in each case while bookInfo exists.
                if (bookInfo.getIsOnLine() == 1) {
                    if (TextUtils.equals(bookInfo.getNorveZaBookId(),
                            String.valueOf(0))) {// 书籍正在发布中
                        ToastUtils.showToast(
                                getString(R.string.writer_read_num_publishing));
                    } else {
                        WriterLinkInfo linkInfo = new WriterLinkInfo();
                        linkInfo.setTargetUrl(NorvezaUrls.getBookReadUrl(bookInfo.getNorveZaBookId()));
                        linkInfo.setIconUrl("");
                        linkInfo.setTitle(bookInfo.getBookName());
                        linkInfo.setVisible(true);
                        BrowserActivity.open(this, new BrowserParams(linkInfo.getTitle(), linkInfo.getTargetUrl()));
                    }
                } else {// 未上线
                    ToastUtils.showToast(getString(R.string.writer_read_num_0));
                }
                StatisticsAgent.onEvent("WriterCatalogActivity",
                        "wc_c_rn3");
            }
        } else if (id == R.id.writer_catalog_head) {
            // 跳转编辑界面
            WriterBookInfoActivity.launch(this,
                    mLocalBookId, 101);
            StatisticsAgent.onEvent("WriterCatalogActivity",
                    "wc_c_eb1");
        }
    }

    /**
     * Clamps the vertical offset to the range from 0 to the header's bottom before passing it to
     * the action bar. For example, a header bottom of 600 and an offset of 800 pass 600, so the
     * alpha stops changing once the header has scrolled away.
     */
    @Override
    public void onScrollChanged(SqScrollView scrollView, int l, int t, int oldl, int oldt) {
        // 底部
        int statusBarHeight = headView.getBottom();
        if (t > statusBarHeight) {
            t = statusBarHeight;
        } else if(t < 0) {
            t = 0;
        }
        getBdActionBar().getAlphaScrollHandler().updateScrollY(t);
    }

}
