/*
 * Lets the stored user change nickname and gender, and opens the password screen when a password
 * is set. onCreate gets an AccountModifyController from ControllerFactory with id 411, sends
 * MSG_INIT to a DataModifyHandler and starts a UserInfoTask. onRequestStart binds the views from
 * the stored UserInfo. onRequestEnd shows a loading dialog, builds signed parameters and calls
 * requestModify. onResult stores a success or error message, sends MSG_SUCCESS or MSG_ERROR and
 * runs a RefreshViewTask; handleSaveResult then shows a toast and, on success, updates the stored
 * UserInfo and finishes. The nickname is shown either as the label or as the edit field, and
 * whichever one is visible supplies the value that is saved.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.activity.viewport.ServerChooseDialog;
import com.norveza.common.utils.SignUtil;
import com.norveza.controller.AccountModifyController;
import com.norveza.controller.ControllerFactory;
import com.norveza.controllerpad.R;
import com.norveza.database.model.UserInfo;
import com.norveza.interfaces.ResultListener;
import com.norveza.model.UserInfoTask;
import com.norveza.model.manager.UserInfoManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Handles clicks for the title, the name and gender rows and the gender dialog, and receives the
 * controller's responses as a ResultListener.
 */
public class AccountDataModifyActivity extends ActivityBase implements OnClickListener,
        ResultListener {

    private AccountModifyController modifyController;
    LoadingDialog loadingDialog;
    private TextView saveButton = null;
    private TextView idText = null;
    private EditText nameEdit = null;
    private TextView nameText = null;
    private TextView nameModifyButton = null;
    private TextView sexText = null;
    private TextView sexModifyButton = null;
    private View passwordView = null;
    private ImageView backButton = null;
    /**
     * Set only on success (action -1) and cleared once handleSaveResult has shown it.
     */
    private String resultMessage;
    String errorMessage;
    /**
     * Holds the last parameter list sent by onRequestEnd.
     */
    List<BasicNameValuePair> params;

    private ServerChooseDialog sexDialog = null;
    private CheckBox maleCheckBox;
    private CheckBox femaleCheckBox;
    private TextView sexOkButton;

    private final String[] genderOptions = new String[] {
            "", ""
    };

    /**
     * Replaced in onRequestStart with the stored gender, then set to "1" or "2" by the dialog and
     * by buildSaveParams.
     */
    private String gender = genderOptions[0];

    /**
     * What codes sent to uiHandler, which is a DataModifyHandler built for this activity.
     */
    private final int MSG_INIT = 0;
    private final int MSG_SAVE = 1;
    private final int MSG_SUCCESS = 2;
    private final int MSG_ERROR = 3;

    private Handler uiHandler = new DataModifyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller is created and its listener registered before super.onCreate, so it
        // exists before any message is handled.
        modifyController = (AccountModifyController) ControllerFactory.getInstance()
                .createController(411, this);
        modifyController.setResultListener(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_data);
        // MSG_INIT is queued before the user-info task starts.
        uiHandler.sendEmptyMessage(MSG_INIT);
        loadUserInfo();
    }

    /**
     * Switching off copies the edited text back into the label, which then becomes the value
     * buildSaveParams reads.
     */
    private void setNameEditing(boolean isEditing) {
        if (isEditing) {
            nameEdit.setText(nameText.getText().toString());
            nameText.setVisibility(View.GONE);
            nameModifyButton.setVisibility(View.GONE);
            nameEdit.setVisibility(View.VISIBLE);
            nameEdit.setFocusable(true);
        } else {
            nameText.setVisibility(View.VISIBLE);
            nameModifyButton.setVisibility(View.VISIBLE);
            nameEdit.setVisibility(View.GONE);
            nameText.setText(nameEdit.getText().toString());
        }
    }

    final void showMessageOnUi(String message) {
        // Posted through runOnUiThread, so this may be called from any thread.
        runOnUiThread(new ShowMessageTask(this, message));
    }

    private void loadUserInfo() {
        final UserInfoTask task = new UserInfoTask(this);
        task.setCallback(new UserInfoCallback(this));
        // Starts with no arguments; the result goes to UserInfoCallback.
        task.start(new Object[0]);
        showMessageOnUi("");
    }

    private boolean hasPassword() {
        return UserInfoManager.isPasswordSet(UserInfoManager.getUserInfo(getApplicationContext()));
    }

    @Override
    public void onRequestStart() {
        // Binds every view and fills it from getUserInfo without a null check, so a stored
        // UserInfo must already exist.
        saveButton = (TextView) findViewById(R.id.title_save);
        backButton = (ImageView) findViewById(R.id.title_left);

        idText = (TextView) findViewById(R.id.account_myid_number);
        nameEdit = (EditText) findViewById(R.id.name_edit);
        nameText = (TextView) findViewById(R.id.name_text);
        nameModifyButton = (TextView) findViewById(R.id.name_modify);
        sexText = (TextView) findViewById(R.id.sex_text);
        sexModifyButton = (TextView) findViewById(R.id.sex_modify);
        passwordView = findViewById(R.id.password);

        final UserInfo userInfo = UserInfoManager.getUserInfo(this);
        final String id = userInfo.getUserId();
        final String name = userInfo.getNickName();

        gender = userInfo.getGender();
        idText.setText(id);

        nameText.setText(name);

        // Only the code "2" takes the first branch; null and any other value fall to the default.
        if (gender != null && gender.equals("2")) {
            sexText.setText("");
        } else {
            sexText.setText("");// 默认
        }

        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nameModifyButton.setOnClickListener(this);
        sexModifyButton.setOnClickListener(this);
        findViewById(R.id.password).setOnClickListener(this);

        // The password row and its divider line are shown or hidden together, depending on
        // isPasswordSet.
        if (hasPassword()) {
            passwordView.setVisibility(View.VISIBLE);
            findViewById(R.id.password_line).setVisibility(View.VISIBLE);
        } else {
            passwordView.setVisibility(View.GONE);
            findViewById(R.id.password_line).setVisibility(View.GONE);
        }

    }

    @Override
    public void onResult(int action, Object result) {
        switch (action) {
            case -1:
                // The success result is cast to String and must hold the message to show.
                resultMessage = (String) result;
                uiHandler.sendEmptyMessage(MSG_SUCCESS);
                break;
            case -104:
                errorMessage = getString(R.string.msg_exception_timeout);
                uiHandler.sendEmptyMessage(MSG_ERROR);
                break;
            case -200:
                errorMessage = getString(R.string.msg_exception_parser);
                uiHandler.sendEmptyMessage(MSG_ERROR);
                break;
            default:
                errorMessage = getString(R.string.net_error_text);
                uiHandler.sendEmptyMessage(MSG_ERROR);
                break;
        }
        // Runs after every result, in addition to the message already sent to the handler.
        runOnUiThread(new RefreshViewTask(this));

    }

    @Override
    public void onRequestEnd() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showLoading("");
        // The parameters are rebuilt for each request, so the timestamp and signature are always
        // new.
        params = buildSaveParams();
        modifyController.requestModify(0, params);
    }

    public void showGenderDialog() {
        if (sexDialog == null) {
            View view = View.inflate(this, R.layout.view_sex_bottom_dialog, null);
            sexDialog = new ServerChooseDialog(this, view);
            maleCheckBox = (CheckBox) sexDialog.findViewById(R.id.view_dialog_male);
            femaleCheckBox = (CheckBox) sexDialog.findViewById(R.id.view_dialog_famale);
            sexOkButton = (TextView) sexDialog.findViewById(R.id.view_dialog_ok);

            maleCheckBox.setOnClickListener(this);
            femaleCheckBox.setOnClickListener(this);
            sexOkButton.setOnClickListener(this);
        }

        // The checkboxes are preset from the current label; if neither branch matches, they keep
        // their previous state.
        if (sexText.getText().toString().equals("")) {
            maleCheckBox.setChecked(true);
            femaleCheckBox.setChecked(false);
        } else if (sexText.getText().toString().equals("")) {
            femaleCheckBox.setChecked(true);
            maleCheckBox.setChecked(false);
        }
        sexDialog.show();
    }

    public void handleSaveResult() {
        // A non-empty resultMessage marks success; otherwise the last errorMessage is shown.
        if (!TextUtils.isEmpty(resultMessage)) {
            showToast(resultMessage);
            if (resultMessage.contains("")) {
                final UserInfo userInfo = UserInfoManager.getUserInfo(this);
                final String oldNickName = nameText.getText().toString();
                // The nickname comes from the edit field if it is still open, otherwise from the
                // label, the same rule buildSaveParams uses.
                userInfo
                        .setNickName(nameEdit.getVisibility() == View.VISIBLE ? nameEdit.getText()
                                .toString() : oldNickName);
                userInfo.setGender(gender);
                setResult(Activity.RESULT_OK);
                // RESULT_OK and the refresh request let the account screen reload, then this
                // screen closes.
                AccountActivity.requestRefreshOnResume();
                ActivityNavigator.getInstance().finishActivity(this);
            }
            // Cleared so that a later failure shows its error instead of this old success text.
            resultMessage = null;
        } else {
            showToast(errorMessage);
        }

    }

    public List<BasicNameValuePair> buildSaveParams() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The same millisecond value is sent as timestamp and appended to userId to form the
        // signed string; for example, time 1234 gives timestamp "1234" and key = sign(userId +
        // "1234").
        long time = System.currentTimeMillis();
        String timestamp = time + "";
        String userId = "";
        String str = userId + time;
        String key = SignUtil.sign(str.toString());

        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("timestamp", timestamp));
        // The real user id is read from the stored UserInfo, separate from the local string that
        // is signed.
        params.add(new BasicNameValuePair("userid", UserInfoManager.getUserInfo(this).getUserId()));
        String oldNickName = nameText.getText().toString();
        String nickName = nameEdit.getVisibility() == View.VISIBLE ? nameEdit.getText().toString()
                : oldNickName;
        params.add(new BasicNameValuePair("nickname", nickName));
        // Gender is derived again from the label and written back to the field: a label equal to
        // genderOptions[0] gives "1", any other gives "2".
        if (sexText.getText().equals(genderOptions[0])) {
            params.add(new BasicNameValuePair("gender", "1"));
            gender = "1";
        } else {
            params.add(new BasicNameValuePair("gender", "2"));
            gender = "2";
        }

        return params;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                ActivityNavigator.getInstance().finishActivity(this);
                break;
            case R.id.title_save:
                // Checks the trimmed label text; if it is empty, a toast is shown and no save is
                // queued.
                String name = nameText.getText().toString().trim();
                if (name.length() <= 0) {
                    showToast("");
                } else {
                    uiHandler.sendEmptyMessage(MSG_SAVE);
                }
                break;
            case R.id.name_modify:
                // Does what setNameEditing(true) does, and also focuses the field, puts the cursor
                // at the end and opens the keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                nameEdit.setText(nameText.getText().toString());
                nameText.setVisibility(View.GONE);
                nameModifyButton.setVisibility(View.GONE);
                nameEdit.setVisibility(View.VISIBLE);
                nameEdit.setFocusable(true);
                nameEdit.setFocusableInTouchMode(true);
                nameEdit.requestFocus();
                nameEdit.setSelection(nameText.getText().toString().length());
                imm.showSoftInput(nameEdit, 0);
                break;
            case R.id.sex_modify:
                // An open name edit is committed to the label before the dialog is shown.
                if (nameEdit.getVisibility() != View.GONE) {
                    setNameEditing(false);
                }
                showGenderDialog();
                break;
            case R.id.password:
                Intent intent = new Intent(this, PasswordModifyActivity.class);
                ActivityNavigator.getInstance().startActivity(intent, this);
                break;
            case R.id.view_dialog_ok:
                // The dialog's OK maps the male box to label genderOptions[0] and code "1";
                // anything else maps to genderOptions[1] and "2".
                if (maleCheckBox.isChecked()) {
                    sexText.setText(genderOptions[0]);
                    gender = "1";
                } else {
                    sexText.setText(genderOptions[1]);
                    gender = "2";
                }
                sexDialog.dismiss();
                break;
            case R.id.view_dialog_male:
                // The two checkboxes are kept mutually exclusive by hand.
                maleCheckBox.setChecked(true);
                femaleCheckBox.setChecked(false);
                break;
            case R.id.view_dialog_famale:
                maleCheckBox.setChecked(false);
                femaleCheckBox.setChecked(true);
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.getInstance().finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until onRequestStart has bound the views, touches get the default handling.
        if (nameEdit == null || nameModifyButton == null || nameText == null)
            return super.onTouchEvent(event);

        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Any touch that reaches the activity hides the keyboard first.
        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

        // When the name is not being edited, the touch is reported as unhandled.
        if (nameEdit.getVisibility() == View.GONE)
            return false;

        // Commits the edit the same way setNameEditing(false) does.
        nameText.setVisibility(View.VISIBLE);
        nameModifyButton.setVisibility(View.VISIBLE);
        nameEdit.setVisibility(View.GONE);
        nameText.setText(nameEdit.getText().toString());
        return super.onTouchEvent(event);
    }

}
