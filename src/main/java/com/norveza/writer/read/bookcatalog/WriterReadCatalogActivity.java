/*
 * Shows a book's chapter catalog and returns the chosen chapter id to the calling screen. start
 * passes the book id, name and platform in the Intent and parks optional catalog JSON in Logger's
 * data store. onCreate validates the Intent, then loadCatalog runs a three-step task chain. A UI
 * step shows the loading view, a worker step parses the parked JSON or falls back to
 * BookCatalogRequester.requestCatalog, and a final UI step hands the result to showCatalog.
 * Tapping a chapter sets RESULT_OK with EXTRA_CHAPTER_ID and finishes.
 */
package com.norveza.writer.read.bookcatalog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.ActionBarActivity;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;
import com.norveza.common.Logger;
import com.norveza.writer.read.WriterPrefs;

import org.json.JSONException;

/**
 * 作者创建目录界面
 */
public class WriterReadCatalogActivity extends ActionBarActivity {

    private final String TAG = CommonUtils.makeLogTag("WriterReadCatalogActivity");

    /**
     * 平台类型
     */
    public static final int PLATFORM_TYPE_A = 0;
    public static final int PLATFORM_TYPE_B = 1;
    public static final int PLATFORM_TYPE_C = 2;

    public static final int REQUEST_CODE_CATALOG = 1000;

    public static final String EXTRA_BOOK_ID = "bookId";
    public static final String EXTRA_BOOK_NAME = "bookName";
    public static final String EXTRA_PLATFORM = "platform";
    public static final String EXTRA_CHAPTER_ID = "chapterId";
    /**
     * Used as a key into Logger's data store, not as an Intent extra, to carry preloaded catalog
     * JSON from start to loadCatalog.
     */
    public static final String EXTRA_CATALOG_DATA = "bookCatalogData";

    /**
     * 任务管理器
     */
    private TaskManager mTaskManager;

    private TextView mTipsView;
    private ListView mListView;
    private EmptyView mEmptyView;

    private String mBookId;
    private int mPlatform;

    public static void start(Activity context, String bookId, String bookName, int platform, String catalogData, int requestCode) {
        Intent intent = new Intent(context, WriterReadCatalogActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BOOK_NAME, bookName);
        intent.putExtra(EXTRA_PLATFORM, platform);
        // The JSON is stored before the activity starts and removed by the first load, so it
        // serves a single load.
        Logger.putData(EXTRA_CATALOG_DATA, catalogData);
        ActivityNavigator.startActivityForResult(context, intent, requestCode);
        ActivityNavigator.applyTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.book_catalog));
        // 设置fastScrollBar图片
        setTheme(R.style.FastScrollBarTheme);
        setContentView(R.layout.act_book_catalog);
        // Only a valid Intent leads to creating mTaskManager and the views; the failure path
        // leaves them null.
        if (parseIntent()) {
            mTaskManager = new TaskManager(TAG);
            initViews();
            loadCatalog();
        } else {
            showMsg("参数异常");
            onBackPressed();
        }

    }

    private boolean parseIntent() {
        Intent intent = getIntent();
        boolean result = false;
        // An absent or empty bookId makes the Intent invalid; the book name is optional and
        // replaces the action bar title only when non-empty.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra(EXTRA_BOOK_ID))) {
            // A missing platform extra defaults to PLATFORM_TYPE_C, which turns on the statistics
            // events and the stored catalog source.
            mPlatform = intent.getIntExtra(EXTRA_PLATFORM, PLATFORM_TYPE_C);
            mBookId = intent.getStringExtra(EXTRA_BOOK_ID);
            String bookName = intent.getStringExtra(EXTRA_BOOK_NAME);
            if (!TextUtils.isEmpty(bookName)) {
                setActionBarTitle(bookName);
            }

            result = true;
        }
        return result;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mTipsView = (TextView) findViewById(R.id.book_catalog_tips);
        mTipsView.setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.book_catalog_list);

        mEmptyView = (EmptyView) findViewById(R.id.catalog_empty_view);
        mEmptyView.setButtonVisible(false);
        mEmptyView.setEmptyText(getString(R.string.book_catalog_none));
        mEmptyView.setIconImage(R.drawable.y4_catalog_icon_exception_tint);

        NetworkUtils.setFastScrollThumb(this, mListView, R.drawable.fastscroll_thumb);
    }

    /**
     * 获取网页目录数据
     */
    private void loadCatalog() {
        // The three tasks run in order, and the worker's single result reaches the last step
        // through taskData.getResults()[0].
        mTaskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                dismissNetErrorView();
                dismissEmptyView();
                showLoadingView();
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                NetResponse<BookCatalog> response = null;
                // Read and removed at once, so a later retry finds nothing here and goes to the
                // network.
                String catalogJson = (String) Logger.getData(EXTRA_CATALOG_DATA);
                Logger.removeData(EXTRA_CATALOG_DATA);

                try {
                    if (!TextUtils.isEmpty(catalogJson)) {
                        BookCatalog catalog = BookCatalogRequester.parseBookCatalog(mBookId, catalogJson);
                        // The preloaded JSON is used only if it parses with state 200 into a
                        // non-empty chapter list. A parse error, null result or empty list falls
                        // through to the network request below.
                        if (catalog != null && catalog.getChapterList() != null && !catalog.getChapterList().isEmpty()) {
                            response = new NetResponse<BookCatalog>();
                            response.setResultCode(200);
                            response.setResult(catalog);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (response == null || response.getResultCode() != 200) {
                    response = BookCatalogRequester.requestCatalog(AccountUtils.getUserId(), mBookId);
                }


                taskData.setResults(new Object[]{response});
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                dismissLoadingView();

                NetResponse<BookCatalog> response = (NetResponse<BookCatalog>) taskData.getResults()[0];
                // A 200 code with no BookCatalog still ends in the net error view, because
                // showCatalog treats null as a failure.
                if (response != null && response.getResultCode() == 200) {
                    showCatalog(response.getResult());
                } else {
                    showNetErrorView();
                }
                return taskData;
            }
        }).execute();

        // The w_pr_5 event is recorded when the chain is started, whatever its outcome, and only
        // for platform C.
        if (isPlatformTypeC()) {
            recordStat("w_pr_5");
        }
    }

    /**
     * 显示目录数据及列表
     */
    private void showCatalog(final BookCatalog catalog) {
        if (catalog != null) {
            // Checks run in a fixed order: hide, then a closed cover, then the list. A hidden book
            // with a closed cover shows only the hide message. Both cases close the screen without
            // returning a chapter.
            if (catalog.isHide()) {
                showMsg(getString(R.string.error_bookswitch_ishide));
                finish();
            } else if (!catalog.isCoverIsOpen()) {
                showMsg(getString(R.string.error_bookswitch_coverisclose));
                finish();
            } else if (catalog.getChapterList() != null && catalog.getChapterList().size() > 0) {
                showBookInfo(catalog.getState(), catalog.getChapterNum(), catalog.getWordCount());
                CatalogAdapter adapter = new CatalogAdapter(this, catalog.getChapterList());
                adapter.setCatalogSource(getCatalogSource());
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // position is used as an index into the same list the adapter was built
                        // from.
                        CatalogChapter chapter = catalog.getChapterList().get(position);
                        String cid = chapter.getChapterId();
                        LogUtils.info(TAG, "position:" + position + ",cid:" + cid + ",cName:" + chapter.getChapterName());

                        // The result reuses the launching Intent, so the caller receives its
                        // original extras plus EXTRA_CHAPTER_ID.
                        setResult(RESULT_OK, getIntent().putExtra(EXTRA_CHAPTER_ID, cid));
                        if (isPlatformTypeC()){
                            recordStat("w_pr_6");
                        }
                        WriterReadCatalogActivity.this.finish();
                    }
                });
                mListView.setAdapter(adapter);
                mListView.setFastScrollEnabled(true);

                int selPos = adapter.getSelectedPosition();
                // Position 0 is already at the top, so only positive positions scroll the list.
                if (selPos > 0) {
                    mListView.setSelection(selPos);
                }
            } else {
                showEmptyView();
            }
        } else {
            showNetErrorView();
        }
    }

    @Override
    protected void onRetryClicked(View v) {
        // Reruns the whole chain; the preloaded JSON was already removed, so this goes to the
        // network unless new data was stored under that key.
        loadCatalog();
    }



    private void showBookInfo(String state, int chapterNum, int wordCount) {
        mTipsView.setVisibility(View.VISIBLE);
        String count = NetworkUtils.formatWordCount(wordCount);
        // For example, state "1" with 120 chapters gives the ongoing wording with 120 and the
        // formatted word count. State "2" gives the finished wording, and any other state only the
        // counts.
        if ("1".equals(state)) {
            mTipsView.setText(String.format("连载中，已写%s章，共%s字", chapterNum, count));
        } else if ("2".equals(state)) {
            mTipsView.setText(String.format("已完结，共%s章，共%s字", chapterNum, count));
        } else {
            mTipsView.setText(String.format("共%s章，共%s字", chapterNum, count));
        }
    }

    @Override
    public void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    // 获取目录数据来源
    private String getCatalogSource() {
        // Only platform C reads a stored source, keyed by the current user and the book; other
        // platforms give the adapter an empty string.
        return mPlatform == PLATFORM_TYPE_C ? WriterPrefs.getCatalogSource(this, AccountUtils.getUserId(), mBookId) : "";
    }

    private boolean isPlatformTypeC() {
        return (mPlatform == PLATFORM_TYPE_C);
    }

    private void recordStat(String pageAction) {
        // Every event is logged under the WriterReadActivity page name, and pageAction tells them
        // apart.
        StatisticsAgent.onEvent("WriterReadActivity", pageAction);
    }
}
