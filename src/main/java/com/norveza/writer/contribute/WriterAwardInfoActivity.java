/*
 * Lets the user enter a name, mobile number and address for an award tied to the activity id in
 * the start intent, and sends them together with the message id from the same intent. On creation
 * the form is built and, when the device is online, prefilled from a
 * WriterContributeSubmitApi.submitContribute request. The load and the submit both run as a
 * three-step chain on one lazily created TaskManager: a UI step, a worker call, then a UI step
 * that reads the ApiResponse. The action-bar submit item starts disabled, and a shared TextWatcher
 * enables it only while all three trimmed fields are non-empty. A successful submit shows a toast
 * and closes the screen through onBackPressed, which also hides the soft keyboard.
 */
package com.norveza.writer.contribute;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;

public class WriterAwardInfoActivity extends ActionBarActivity {

    /**
     * These intent extra keys are written by start and read in initView and submitAwardInfo.
     */
    private static final String MSG_ID = "msgId";

    private static final String ACTIVE_ID_KEY = "writer_active_id";

    private EditText nameEdit;

    private EditText mobileEdit;

    private EditText addressEdit;
    
    /**
     * These length limits are applied as input filters to the name and address fields; the mobile
     * field gets no filter.
     */
    private final int MAX_NAME_LENGTH = 20;

    private final int MAX_ADDRESS_LENGTH = 100;

    private ActionMenuItem submitMenuItem;

    /**
     * Id of the only menu item this screen adds, matched in onOptionsMenuItemSelected.
     */
    private final int SUBMIT_MENU_ID = 1;

    private String activeId;

    private TaskManager mTaskManager;

    /**
     * Both extras travel in the intent: the activity id is read once in initView, and the message
     * id only when submitting.
     */
    public static void start(Activity activity, String activeId, String msgId) {
        Intent intent = new Intent(activity, WriterAwardInfoActivity.class);
        intent.putExtra(ACTIVE_ID_KEY, activeId);
        intent.putExtra(MSG_ID, msgId);
        ActivityNavigator.startActivity(activity, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_writer_award_info);
        initView();
        // loadAwardInfo needs the edit texts and activeId that initView sets, so initView must run
        // first.
        loadAwardInfo();
        
        StatisticsAgent.onEvent("WriterContributeWebActivity", "contri_aw_info");
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        ActionMenuItem menuItem = new ActionMenuItem(this, SUBMIT_MENU_ID, getResources().getString(R.string.submit));
        menuItem.setShowAsAction(true);
        // The item starts disabled, and submitMenuItem keeps the reference that the text watcher
        // later enables and pushes back to the action bar.
        menuItem.setEnabled(false);
        actionBar.addMenuItem(menuItem);
        submitMenuItem = menuItem;
        super.onCreateOptionsMenuItems(actionBar);
    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
        switch (item.getItemId()) {
            case SUBMIT_MENU_ID:
                submitAwardInfo();
                break;
        }
        super.onOptionsMenuItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the base handling closes the screen; the submit success
        // path also leaves through here.
        NetworkUtils.showSoftInput(this, false);
        super.onBackPressed();
    }

    private void initView() {
        setActionBarTitle(getResources().getString(R.string.input_award_info));
        activeId = getIntent().getStringExtra(ACTIVE_ID_KEY);
        nameEdit = (EditText) findViewById(R.id.name_edit);
        mobileEdit = (EditText) findViewById(R.id.mobile_edit);
        addressEdit = (EditText) findViewById(R.id.address_edit);

        nameEdit.addTextChangedListener(textWatcher);
        mobileEdit.addTextChangedListener(textWatcher);
        addressEdit.addTextChangedListener(textWatcher);
        // One watcher is shared by all three fields, so a change in any of them re-checks all
        // three.
        nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_NAME_LENGTH) });
        addressEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_ADDRESS_LENGTH) });
    }

    private void loadAwardInfo() {
        boolean netOk = NetworkUtils.isNetworkConnected(this);
        // When offline nothing is loaded, and the form stays empty with no message.
        if (netOk) {
            if (mTaskManager == null) {
                mTaskManager = new TaskManager(CommonUtils.buildTaskName("award_info"));
            }
            // The steps run in order: the loading view on the UI thread, the request on a worker
            // thread with its ApiResponse stored as result 0, then a UI step that reads it back.
            mTaskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskData onExecute(TaskData taskData) {
                    showLoadingView();
                    return taskData;
                }

            }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {

                @Override
                public TaskData onExecute(TaskData taskData) {
                    taskData.setResult(new Object[]{WriterContributeSubmitApi.submitContribute(activeId)});
                    return taskData;
                }
            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskData onExecute(TaskData taskData) {
                    dismissLoadingView();
                    ApiResponse response = (ApiResponse) taskData.getResults()[0];
                    // Fields are filled only with non-empty values, so an empty server value never
                    // clears what the user typed. Each setText also fires the watcher, so submit
                    // becomes enabled when all three come back filled.
                    if (response != null && response.isSuccess() && response.containsKey("data")) {
                        AwardInfo awardInfo = (AwardInfo) response.getValue("data");
                        if (awardInfo != null) {
                            String name = awardInfo.getName();
                            String mobile = awardInfo.getMobile();
                            String address = awardInfo.getAddress();
                            if (!TextUtils.isEmpty(name)) {
                                nameEdit.setText(name);
                            }
                            if (!TextUtils.isEmpty(mobile)) {
                                mobileEdit.setText(mobile);
                            }

                            if (!TextUtils.isEmpty(address)) {
                                addressEdit.setText(address);
                            }
                        }
                    }
                    return taskData;
                }
            }).execute();
        }
    }

    public void submitAwardInfo() {
        boolean netOk = NetworkUtils.isNetworkConnected(this);
        // When offline only a network error toast is shown and no task is queued.
        if (!netOk) {
            ToastUtils.show(NorvezaApplication.getContext().getString(R.string.net_error_text));
        } else {
            // Values are trimmed before sending, matching the trimmed check that enabled the
            // submit item.
            final String name = nameEdit.getText().toString().trim();
            final String mobile = mobileEdit.getText().toString().trim();
            final String address = addressEdit.getText().toString().trim();
            final String msgId = getIntent().getStringExtra(MSG_ID);
            // The same TaskManager as the load is reused; it is created here if loadAwardInfo
            // never made one because the device was offline.
            if (mTaskManager == null) {
                mTaskManager = new TaskManager(CommonUtils.buildTaskName("award_info"));
            }
            mTaskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskData onExecute(TaskData taskData) {
                    showProgressDialog(getResources().getString(R.string.submitting));
                    return taskData;
                }

            }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {

                @Override
                public TaskData onExecute(TaskData taskData) {
                    taskData.setResult(new Object[]{WriterContributeSubmitApi.submitContributeDetail(activeId, name,
                            mobile, address, msgId)});
                    return taskData;
                }
            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskData onExecute(TaskData taskData) {
                    dismissProgressDialog();
                    ApiResponse response = (ApiResponse) taskData.getResults()[0];
                    // On success a toast is shown and the screen closes. Otherwise the server's
                    // error message is shown when present, or else a generic failure text, and the
                    // form stays open for another try.
                    if (response != null && response.isSuccess()) {
                        StatisticsAgent.onEvent("WriterContributeWebActivity", "contri_aw_info_suc");
                        ToastUtils.show(getResources().getString(R.string.input_award_info_submit_success));
                        onBackPressed();
                    } else if (response != null && !TextUtils.isEmpty(response.getErrMsg())) {
                        ToastUtils.show(response.getErrMsg());
                    } else {
                        ToastUtils.show(NorvezaApplication.getContext().getString(R.string.writer_submit_fail));
                    }
                    return taskData;
                }
            }).execute();
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // If any field is empty after trimming, for example a name of only spaces, submit
            // stays disabled. The item is pushed to the action bar on every change so its state is
            // redrawn.
            String name = nameEdit.getText().toString().trim();
            String mobile = mobileEdit.getText().toString().trim();
            String address = addressEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(address)) {
                submitMenuItem.setEnabled(true);
                getBdActionBar().updateMenuItem(submitMenuItem);
            } else {
                submitMenuItem.setEnabled(false);
                getBdActionBar().updateMenuItem(submitMenuItem);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
