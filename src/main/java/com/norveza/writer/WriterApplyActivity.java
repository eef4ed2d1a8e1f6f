/*
 * Shows the state of a writer application for one book and lets the user submit it. start packs a
 * WriterApplyInfoBean into intent extras. onCreate binds the views, reads those extras back
 * through getIntentData, and calls showApplyStatus, which maps the status code to an icon, button
 * text and enabled state and fills the notice list. A button click, when the digest flag allows
 * it, runs submitApply on a worker thread and then updates the same views on the UI thread. On
 * success it sets RESULT_OK, so the caller that used startActivityForResult can react.
 */
package com.norveza.writer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.AdapterLinearLayout;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.common.utils.StringUtils;
import com.norveza.controller.main.R;
import com.norveza.skin.utils.SkinUtils;
import com.norveza.writer.bean.ApplyText;
import com.norveza.writer.bean.WriterApplyInfoBean;

import java.util.ArrayList;
import java.util.List;

public class WriterApplyActivity extends ActionBarActivity {

    /**
     * Intent extra keys shared by start and getIntentData; both sides must use these same
     * constants, or the values fall back to their defaults.
     */
    public static final String SERVER_BOOK_ID = "serverBookId";

    public static final String APPLY_STATUS = "applyStatus";

    public static final String FAIL_INFO = "failInfo";

    public static final String APPLY_TEXT = "applyText";

    public static final String IS_DIGEST = "IsDigest";

    /**
     * Application status code from the intent: showApplyStatus handles 1, 2, 3 and 4, and 4 is
     * used when the extra is absent.
     */
    private int mStatus;

    private String serverBookId;

    private String failInfo;

    /**
     * Notice rows built from the APPLY_TEXT string list; when it is null or empty the whole notice
     * section is hidden.
     */
    private List<ApplyText> applyTexts;

    ImageView statusIcon;

    TextView applyButton;

    TextView failInfoView;

    AdapterLinearLayout noticeList;

    TextView noticeHeaderText;

    LinearLayout noticeLayout;

    private NoticeAdapter noticeAdapter;

    private WriterApplyModel catalogLoader;

    /**
     * Created on the first submitting click and reused for later clicks.
     */
    private TaskManager mTaskManager;

    /**
     * Digest flag from the intent, 1 when absent; only the value 1 lets a click submit, and the
     * value 2 disables the button in status 4.
     */
    private int mIsDigest;

    /**
     * The caller learns the outcome only through requestCode; the activity sets RESULT_OK after a
     * successful submission and otherwise leaves the default result.
     */
    public static void start(Activity activity, WriterApplyInfoBean applyInfoBean, int requestCode) {
        Intent intent = new Intent(activity, WriterApplyActivity.class);
        intent.putExtra(SERVER_BOOK_ID, applyInfoBean.getServerBookId());
        intent.putExtra(APPLY_STATUS, applyInfoBean.getStatus());
        intent.putExtra(FAIL_INFO, applyInfoBean.getFailInfo());
        intent.putExtra(IS_DIGEST, applyInfoBean.getIsDigest());
        intent.putStringArrayListExtra(APPLY_TEXT, applyInfoBean.getApplyTextList());
        ActivityNavigator.startActivityForResult(activity, intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.writer_apply));
        setActionBarMode(ActionBarInterface.ActionBarMode.TOP);
        View view = getLayoutInflater().inflate(
                R.layout.act_writer_apply,
                null);
        setContentView(view);
        // The model must exist before the click listener can run, since the worker task calls it.
        catalogLoader = new WriterApplyModel();
        statusIcon = (ImageView) view.findViewById(R.id.icon_status);
        applyButton = (TextView) view.findViewById(R.id.apply_fine_btn);
        failInfoView = (TextView) view.findViewById(R.id.apply_fail_info);
        noticeList = (AdapterLinearLayout) view.findViewById(R.id.notice);
        noticeHeaderText = (TextView) view.findViewById(R.id.notice_header_text);
        noticeLayout = (LinearLayout) view.findViewById(R.id.notice_layout);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any flag other than 1 makes the click do nothing, with no message and no event
                // logged.
                if(mIsDigest == 1){
                    if (mTaskManager == null) {
                        mTaskManager = new TaskManager(CommonUtils.createTaskName("request_writer_catalog"));
                    }
                    // Two chained tasks: the first runs the request off the UI thread and stores
                    // the response at index 0 of the results array, and the second reads it back
                    // on the UI thread to update the views.
                    mTaskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData taskData) {
                            ApiResponse result = catalogLoader.submitApply(serverBookId);
                            taskData.setResults(new Object[]{result});
                            return taskData;
                        }
                    }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData taskData) {
                            Object[] ress = taskData.getResults();
                            // If the worker produced no results, the views are left unchanged.
                            if (ress != null && ress.length > 0) {
                                ApiResponse apiResp = (ApiResponse) taskData.getResults()[0];
                                // On success the views are put into the same state as status 1 in
                                // showApplyStatus, and the button is locked so the book cannot be
                                // submitted again from this screen.
                                if (apiResp.isSuccessful()) {
                                    ToastUtils.showToast(getString(R.string.apply_request_result_success));
                                    SkinUtils.setTintedImage(WriterApplyActivity.this, statusIcon, R.drawable.icon_apply_examining, R.color.c3);
                                    applyButton.setText(R.string.apply_examining);
                                    applyButton.setEnabled(false);
                                    applyButton.setClickable(false);
                                    failInfoView.setVisibility(View.GONE);
                                    setResult(Activity.RESULT_OK);
                                } else if (StringUtils.equals(apiResp.getErrCode(),
                                        String.valueOf(10103))) {
                                    // Error code 10103 is compared as a string and gets a fixed
                                    // message; every other failure shows the server's own message.
                                    // In both cases the button stays usable so the user can retry.
                                    ToastUtils.showToast(getString(R.string.apply_request_result_fail));
                                    applyButton.setEnabled(true);
                                    applyButton.setClickable(true);
                                } else {
                                    ToastUtils.showToast(apiResp.getErrMsg());
                                    applyButton.setEnabled(true);
                                    applyButton.setClickable(true);
                                }
                            }
                            return taskData;
                        }
                    }).execute();
                    // Logged once per submitting click, right after the tasks are queued, whatever
                    // the outcome.
                    StatisticsAgent.logEvent("WriterApplyActivity", "KEY_c_a12");
                }
            }
        });
        // Notice rows get no arrow and no clickable background.
        noticeAdapter = new NoticeAdapter(this, false, false);
        // getIntentData must run before showApplyStatus, which reads mStatus, mIsDigest, failInfo
        // and applyTexts; both need the views bound above.
        getIntentData();
        showApplyStatus(mStatus);
    }

    /**
     * Copies the extras into fields. If there is no intent, mStatus stays 0, which showApplyStatus
     * skips, and applyTexts stays null, so the notice section is hidden.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            serverBookId = intent.getStringExtra(SERVER_BOOK_ID);
            mStatus = intent.getIntExtra(APPLY_STATUS, 4);
            failInfo = intent.getStringExtra(FAIL_INFO);
            mIsDigest = intent.getIntExtra(IS_DIGEST, 1);
            List<String> applyText = intent.getStringArrayListExtra(APPLY_TEXT);
            // Each string becomes one ApplyText row, in the given order.
            applyTexts = new ArrayList<>();
            if (applyText != null && !applyText.isEmpty()) {
                for (String textItem : applyText) {
                    ApplyText text = new ApplyText();
                    text.setText(textItem);
                    applyTexts.add(text);
                }
            }
        }
    }

    /**
     * Sets the icon, button text, enabled state and failure text for the status code, then shows
     * or hides the notice list. An unknown code leaves the views as inflated but still updates the
     * notices.
     */
    private void showApplyStatus(int status) {
        switch (status) {
            // For status 4 the button is usable unless the digest flag is 2, though a click only
            // submits when the flag is 1.
            case 4:
                //暂无申请
                if(mIsDigest == 2){
                    applyButton.setClickable(false);
                    applyButton.setEnabled(false);
                }else{
                    applyButton.setClickable(true);
                    applyButton.setEnabled(true);
                }
                SkinUtils.setTintedImage(this, statusIcon, R.drawable.icon_apply_not_apply, R.color.c3);
                applyButton.setText(R.string.apply_not_apply);
                failInfoView.setVisibility(View.GONE);
                break;
            case 1:
                //申请审核中
                SkinUtils.setTintedImage(this, statusIcon, R.drawable.icon_apply_examining, R.color.c3);
                applyButton.setText(R.string.apply_examining);
                applyButton.setEnabled(false);
                applyButton.setClickable(false);
                failInfoView.setVisibility(View.GONE);
                break;
            case 2:
                //申请通过
                SkinUtils.setTintedImage(this, statusIcon, R.drawable.icon_apply_pass, R.color.c9_1);
                applyButton.setText(R.string.apply_has_apply);
                applyButton.setEnabled(false);
                applyButton.setClickable(false);
                failInfoView.setVisibility(View.GONE);
                break;
            // Only this status shows the failure text; failInfo may be null when the extra was not
            // sent.
            case 3:
                //申请未通过
                SkinUtils.setTintedImage(this, statusIcon, R.drawable.icon_apply_fail, R.color.c3);
                applyButton.setText(R.string.apply_fail);
                applyButton.setClickable(false);
                applyButton.setEnabled(false);
                failInfoView.setVisibility(View.VISIBLE);
                failInfoView.setText(failInfo);
                break;
            default:
                break;
        }

        if (applyTexts == null || applyTexts.isEmpty()) {
            noticeLayout.setVisibility(View.GONE);
        } else {
            noticeLayout.setVisibility(View.VISIBLE);
            noticeHeaderText.setText(R.string.apply_notice_header_text);
            // The adapter is attached before setData, whose notifyDataSetChanged then fills the
            // rows.
            noticeList.setAdapter(noticeAdapter);
            noticeAdapter.setData(applyTexts);
            noticeList.setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * Adapter for the notice rows. The arrow and the clickable background are fixed by the
     * constructor flags, and canClick can be changed later.
     */
    public static class NoticeAdapter extends BaseAdapter {

        private List<ApplyText> data;

        private Context mContext;

        private LayoutInflater mInflater;

        private boolean mShowArrow;

        private boolean canClick;

        public NoticeAdapter(Context context, boolean isShowArrow, boolean isCanClick) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mShowArrow = isShowArrow;
            canClick = isCanClick;
        }

        @Override
        public int getCount() {
            // Null or empty data gives zero rows, so getView is not asked for any position.
            return data != null && !data.isEmpty() ? data.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup viewGroup) {
            // Rows are reused through the ViewHolder stored as the view's tag, so findViewById
            // runs only when a row is first inflated.
            ViewHolder holder = null;
            if (contentView != null) {
                holder = (ViewHolder) contentView.getTag();
            } else {
                contentView = mInflater.inflate(R.layout.item_writer_apply_notice, viewGroup, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) contentView.findViewById(R.id.writer_notice_icon);
                holder.text = (TextView) contentView.findViewById(R.id.writer_notice_text);
                holder.arrow = (ImageView) contentView.findViewById(R.id.item_arrow);
                contentView.setTag(holder);
            }
            // Row text and arrow are set only when data is present; position is assumed to be
            // below getCount.
            if (data != null && !data.isEmpty()) {
                ApplyText applyText = data.get(position);
                final String text = applyText.getText();
                holder.text.setText(text);
                holder.arrow.setVisibility(mShowArrow ? View.VISIBLE : View.GONE);
            }
            // resId stays 0 unless canClick is set; the background call runs on every bind, for
            // new and reused rows alike.
            int resId = 0;
            if (isCanClick()) {
                resId = R.drawable.item2_drawable_color;
            }
            SkinUtils.setBackground(mContext, contentView, resId);
            return contentView;
        }

        /**
         * Stores the given list itself, so later changes to it show up only after another
         * notifyDataSetChanged.
         */
        public void setData(List<ApplyText> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        public List<ApplyText> getData() {
            return data;
        }

        public boolean isCanClick() {
            return canClick;
        }

        /**
         * Does not refresh the rows; the new value applies only to rows bound afterwards.
         */
        public void setCanClick(boolean canClick) {
            this.canClick = canClick;
        }

        static class ViewHolder {
            ImageView icon;

            TextView text;

            ImageView arrow;
        }
    }
}
