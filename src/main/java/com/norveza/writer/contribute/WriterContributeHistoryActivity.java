/*
 * Lists the author's submission history as plain text rows. onCreate sets up a ListView with an
 * empty adapter. A two-step task chain then loads the history on a worker thread and hands the
 * ApiResponse to showHistory on the UI thread. showHistory flattens the
 * WriterContributeHistoryDataBean into rows with toRows, or shows a toast when there is nothing to
 * list.
 */
package com.norveza.writer.contribute;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.controller.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的投稿记录：按征文活动列出投过的作品，附点赞数、获奖或审核结果。
 */
public class WriterContributeHistoryActivity extends ActionBarActivity {

    /**
     * The key under which showHistory looks up the history bean in the loaded response.
     */
    static final String DATA_KEY = "writerContributeHistory";

    private ArrayAdapter<String> mAdapter;

    public static void start(Context context) {
        ActivityNavigator.startActivity(context, new Intent(context, WriterContributeHistoryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.writer_contribute_history_title));
        ListView listView = new ListView(this);
        listView.setId(R.id.writer_contribute_history_list);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        setContentView(listView);
        new TaskManager("contribute_history").addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                // The result travels as the first element of the task results; the UI step casts
                // it back to ApiResponse.
                taskData.setResults(new Object[]{new ContributeHistoryLoader().loadHistory()});
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                showHistory((ApiResponse) taskData.getResults()[0]);
                return taskData;
            }
        }).execute();
    }

    private void showHistory(ApiResponse response) {
        Object data = response == null ? null : response.getValue(DATA_KEY);
        List<String> rows = data instanceof WriterContributeHistoryDataBean
                ? toRows((WriterContributeHistoryDataBean) data) : null;
        if (rows == null || rows.isEmpty()) {
            // With nothing to show, a successful response gives the empty-history toast, and
            // anything else, including a null response, gives the network error toast; the list is
            // left as it was.
            ToastUtils.showToast(getString(response != null && response.isSuccess()
                    ? R.string.writer_contribute_history_empty : R.string.net_error_text));
            return;
        }
        // Cleared before adding, so a second call replaces the rows instead of appending to them.
        mAdapter.clear();
        mAdapter.addAll(rows);
    }

    /** One row per activity, then one per book: name, likes and the prize or the review result. */
    static List<String> toRows(WriterContributeHistoryDataBean bean) {
        List<String> rows = new ArrayList<String>();
        // A null activity list gives no rows, which showHistory treats as empty.
        if (bean.getUserActivityList() == null) {
            return rows;
        }
        for (WriterContributeHistoryUserActivityBean activity : bean.getUserActivityList()) {
            // Each activity adds a header row even when it has no books, so one activity is enough
            // for the list to show.
            rows.add(activity.getActivityName() + "  " + activity.getActivityStartTime());
            if (activity.getBookList() == null) {
                continue;
            }
            for (WriterContributeHistoryBookListBean book : activity.getBookList()) {
                // Book rows are indented four spaces; e.g. book "B" with 12 likes and prize "P"
                // becomes "    B  ♥12  P", and a fail reason, when present, is appended the same
                // way.
                StringBuilder row = new StringBuilder("    ").append(book.getBookName())
                        .append("  ♥").append(book.getZanNum());
                if (!TextUtils.isEmpty(book.getPrizeName())) {
                    row.append("  ").append(book.getPrizeName());
                }
                if (!TextUtils.isEmpty(book.getFailReason())) {
                    row.append("  ").append(book.getFailReason());
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
