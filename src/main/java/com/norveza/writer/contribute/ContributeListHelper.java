/*
 * Loads the works a user can enter into an activity and chooses what to show: the
 * CallForPaperDialog list, a bottom action sheet offering to start a new writing, or an error
 * toast. showContributeList runs a three-step TaskManager chain: a loading dialog,
 * ContributeApi.requestBookList on a worker thread, then handling of the ApiResponse on the UI
 * thread. The helper keeps one loading dialog and one empty-state sheet per instance and reuses
 * them across calls, while every successful load builds a new CallForPaperDialog.
 */
package com.norveza.writer.contribute;

import android.app.Activity;
import android.text.TextUtils;

import android.view.Gravity;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.ui.dialog.action.ActionDialogBuilder;
import com.norveza.android.ui.dialog.action.ActionDialogItem;
import com.norveza.android.ui.dialog.action.ActionDialogListener;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.writer.edit.WriterEditActivity;

import java.util.ArrayList;
import java.util.List;

public class ContributeListHelper {

    /**
     * Matched in the empty sheet's click listener to tell its two action rows apart.
     */
    private static final String KEY_WRITE_NEW_WRITING = "write_new_writing";

    private static final String KEY_CANCEL = "cancel";

    private Activity mActivity;

    private LoadingDialog mLoadingDialog;

    /**
     * Built on the first showEmptyDialog call and reshown afterwards.
     */
    private AlertDialog2 emptyDialog;

    public ContributeListHelper(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * When offline, only a toast is shown and no task runs. The callback is not used here; it is
     * passed on to the dialog, so it fires only if the user later submits a work from that dialog.
     */
    public void showContributeList(final String activityId, final ContributeCallback callback) {
        if (!NetworkUtils.isNetworkConnected(NorvezaApplication.getContext())) {
            ToastUtils.showToast(NorvezaApplication.getContext().getString(R.string.net_error_text));
        } else {
            // 请求接口
            new TaskManager(CommonUtils.createTaskName("contribute_list"))
                    .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData taskData) {

                            showLoadingDialog(NorvezaApplication.getContext().getString(R.string.hint_waiting));
                            return taskData;
                        }
                    })
                    .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData taskData) {
                            ApiResponse response = ContributeApi.requestBookList(activityId);
                            taskData.setResults(new Object[]{response});
                            return taskData;
                        }
                    })
                    .addTask(new Task(Task.RunningStatus.UI_THREAD) {

                        @Override
                        public TaskData onExecute(TaskData taskData) {

                            // Hidden first, so every outcome below starts with the loading dialog
                            // closed.
                            hideLoadingDailog();

                            ApiResponse response = (ApiResponse) taskData.getResults()[0];
                            // Success with at least one book opens the list dialog. Success with
                            // no data or an empty list, or state 404, 405 or 406, shows the empty
                            // sheet. Any other failure toasts the server message or a generic one,
                            // and a null response toasts the generic network error.
                            if (response != null) {

                                String state = response.getErrCode();
                                if (response.isSuccess()) {
                                    //加载成功
                                    if (response.containsKey("data") && response.get("data") != null
                                            && ((ContributeBookListBean) response.get("data")).getBookList() != null
                                            && !((ContributeBookListBean) response.get("data")).getBookList().isEmpty()) {
                                        // Each new dialog carries the same activityId, so its
                                        // submissions target the activity whose list was loaded.
                                        ContributeBookListBean bookData = (ContributeBookListBean) response.get("data");
                                        // 展示对话框
                                        CallForPaperDialog dialog = new CallForPaperDialog(mActivity, activityId, bookData);
                                        dialog.setCallback(callback);
                                        dialog.show();

                                    } else {
                                        //暂无可投稿作品
                                        showEmptyDialog();
                                    }
                                } else if (TextUtils.equals(String.valueOf(404), state) ||
                                        TextUtils.equals(String.valueOf(405), state) ||
                                        TextUtils.equals(String.valueOf(406), state)) {
                                    //暂无可投稿作品
                                    showEmptyDialog();
                                } else {
                                    if (!TextUtils.isEmpty(response.getErrMsg())) {
                                        ToastUtils.showToast(response.getErrMsg());
                                    } else {
                                        ToastUtils.showToast(NorvezaApplication.getContext().getString(R.string.web_error_text));
                                    }
                                }

                            } else {
                                ToastUtils.showToast(NorvezaApplication.getContext().getString(R.string.web_error_text));
                            }
                            return taskData;
                        }
                    }).execute();
        }
    }

    /**
     * The items and listener are built once and later calls reshow the same sheet, so the row
     * texts are read only on the first call. Only the new-writing key acts, opening the editor and
     * logging the statistic; cancel and any other key do nothing in this listener.
     */
    public void showEmptyDialog() {
        if (emptyDialog == null) {
            List<ActionDialogItem> actionDialogItems = new ArrayList<>();
            actionDialogItems.add(new ActionDialogItem(0, NorvezaApplication.getContext().getString(R.string.book_empty_details), true));
            actionDialogItems.add(new ActionDialogItem(1, KEY_WRITE_NEW_WRITING, NorvezaApplication.getContext().getString(R.string.writer_new), false));
            actionDialogItems.add(new ActionDialogItem(2, KEY_CANCEL, NorvezaApplication.getContext().getString(R.string.cancel), false));
            emptyDialog = new ActionDialogBuilder(mActivity)
                    .setItems(actionDialogItems)
                    .setOnItemClickListener(new ActionDialogListener() {
                        @Override
                        public void onItemClick(int backStyle, ActionDialogItem actionDialogItem) {
                            switch (actionDialogItem.getKey()) {
                                case KEY_WRITE_NEW_WRITING:
                                    WriterEditActivity.startForNewWriter(mActivity);
                                    StatisticsAgent.onEvent("WriterContributeWebActivity", "contri_w_new");
                                    break;
                                case KEY_CANCEL:
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .setShowTitle(false)
                    .setGravity(Gravity.BOTTOM)
                    .show();
        } else {
            emptyDialog.show();
        }
    }

    /**
     * 显示Dialog
     */
    private void showLoadingDialog(String s) {
        // Creates the dialog at most once, and only while the activity is alive; after that the
        // existing dialog is reused, and if none exists nothing is shown.
        if (mLoadingDialog == null
                && mActivity != null && !mActivity.isFinishing()) {
            mLoadingDialog = new LoadingDialog(mActivity);
            mLoadingDialog.setLoadingCancelable(false);
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.showMessage(s);
        }
    }

    /**
     * 隐藏Dialog
     */
    private void hideLoadingDailog() {
        // Does nothing if no loading dialog was ever created.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
