/*
 * Shows a bottom dialog for reporting a reading error, with a single-choice grid of report types
 * from ReportConstants.REPORT_TYPES and a free-text box. The constructor inflates the content view
 * once, and setContentInfo stores the book and chapter details. The title, hint and button setters
 * and setDialogFullScreen take effect only on the next show(), which rebuilds the type list and
 * the dialog. Pressing the positive button runs report(), which checks the choice and the network,
 * dismisses the dialog and submits through ReportRequest on a worker thread. The outcome then
 * appears as a toast on the UI thread.
 */
package com.norveza.y4.report.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.norveza.android.INoProguard;
import com.norveza.android.app.BaseApplication;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.WrapContentGridView;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.base.common.ReportConstants;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.y4.R;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.report.ReadErrorReportDialog;
import com.norveza.y4.report.bean.ReportCheckboxItem;
import com.norveza.y4.report.bean.ReportContentInfo;
import com.norveza.y4.report.net.ReportRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 报错定义
 * <p/>
 */
public class ReportView implements INoProguard, ReadErrorReportDialog {

    private static final String TAG = "ReportView";

    /**
     * Share of the screen height the dialog takes when it is not full screen.
     */
    private static final double PERCENT = 0.8;

    /**
     * 问题描述EditText的内容
     */
    private String mContent;

    /**
     * 对话框的基本信息对象，存储的包括类型，标题等信息
     */
    private ReportContentInfo mReportContentInfo;

    /**
     * 报错类型
     */
    private static final String SHENMA_TYPE = "神马报错类型：";

    private static final String NORVEZA_TYPE = "云读报错类型：";

    /**
     * 标题
     */
    private String mTitle = BaseApplication.getAppContext().getResources().getString(R.string.report_title);
    /**
     * 问题描述提示语
     */
    private String mHintText = BaseApplication.getAppContext().getResources().getString(R.string.report_edit_hint);
    /**
     * dialog正面按钮
     */
    private String mButtonText = BaseApplication.getAppContext().getResources().getString(R.string.report_positive_button);

    /**
     * Read only when show() builds the dialog, so a change made later affects only the next
     * show().
     */
    private boolean mDialogFullScreen = false;

    private Context mContext;
    private WrapContentGridView mCheckBoxGridView;
    private EditText mEditText;
    private AlertDialog2 mSqAlertDialog;

    private ReportTypeAdapter mReportAdapter;

    /**
     * Inflated once in the constructor and handed to every dialog that show() builds, so the text
     * box keeps its text across shows until a successful submit clears it.
     */
    private View contentView;
    /**
     * 设置拉取获取的小说内容的基本信息数据
     *
     * @param bookId      书籍ID
     * @param userId      用户ID
     * @param bookName    书籍名称
     * @param chapterId   章节ID
     * @param chapterName 章节名称
     */
    @Override
    public void setContentInfo(String bookId, String userId, String bookName, String chapterId, String chapterName, String authorName, int type) {
        // Each call builds a fresh object and replaces any earlier one; report() later writes the
        // text and type id into it, so this has to run before the positive button is pressed.
        ReportContentInfo reportContentInfo = new ReportContentInfo();
        reportContentInfo.setBookId(bookId);
        reportContentInfo.setUserId(userId);
        reportContentInfo.setBookName(bookName);
        reportContentInfo.setChapterId(chapterId);
        reportContentInfo.setChapterName(chapterName);
        reportContentInfo.setAuthorName(authorName);
        reportContentInfo.setType(type);

        this.mReportContentInfo = reportContentInfo;
    }

    public ReportView(Context context) {
        super();
        this.mContext = context;

        // Starts empty; show() fills it with the type list each time the dialog opens.
        mReportAdapter = new ReportTypeAdapter(mContext);

        // Inflated with no parent; show() later passes this view to the dialog builder as its
        // content.
        contentView = View.inflate(mContext, R.layout.y4_view_report, null);
        mCheckBoxGridView = (WrapContentGridView) contentView.findViewById(R.id.gridView);
        mEditText = (EditText) contentView.findViewById(R.id.editText);
        mCheckBoxGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mEditText.setOnFocusChangeListener(new FocusHintListener());
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 处理输入框内文本滑动
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the EditText, so its own scrolling and
                // cursor handling still run.
                return false;
            }
        });
    }


    /**
     * Backs the type grid and keeps at most one item checked; the item objects hold the checked
     * state, and each row's CheckBox is reset from them whenever a row is bound.
     */
    static class ReportTypeAdapter extends BaseAdapter {

        private List<ReportCheckboxItem> checkboxItems = new ArrayList<ReportCheckboxItem>();

        private Context context;

        private LayoutInflater mInflater;

        public ReportTypeAdapter(Context context) {
            super();
            this.context = context;
            mInflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return checkboxItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (checkboxItems != null) {
                return checkboxItems.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //初始化convertView
            CheckBoxHolder mHolder;
            // Rows are recycled: a new view and holder are made only when the grid passes in no
            // old view.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.y4_item_report_checkbox, null);
                mHolder = new CheckBoxHolder(convertView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (CheckBoxHolder) convertView.getTag();
            }

            final ReportCheckboxItem item = checkboxItems.get(position);
            mHolder.mCheckBox.setText(item.getTypeName());
            // The listener is replaced before the box state is restored below, so the restore on a
            // recycled row fires only this row's listener; item and box then already agree and
            // neither branch runs.
            mHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking a box marks its item, clears every other item and redraws the grid
                    // so the other boxes show unchecked; with items 0 to 3 and item 1 checked,
                    // checking item 3 leaves only item 3 set.
                    if (!item.isChecked() && buttonView.isChecked()) {
                        item.setChecked(true);
                        uncheckOthers(position);
                        notifyDataSetChanged();
                    } else if (item.isChecked() && !buttonView.isChecked()) {
                        item.setChecked(false);
                        notifyDataSetChanged();
                    }
                }
            });
            mHolder.mCheckBox.setChecked(item.isChecked());
            return convertView;
        }

        public List<ReportCheckboxItem> getItems() {
            return checkboxItems;
        }

        /**
         * Keeps the list passed in, so report() reads the same objects that the rows update.
         */
        public void setItems(List<ReportCheckboxItem> items) {
            this.checkboxItems = items;
        }

        /**
         * 如果某个CheckBox 状态选中，其他的CheckBox都应该取消
         */
        private void uncheckOthers(int checkedPosition) {
            int count = checkboxItems.size();
            for (int i = 0; i < count; i++) {
                if (i != checkedPosition) {
                    checkboxItems.get(i).setChecked(false);
                }
            }
        }
    }


    /**
     * 问题描述EditText的提示语设置监听器
     * ps：编辑框获得焦点隐藏提示语，失去焦点显示提示语
     *
     */
    static class FocusHintListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus the current hint moves into the view's tag and the hint is cleared; on
            // losing focus it is put back from the tag, so a focus loss relies on an earlier focus
            // gain having stored it.
            EditText editText = (EditText) v;
            if (!hasFocus) {
                editText.setHint(editText.getTag().toString());
            } else {
                editText.setTag(editText.getHint().toString());
                editText.setHint("");
            }

        }

    }

    /**
     * Holds the row's CheckBox so a recycled row needs no second lookup.
     */
    static class CheckBoxHolder {
        private CheckBox mCheckBox;

        CheckBoxHolder(View view) {
            mCheckBox = (CheckBox) view.findViewById(R.id.checkBoxGridViewItem);
        }
    }

    /**
     * Runs from the positive button: it reads the text, picks the checked type, checks the network
     * and then submits; a failed check returns with a toast before the dialog is dismissed, which
     * leaves the user's input in place.
     */
    protected void report() {
        mContent = getContent();
        // An empty box is sent as a fixed resource string instead of empty text.
        if (TextUtils.isEmpty(mContent)) {
            mContent = BaseApplication.getAppContext().getResources().getString(R.string.report_content_null);
        }
        LogUtils.i(TAG, mContent);

        // 0 stands for no choice; the first checked item wins, and the adapter keeps at most one
        // checked.
        int reportType = 0;
        List<ReportCheckboxItem> reportInfos = getReportTypeDataInfos();
        if (reportInfos != null) {
            for (ReportCheckboxItem item : reportInfos) {
                if (item.isChecked()) {
                    reportType = item.getTypeId();
                    break;
                }
            }
        }

        // When nothing is chosen, or the chosen type's id is 0, this stops with a prompt and the
        // dialog stays open.
        if (reportType == 0) {
            showToast(BaseApplication.getAppContext().getResources().getString(R.string.report_choose_null));
            return;
        } else {

            //网络检测
            if (!BookTypeUtils.isNetworkConnected(mContext)) {
                showToast(mContext.getString(R.string.net_error));
                return;
            }

            // The dialog closes before the request starts; the result arrives later as a toast.
            dismiss();
            mReportContentInfo.setContent(mContent);
            mReportContentInfo.setReportType(reportType);

            LogUtils.i(TAG, mReportContentInfo.toString());

            // The two tasks run in order: the first submits off the UI thread and passes the
            // response on as result 0, and the second reads it on the UI thread.
            TaskManager taskManager = new TaskManager("report task");
            taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {

                @Override
                public TaskData onExecute(TaskData lastTaskData) {
                    // 上传报错
                    lastTaskData.setResults(new Object[]{
                            ReportRequest.submit(mReportContentInfo)});
                    return lastTaskData;
                }
            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {

                @Override
                public TaskData onExecute(TaskData lastTaskData) {
                    // The cast expects the first task to have stored a NetResponse or null in slot
                    // 0.
                    NetResponse netResponse = (NetResponse) lastTaskData.getResults()[0];
                    LogUtils.i(TAG, netResponse == null ? "null" : String.valueOf(netResponse.getCode()));
                    // Only code 200 counts as success, and it clears the text box so the next
                    // report starts empty; otherwise the server's message is shown if present,
                    // else a fixed failure text.
                    if (netResponse != null && netResponse.getCode() == 200) {
                        //清空输入框内容
                        mEditText.setText("");
                        showToast(BaseApplication.getAppContext().getResources().getString(R.string.report_success));
                    } else if (netResponse != null && !TextUtils.isEmpty(netResponse.getMsg())) {
                        showToast(netResponse.getMsg());
                    } else {
                        showToast("提交失败");
                    }
                    return lastTaskData;
                }
            }).execute();
        }
    }


    /**
     * 展示dialog
     */
    public void show() {
        // Each show starts from a new list with nothing checked, so a choice made in an earlier
        // show is not kept.
        mReportAdapter.setItems(getCheckboxDataList());
        mCheckBoxGridView.setAdapter(mReportAdapter);
        // Applied on every show, which is where setHintText takes effect.
        mEditText.setHint(mHintText);
        // Cancelling and outside touches are turned off for this dialog, so it closes through
        // dismiss(), which report() calls once its checks pass.
        mSqAlertDialog = new AlertDialog2.AlertDialogBuilder(mContext)
                .setStyle(4)
                .setTitle(mTitle)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setContentView(contentView)
                .setGravity(Gravity.BOTTOM)
                .setFullScreen(mDialogFullScreen)
                .setPositiveButton(mButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report();
                    }
                })
                .setFullScreenListener(new AlertDialog2.FullScreenListener() {
                    @Override
                    public void onFullScreenChanged(AlertDialog2 dialog, boolean isFullScreen) {
                        AlertDialog2.AlertDialogBuilder mDialogBuilder = dialog.getBuilder();
                        // -1 is passed for full screen; otherwise the height is 80% of the screen,
                        // e.g. 1600 px on a 2000 px screen.
                        if (isFullScreen) {
                            mDialogBuilder.setHeight(-1);
                        } else {
                            //80%窗口占比
                            mDialogBuilder.setHeight(
                                    (int) (BookTypeUtils.getScreenHeight(
                                            BaseApplication.getAppContext()) * PERCENT));
                        }
                    }
                })
                .show();


    }

    public void dismiss() {
        // Does nothing before the first show() or once the dialog is no longer showing.
        if (mSqAlertDialog != null && mSqAlertDialog.isShowing()) {
            mSqAlertDialog.dismiss();
        }
    }

    /**
     * Protected, and report() sends every message through it, so a subclass can override how
     * messages appear.
     */
    protected void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // Only stored; show() reads it the next time it builds the dialog.
        this.mTitle = title;
    }

    /**
     * 设置问题描述提示语
     */
    public void setHintText(String hintText) {
        this.mHintText = hintText;
    }


    /**
     * 设置dialog正面按钮
     */
    public void setButtonText(String text) {
        // Like the title, this is read when show() builds the dialog.
        this.mButtonText = text;
    }

    public void setDialogFullScreen(boolean fullScreen) {
        mDialogFullScreen = fullScreen;
    }


    /**
     * 获取问题描述输入框内的内容
     *
     * @return 输入框内的字符串
     */
    protected String getContent() {
        // mEditText is set in the constructor; the resource string covers the case of a missing
        // view.
        if (mEditText != null) {
            return mEditText.getText().toString();
        }
        return BaseApplication.getAppContext().getResources().getString(R.string.report_content_null);
    }

    /**
     * 获取下拉列表显示的类型信息
     */
    protected List<ReportCheckboxItem> getCheckboxDataList() {
        // One item per map entry, in the map's iteration order, all unchecked; each map key
        // becomes the type id that report() sends.
        List<ReportCheckboxItem> items = new ArrayList<ReportCheckboxItem>();
        Map<Integer, String> types = ReportConstants.REPORT_TYPES;
        for (Map.Entry<Integer, String> entry : types.entrySet()) {
            ReportCheckboxItem checkboxItem = new ReportCheckboxItem();
            checkboxItem.setTypeName(entry.getValue());
            checkboxItem.setTypeId(entry.getKey());
            checkboxItem.setChecked(false);
            items.add(checkboxItem);
        }
        return items;
    }

    /**
     * 获取下拉列表显示的类型信息
     */
    private List<ReportCheckboxItem> getReportTypeDataInfos() {
        // Returns the adapter's live list, which holds the same objects the checkboxes update.
        if (mReportAdapter != null) {
            return mReportAdapter.getItems();
        }
        return null;
    }

}
