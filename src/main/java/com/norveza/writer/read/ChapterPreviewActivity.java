/*
 * Shows a read-only preview of one chapter of a locally stored book. onCreate takes the local book
 * and chapter ids from the intent, which start builds, and closes at once when either is missing.
 * Otherwise it binds the locally held title and text, then asks the server for the chapter
 * content. The pull runs as two chained tasks: a network call on a worker thread whose response
 * feeds a UI-thread step that rebinds the views or shows a toast. The repository field carries the
 * model from the local load to that later UI step.
 */
package com.norveza.writer.read;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.TypefaceUtils;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.cache.CacheRegistry;
import com.norveza.cache.LabelCache;
import com.norveza.controller.main.R;
import com.norveza.writer.WriterConstants;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bean.WriterChapterInfoBean;
import com.norveza.writer.edit.WriterContentResult;
import com.norveza.writer.label.LabelClassBean;

/**
 * 章节预览页面
 */
public class ChapterPreviewActivity extends ActionBarActivity {
    private static final String TAG = CommonUtils.buildTag("ChapterPreviewActivity");
    /**
     * Intent keys written by start and read back in onCreate; both sides must use these same
     * constants.
     */
    private static final String EXTRA_LOCAL_BOOK_ID = "localBookID";
    private static final String EXTRA_LOCAL_CHAPTER_ID = "localChapterID";

    private TextView titleView;
    private TextView titleDesView;
    private TextView chapterNameView;
    private TextView contentView;
    /**
     * Stays -1 when the intent lacks the extra, which onCreate treats as invalid.
     */
    private int mLocalBookId;
    private int mLocalChapterId;
    /**
     * Created in loadChapterPreview and reused by both pull tasks, so its model outlives the local
     * load.
     */
    private WriterReadRepository repository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_writer_chapter_preview);

        setTitle(getString(R.string.book_preview));

        mLocalBookId = getIntent().getIntExtra(EXTRA_LOCAL_BOOK_ID, -1);
        mLocalChapterId = getIntent().getIntExtra(EXTRA_LOCAL_CHAPTER_ID, -1);

        // A missing id leaves nothing to show; returning right after finish keeps the views
        // unbound and stops any pull from starting.
        if (mLocalBookId == -1 || mLocalChapterId == -1) {
            showMsg("error params: LocalBookId" + mLocalBookId + ", LocalChapterId=" + mLocalChapterId);
            finish();
            return;
        }

        // Views must be looked up before loading, since binding writes into them.
        initViews();
        loadChapterPreview();
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.preview_title);
        titleDesView = (TextView)findViewById(R.id.preview_title_des);
        chapterNameView = (TextView) findViewById(R.id.preview_chapter_name);
        contentView = (TextView) findViewById(R.id.preview_chapter_content);
        //设置阅读字体
        TypefaceUtils.applyTypeface(titleView);
        TypefaceUtils.applyTypeface(chapterNameView);
    }

    /**
     * 预览数据加载
     */
    private void loadChapterPreview() {
        repository = new WriterReadRepository();
        WriterBookInfoBean bookInfo = repository.getBookInfo(mLocalBookId);
        WriterChapterInfoBean chapterInfo = repository.getChapterInfo(mLocalBookId, mLocalChapterId);

        long contentTime = chapterInfo.getContentTime();
        String content = chapterInfo.getContent();
        // True only when no network connection is reported.
        boolean isNetworkError = NetworkUtils.isNetworkConnected(this) ? false : true;
        String bookId = bookInfo.getBookId();
        String uid = AccountUtils.getUserId();
        LogUtils.w(TAG, "uid=" + uid + ", localBookId=" + mLocalBookId + ", localChapterId=" + mLocalChapterId + ", contentTime=" + contentTime + ", content=" + content);
        LogUtils.w(TAG, "bookId=" + bookId + ", chapterId=" + chapterInfo.getChapterId());

        // A false result lets the preview go on: local data is shown first, the loading view
        // appears only when there is no local text, and the pull sends the content time as a
        // string along with the local content.
        if (checkNetworkError(bookId, content, isNetworkError) == false) {
            bindChapterData(bookInfo, chapterInfo);
            if (TextUtils.isEmpty(content)) {
                showLoadingView();
            }
            pullChapterContent(bookId, chapterInfo.getChapterId(), String.valueOf(contentTime), content);
            reportStatus(chapterInfo.getStatus(), !TextUtils.isEmpty(bookInfo.getNorveZaBookId()));
        }
    }

    /**
     * 上报日志
     */
    private void reportStatus(int status, boolean isNorveZaBook) {
        // An empty event marks a status outside the four known ones, and nothing is sent for it;
        // each known status maps to its own event name.
        String event = "";

        switch(status) {
            case WriterConstants.STATE_DRAFT:
                event = "w_pr_1";
                break;
            case WriterConstants.STATE_RECYCLED:
                event = "w_pr_4";
                break;
            case WriterConstants.STATE_REVIEWING:
                event = "w_pr_2";
                break;
            case WriterConstants.STATE_PUBLISHED:
                event = "w_pr_3";
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(event)) {
            StatisticsAgent.onEvent("ChapterPreviewActivity", event);
        }
    }

    /**
     * 预览数据加载完成后，数据显示到对应View上
     */
    private void bindChapterData(WriterBookInfoBean bookInfo,  WriterChapterInfoBean chapterInfo) {
        String maxIntro;
        titleView.setText(bookInfo.getBookName());
        chapterNameView.setText(chapterInfo.getChapterName());
        contentView.setText(chapterInfo.getContent());

        // The subtitle prefers the bound book name and falls back to the bound intro; when both
        // are empty the subtitle is hidden.
        maxIntro = bookInfo.getBindBookName();
        if (TextUtils.isEmpty(maxIntro)) {
            maxIntro = bookInfo.getBindIntro();
        }
        if (!TextUtils.isEmpty(maxIntro)) {
            String typeName = "";
            LabelCache cache = (LabelCache)CacheRegistry.getCache("writerLabelCache");
            // Label classes are keyed by the class id as a string; an unknown class leaves the
            // type name empty.
            LabelClassBean typeBean = cache.getClassBean(String.valueOf(bookInfo.getClassId()));
            if (typeBean != null) {
                typeName = typeBean.getClassName();
            }

            // With name A and class B this shows 《A》 B; without a class the text ends in a
            // trailing space.
            titleDesView.setText(String.format("《%s》 %s", maxIntro, typeName));
            titleDesView.setVisibility(View.VISIBLE);
        } else {
            titleDesView.setVisibility(View.GONE);
        }
    }

    /**
     * 预览界面显示需要的数据加载
     */
    private void pullChapterContent(final String bookId, final String chapterId, final String createTime, final String content) {
        // Without both ids no request is made; the loading view may already be showing, so it is
        // dismissed before returning.
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
            LogUtils.e(TAG, "pullData params empty error: bookId=" + bookId + ", chapterId=" + chapterId);
            dismissLoadingView();
            return;
        }

        //加载预览内容
        new TaskManager(CommonUtils.buildTaskName("ChapterPreviewContentPull"))
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        // The response goes into slot 0 of the results, where the UI-thread task
                        // that follows reads it.
                        ApiResponse pullContentResponse = repository.pullContent(bookId, chapterId, createTime, content);
                        taskData.setResults(new Object[]{pullContentResponse});
                        return taskData;
                    }
                })
                 //内容预览
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        // Dismissed before any branch, so every branch below leaves the loading
                        // view hidden.
                        dismissLoadingView();
                        ApiResponse response = (ApiResponse) taskData.getResults()[0];

                        if (response.isSuccess()) { // 网络API调用成功
                            WriterContentResult contentResult = (WriterContentResult) response.getResult("data");

                            // Only state 200 changes the page: the repository's current book and
                            // chapter are taken, the fetched text replaces the chapter content,
                            // and everything is bound again.
                            switch(contentResult.getState()) {
                                case 200: //正常获取数据
                                    WriterBookInfoBean bookInfo = repository.getCurrentBookInfo();
                                    WriterChapterInfoBean chapterInfo = repository.getCurrentChapterInfo();
                                    chapterInfo.setContent(contentResult.getData().getContent());
                                    bindChapterData(bookInfo, chapterInfo);

                                    break;
                                // State 403 is dropped silently, while any other state shows the
                                // server message as a toast.
                                case 403:
                                    break;
                                default:
                                    ToastUtils.showToast(contentResult.getMessage());
                                    break;
                            }
                        } else if (response.hasResult("data")) {
                            WriterContentResult contentResult = (WriterContentResult) response.getResult("data");

                            int result = contentResult.getState();
                            ToastUtils.showToast(String.valueOf(result) + " " + contentResult.getMessage());
                        }
                        return taskData;
                    }
                })
                .execute();
    }

    /**
     * 检查网络是否错误
     */
    private boolean checkNetworkError(String bookId, String content, boolean isNetworkError) {
        boolean rt;
        // Shows the no-network view and returns true only when a book id exists, there is no local
        // content and the device is offline. For example, being offline with cached text returns
        // false, so the cached text is still shown and the pull is still attempted.
        if (!TextUtils.isEmpty(bookId) && TextUtils.isEmpty(content) && isNetworkError) {
            showNetErrorView(getString(R.string.writer_edit_pull_no_net));
            rt = true;
        } else {
            dismissNetErrorView();
            rt = false;
        }
        return rt;
    }

    /**
     * 启动作品章节预览页面
     */
    public static void start(Activity context, int localBookId, int localChapterId) {
        // Both ids travel as int extras; -1 in either one makes the page close right after it
        // opens.
        LogUtils.i(TAG, "localBookId=" + localBookId + ", localChapterId=" + localChapterId);
        Intent intent = new Intent(context, ChapterPreviewActivity.class);
        intent.putExtra(EXTRA_LOCAL_BOOK_ID, localBookId);
        intent.putExtra(EXTRA_LOCAL_CHAPTER_ID, localChapterId);
        ActivityNavigator.startActivity(context, intent);
    }
}
