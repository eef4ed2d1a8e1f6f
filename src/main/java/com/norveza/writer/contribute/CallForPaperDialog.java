/*
 * Shows, in a bottom sheet, the works a user can enter into one contribution activity, and submits
 * the one they pick. The constructor inflates the content view and fills the list from the given
 * ContributeBookListBean. show() wraps that view in an AlertDialog2 that is built once and then
 * reused. Tapping submit on a row runs a three-step TaskManager chain: a loading dialog on the UI
 * thread, ContributeApi.submitBook on a worker thread, then result handling back on the UI thread.
 * A successful submission updates the row in place, reports to the optional ContributeCallback and
 * may open the success page.
 */
package com.norveza.writer.contribute;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norveza.android.net.ApiResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.MarqueeTextView;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.writer.edit.WriterEditActivity;

import java.util.List;

public class CallForPaperDialog {

    /**
     * Host activity, used to inflate views, build both dialogs and start the editor and success
     * pages.
     */
    private Activity mActivity;

    /**
     * Built lazily on the first show() and kept for later calls; the continue-writing click
     * dismisses it.
     */
    private AlertDialog2 mSqAlertDialog;

    /**
     * Created on first use by showLoadingDialog and reused for every later submission.
     */
    private LoadingDialog mLoadingDialog;

    private View mRootView;

    /**
     * Sent with every submission so the request names the activity the work is entered into.
     */
    private String activityId;

    private LinearLayout goOnWriteView;
    private ListView mListView;
    private WriterContributeAdapter bookAdapter;

    private ContributeBookListBean contributeData;
    /**
     * The same list handed to the adapter, so changing an item's status and then notifying the
     * adapter redraws that row.
     */
    private List<ContributeBookListBean.ContributeBookItem> bookList;

    /**
     * Optional; when null, a successful submission is reported nowhere beyond this dialog.
     */
    private ContributeCallback callback;

    /**
     * Compared against the status strings parsed from the book list response; a successful submit
     * sets an item to STATUS_SUBMITTED.
     */
    public static final String STATUS_DRAFT = "1";//草稿
    public static final String STATUS_SUBMITTED = "2";//已提交
    public static final String STATUS_REJECTED = "3";//已退稿

    /**
     * bookData must be non-null, because initView reads its description and book list straight
     * away; the content view is inflated without a parent and later given to AlertDialog2.
     */
    public CallForPaperDialog(Activity activity, String activityId, ContributeBookListBean bookData) {
        mRootView = LayoutInflater.from(activity)
                .inflate(R.layout.view_writer_callforpaper_page, null);
        this.mActivity = activity;
        this.activityId = activityId;
        this.contributeData = bookData;
        initView();
    }

    private void initView() {
        mListView = (ListView) mRootView.findViewById(R.id.callforpaper_listview);
        goOnWriteView = (LinearLayout) mRootView.findViewById(R.id.go_on_write);
        goOnWriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The editor opens before the sheet closes, and the dismiss is skipped if show()
                // was never called or the sheet is already hidden.
                WriterEditActivity.startForNewWriter(mActivity);
                // 关闭
                if (mSqAlertDialog != null && mSqAlertDialog.isShowing()) {
                    mSqAlertDialog.dismiss();
                }
                StatisticsAgent.onEvent("WriterContributeWebActivity", "contri_w_new");
            }
        });
        // An empty desc gives a list with no header row; when there is one, it is added before
        // setAdapter below, which ListView on older Android versions requires.
        String desc = contributeData.getDesc();
        if (!TextUtils.isEmpty(desc)) {
            View headerView = LayoutInflater.from(mActivity).inflate(R.layout.view_writer_callforpaper_header, null);
            MarqueeTextView descText = (MarqueeTextView) headerView.findViewById(R.id.desc_text);
            descText.setText(desc);
            mListView.addHeaderView(headerView);
        }
        bookList = contributeData.getBookList();
        // adapter赋值
        bookAdapter = new WriterContributeAdapter(mActivity);
        bookAdapter.setData(bookList);
        // Every row's submit tap reaches submitBook with that row's item; the click statistic is
        // logged even when submitBook stops early, for example when offline.
        bookAdapter.setSubmitListener(new WriterContributeAdapter.ItemSubmitListener() {
            @Override
            public void onItemSubmit(ContributeBookListBean.ContributeBookItem book) {
                // 提交投稿
                submitBook(book);
                StatisticsAgent.onEvent("WriterContributeWebActivity", "contri_click");
            }
        });
        mListView.setAdapter(bookAdapter);
    }

    public void setCallback(ContributeCallback callback) {
        this.callback = callback;
    }

    /**
     * The first call builds the sheet with no button bar, closes on an outside touch, and caps
     * content at 440 dp converted to pixels. Later calls reshow the same instance, keeping the
     * adapter and any updated statuses. The show statistic is logged on every call.
     */
    public void show() {

        if (mSqAlertDialog == null) {
            mSqAlertDialog = new AlertDialog2
                    .AlertDialogBuilder(mActivity)
                    .setTitle(NorvezaApplication.getContext().getString(R.string.choose_writing))
                    .setGravity(Gravity.BOTTOM)
                    .setShowBottomBar(false)
                    .setCanceledOnTouchOutside(true)
                    .setMaxContentHeight(DisplayUtils.dip2px(mActivity, 440.0F))
                    .setContentView(mRootView)
                    .setContentGravity(1)
                    .show();
        } else {
            mSqAlertDialog.show();
        }
        StatisticsAgent.onEvent("WriterContributeWebActivity", "contri_list_show");
    }

    /**
     * When offline, only a toast is shown and nothing is sent; a null item is ignored without a
     * message. Otherwise three tasks run in order, and the last one expects the worker to have
     * stored the ApiResponse as results[0].
     */
    private void submitBook(final ContributeBookListBean.ContributeBookItem bookItem) {
        if (!NetworkUtils.isNetworkConnected(NorvezaApplication.getContext())) {
            ToastUtils.showToast(NorvezaApplication.getContext().getString(R.string.net_error_text));
        } else {
            //请求投稿接口
            if (bookItem == null) return;
            new TaskManager(CommonUtils.createTaskName("callforpaper_result"))
                    .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData taskData) {
                            // Runs first, on the UI thread, so the loading dialog is up before the
                            // worker-thread request starts.
                            showLoadingDialog(NorvezaApplication.getContext().getString(R.string.submiting_writing));
                            return taskData;
                        }
                    })
                    .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData taskData) {
                            // The request runs off the UI thread; its ApiResponse goes to the next
                            // task as results[0].
                            ApiResponse response = ContributeApi.submitBook(activityId, bookItem.getBookId(), bookItem.getSqBid());

                            taskData.setResults(new Object[]{response});
                            return taskData;
                        }
                    })
                    .addTask(new Task(Task.RunningStatus.UI_THREAD) {

                        @Override
                        public TaskData onExecute(TaskData taskData) {

                            // Hidden before either branch, so the loading dialog closes on success
                            // and on failure alike.
                            hideLoadingDailog();
                            ApiResponse response = (ApiResponse) taskData.getResults()[0];
                            if (response != null && response.isSuccess()) {
                                //投稿成功
                                //1. 展示UI修改
                                bookItem.setStatus(STATUS_SUBMITTED);
                                // Because the item is shared with the adapter, this refreshes the
                                // row without reloading the list.
                                bookAdapter.notifyDataSetChanged();

                                //2. 回调给外部
                                if (callback != null) {
                                    // 手动构建一个ContributeBookItem传递成功
                                    ContributeBookListBean.ContributeBookItem resultItem = new ContributeBookListBean.ContributeBookItem();
                                    // The callback gets a fresh item carrying only sqBid, bookName
                                    // and size; bookId, status and failReason stay unset on it.
                                    resultItem.setSqBid(bookItem.getSqBid());
                                    resultItem.setBookName(bookItem.getBookName());
                                    resultItem.setSize(bookItem.getSize());
                                    callback.onSubmitResult(true, resultItem);
                                }

                                //3. 跳转成功页
                                if (response.containsKey("data")) {
                                    // parseActivity stores a ContributeActivityBean under data, so
                                    // this cast matches it. With no data, or a null bean, the
                                    // success page is skipped, but the row and the callback are
                                    // still updated.
                                    ContributeActivityBean activityBean = (ContributeActivityBean) response.get("data");
                                    if (activityBean != null) {
                                        String activityName = activityBean.getActivityName();
                                        WriterContributeSuccessActivity.startSuccessPage(mActivity, activityName, bookItem.getSqBid());
                                    }
                                }

                            } else {
                                //投稿失败
                                if (response != null && !TextUtils.isEmpty(response.getErrMsg())) {
                                    // A non-empty server message is shown first; a null response
                                    // or a blank message falls back to the generic failure string.
                                    ToastUtils.showToast(response.getErrMsg());
                                } else {
                                    ToastUtils.showToast(NorvezaApplication.getContext().getString(R.string.submit_writing_fail));
                                }
                            }
                            return taskData;
                        }
                    }).execute();
        }
    }

    /**
     * 显示Dialog
     */
    public void showLoadingDialog(String s) {
        // Creates the dialog at most once, and only while the activity is alive; if the activity
        // is finishing and no dialog exists yet, nothing is shown. An existing dialog is reused
        // with the new message.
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
    public void hideLoadingDailog() {
        // Does nothing if showLoadingDialog never created a dialog.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
