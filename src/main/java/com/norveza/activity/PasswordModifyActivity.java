/*
 * Lets a signed-in user change the password by entering the old and new one. onCreate gets a
 * PasswordController from ControllerFactory, registers this activity as its result listener, and
 * posts STATE_INIT so that uiHandler wires the views after the layout is set. Tapping OK validates
 * the fields and posts STATE_LOADING, whose handling shows a progress dialog, builds the signed
 * parameter list and runs the controller. The controller's onResult stores a message and posts
 * STATE_SUCCESS or STATE_FAILURE, so the outcome also reaches the screen through uiHandler. The
 * two eye icons switch each field between masked and plain text and keep the cursor where it was.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.MaxLengthFilter;
import com.norveza.application.PasswordProcess;
import com.norveza.common.utils.AccountValidator;
import com.norveza.common.utils.SignUtil;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.PasswordController;
import com.norveza.controllerpad.R;
import com.norveza.database.model.UserInfo;
import com.norveza.interfaces.ResultListener;
import com.norveza.model.manager.UserInfoManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as the result listener of its own controller. onRequestStart and onRequestEnd are also
 * called from uiHandler as the STATE_INIT and STATE_LOADING steps.
 */
public class PasswordModifyActivity extends ActivityBase implements View.OnClickListener, View.OnFocusChangeListener,
        ResultListener {

    private CommonTitle titleBar;
    private EditText oldPasswordEdit = null;
    private EditText newPasswordEdit = null;
    private ImageView oldVisibleIcon = null;
    private ImageView newVisibleIcon = null;
    private TextView okButton = null;
    /**
     * Holds 1 while the field was last switched to plain text, and 0 while it is masked.
     * onRequestStart sets both fields to 1, so the first tap on an eye icon masks its field.
     */
    private int oldVisible;
    private int newVisible;
    private PasswordController controller;
    private ProgressDialog progressDialog;
    /**
     * Holds the list that onRequestEnd last built and passed to the controller.
     */
    List<BasicNameValuePair> requestParams;
    /**
     * Written by onResult on status -1 and read by onChangeSucceeded, which clears it after use.
     */
    private String resultMessage;

    // 页面的状态
    private final int STATE_INIT = 0;
    /**
     * The states are consecutive message codes, 0 to 3, that uiHandler switches on.
     */
    private final int STATE_LOADING = STATE_INIT + 1;
    private final int STATE_SUCCESS = STATE_LOADING + 1;
    private final int STATE_FAILURE = STATE_SUCCESS + 1;

    // 错误提示消息
    String tipMessage;

    // 将光标设置在字符串的一定位置
    private void setCursor(EditText mEditText, int cursorPosition) {
        // 光标位置在原字符串的长度范围内
        if (0 <= cursorPosition && cursorPosition <= mEditText.getText().length())
            mEditText.setSelection(cursorPosition);
        else
            mEditText.setSelection(mEditText.getText().length());
    }

    /**
     * Runs from the STATE_INIT message, which is handled after onCreate has called setContentView,
     * so every findViewById here resolves against act_account_passwordmodify.
     */
    @Override
    public void onRequestStart() {
        // 初始化定义变量
        oldVisible = 1;
        newVisible = 1;
        // 标题
        titleBar = (CommonTitle) findViewById(R.id.title);
        // 为标题左侧部分添加单击事件，标题左侧区域包含箭头和文字
        titleBar.setLeftClickListener(this);
        // 原密码编辑框
        oldPasswordEdit = (EditText) findViewById(R.id.edit_old_password);
        // 新密码编辑框
        newPasswordEdit = (EditText) findViewById(R.id.edit_new_password);
        // 原密码明码控制按钮
        oldVisibleIcon = (ImageView) findViewById(R.id.img_old_visible);
        // 新密码明码控制按钮
        newVisibleIcon = (ImageView) findViewById(R.id.img_new_visible);
        // 确定按钮
        okButton = (TextView) findViewById(R.id.modify_ok);

        oldVisibleIcon.setOnClickListener(this);
        newVisibleIcon.setOnClickListener(this);
        okButton.setOnClickListener(this);
        oldPasswordEdit.setOnFocusChangeListener(this);
        // onFocusChange acts only on views whose id is edit_old_password, so focus events from
        // this icon match no branch there.
        newVisibleIcon.setOnFocusChangeListener(this);

        // 限制密码长度
        InputFilter[] filters = new InputFilter[1];
        // One filter array is shared by both fields. 16 is the same upper bound that the OK
        // handler checks for the new password.
        filters[0] = new MaxLengthFilter(16);
        oldPasswordEdit.setFilters(filters);
        newPasswordEdit.setFilters(filters);

    }

    /**
     * Status -1 takes the success path and uses obj as the server message. Status -102 and every
     * other status take the same failure path, which shows tipMessage. The outcome is only posted
     * here, so the toast and the navigation run on uiHandler's thread, not on the caller's.
     */
    @Override
    public void onResult(int status, Object obj) {
        switch (status) {

            case -102:
                tipMessage = "";
                uiHandler.sendEmptyMessage(STATE_FAILURE);
                break;
            case -1:
                resultMessage = (String) obj;
                uiHandler.sendEmptyMessage(STATE_SUCCESS);
                break;
            default:
                tipMessage = "";
                uiHandler.sendEmptyMessage(STATE_FAILURE);
                break;

        }
        // progressDialog is created only in onRequestEnd. The catch keeps a result that arrives
        // while it is still null from propagating out of the listener.
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from STATE_LOADING. The dialog is created once and reused on later submits. It is shown
     * before the request goes out, so the dismiss in onResult has a dialog to close.
     */
    @Override
    public void onRequestEnd() {
        if (progressDialog == null) {

            progressDialog = new ProgressDialog(this);

            progressDialog.setMessage("正在修改密码");
        }

        progressDialog.show();
        requestParams = buildRequestParams();
        // Action 0 with the parameter list built just above. The outcome comes back through
        // onResult, because onCreate registered this activity as the listener.
        controller.execute(0, requestParams);

    }

    /**
     * 从View中获取参数，为PasswordController的请求方法提供参数。
     */
    public List<BasicNameValuePair> buildRequestParams() {
        // 所有的参数集合
        List<BasicNameValuePair> requestParms = new ArrayList<BasicNameValuePair>();

        // Both fields are trimmed here and then passed through PasswordProcess.getLgPassword, so
        // the server receives the processed form and not the typed text.
        String oldPassword = oldPasswordEdit.getText().toString().trim();
        String newPassowrd = newPasswordEdit.getText().toString().trim();

        String oldPswUtf8 = PasswordProcess.getLgPassword(oldPassword);
        String newPswUtf8 = PasswordProcess.getLgPassword(newPassowrd);

        // The user id comes from the cached UserInfo and goes first in the list, ahead of the two
        // password pairs.
        UserInfo userInfo = UserInfoManager.getUserInfo(this);

        // 其他的参数都要连同用户ID作为参数
        BasicNameValuePair userId = new BasicNameValuePair("userid",
                userInfo.getUserId());
        requestParms.add(userId);

        // 将原密码放入集合
        BasicNameValuePair oldPwdPair = new BasicNameValuePair("",
                oldPswUtf8);
        requestParms.add(oldPwdPair);

        // 将新密码放入集合
        BasicNameValuePair newPwdPair = new BasicNameValuePair("",
                newPswUtf8);
        requestParms.add(newPwdPair);

        // The same millisecond value feeds both the signature and the "timestamp" pair. For
        // example, a clock of 12345 sends timestamp "12345", and key is SignUtil.sign over a
        // string that ends in 12345. This lets the receiver match the key against the time it was
        // made for.
        long timestamp = System.currentTimeMillis();
        String timestampUtf8 = (new StringBuilder(String.valueOf(timestamp))).toString();
        StringBuilder signbuilder = new StringBuilder(String.valueOf(""));
        signbuilder.append(timestamp);
        String decodekey = signbuilder.toString();
        decodekey = decodekey.toString();
        String key = SignUtil.sign(decodekey);
        requestParms.add(new BasicNameValuePair("key", key));
        requestParms.add(new BasicNameValuePair("timestamp", timestampUtf8));
        return requestParms;
    }

    /**
     * Runs from STATE_SUCCESS. A non-empty message is toasted. When the contains check on it
     * passes, the activity stores the new password, returns RESULT_OK and finishes. A missing or
     * empty message shows the err_empty_bookskeyword string instead.
     */
    public void onChangeSucceeded() {
        if (!TextUtils.isEmpty(resultMessage)) {
            Toast.makeText(this, resultMessage, Toast.LENGTH_LONG).show();

            if (resultMessage.contains("")) {

                // The cached UserInfo gets the trimmed plain new password, not the processed value
                // that was sent in the request.
                UserInfoManager.getUserInfo(this).setPassword(newPasswordEdit.getText().toString().trim());

                setResult(Activity.RESULT_OK);
                finish();
            }

            // Clearing the message means a later STATE_SUCCESS without a fresh onResult falls into
            // the empty-message branch.
            resultMessage = null;
        } else {
            tipMessage = getResources().getString(R.string.err_empty_bookskeyword);
            showToast(tipMessage);
        }
    }

    /**
     * 页面的状态切换
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        // Maps each state code to its step. Returning false lets the Handler go on to its own
        // handleMessage, which a plain Handler leaves empty.
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case STATE_INIT:
                    onRequestStart();
                    break;
                case STATE_LOADING:
                    onRequestEnd();
                    break;
                case STATE_SUCCESS:
                    onChangeSucceeded();
                    break;
                case STATE_FAILURE:
                    showToast(tipMessage);
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    @Override
    public void onClick(View v) {
        // 获取id
        int id = v.getId();
        switch (id) {

            case R.id.title_left:
                finish();
                break;
            // 修改旧密码的状态
            case R.id.img_old_visible:
                // Before the field switches to masked, the selection start is read so that
                // setCursor can put it back. When nothing is selected, getSelectionStart returns
                // -1, and setCursor then places the cursor at the end of the text.
                if (oldVisible == 1) {// 转换成*号
                    oldVisible = 0;
                    oldVisibleIcon.setImageResource(R.drawable.password_invisible);
                    int pos = oldPasswordEdit.getSelectionStart();
                    oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    setCursor(oldPasswordEdit, pos);
                } else {// 变成明码状态
                    // This branch is the reverse switch, back to plain text, with the same cursor
                    // save and restore.
                    oldVisible = 1;
                    oldVisibleIcon.setImageResource(R.drawable.password_visible);
                    int pos = oldPasswordEdit.getSelectionStart();
                    oldPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    setCursor(oldPasswordEdit, pos);
                }
                break;
            // 修改新密码的状态
            case R.id.img_new_visible:
                // Same toggle as the old-password branch, applied to the new-password field and
                // newVisible.
                if (newVisible == 1) {// 转换成*号
                    newVisible = 0;
                    newVisibleIcon.setImageResource(R.drawable.password_invisible);
                    int pos = newPasswordEdit.getSelectionStart();
                    newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    setCursor(newPasswordEdit, pos);
                } else {// 变成明码状态
                    newVisible = 1;
                    newVisibleIcon.setImageResource(R.drawable.password_visible);
                    int pos = newPasswordEdit.getSelectionStart();
                    newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    setCursor(newPasswordEdit, pos);
                }
                break;
            // 确定按钮

            case R.id.modify_ok:
                // 旧密码和新密码的非空验证
                String oldPassowrd = oldPasswordEdit.getText().toString().trim();
                String newPassowrd = newPasswordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(oldPassowrd) || TextUtils.isEmpty(newPassowrd)) {
                    showToast("");
                    return;
                }

                // 新密码不规范的验证

                if (!AccountValidator.isValidPassword(newPassowrd)) {
                    showToast("");
                    return;
                }
                // 密码小于6位的验证
                if (newPassowrd.length() < 6) {
                    showToast("");
                    return;
                }
                // 密码过长的验证
                if (newPassowrd.length() > 16) {
                    showToast("\u5bc6\u7801\u8fc7\u957f\uff0c\u8bf7\u8f93\u51656-16\u4f4d\u65b0\u5bc6\u7801");
                    return;
                }

                // 状态切换为STATE_LOADING，负责更改View内容，同时发送请求
                uiHandler.sendEmptyMessage(STATE_LOADING);

                break;

            default:
                break;
        }
    }

    /**
     * The controller is fetched, and this activity set as its listener, before super.onCreate, so
     * it exists before any state message is handled. STATE_INIT is handled only after onCreate
     * returns, by which time setContentView has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 获取PasswordController实例。
        controller = (PasswordController) ControllerFactory.getInstance().getController(
                412, this);

        controller.setResultListener(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_passwordmodify);

        // 切换状态为STATE_INIT，负责更新View的内容
        uiHandler.sendEmptyMessage(STATE_INIT);

    }

    /**
     * Gaining focus on the old-password field gives layout_old input_box_f and layout_new
     * input_box_n. Losing focus swaps the two backgrounds.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (v.getId() == R.id.edit_old_password) {
            if (hasFocus) {
                RelativeLayout oldLayout = (RelativeLayout) findViewById(R.id.layout_old);
                oldLayout.setBackgroundResource(R.drawable.input_box_f);
                RelativeLayout newLayout = (RelativeLayout) findViewById(R.id.layout_new);
                newLayout.setBackgroundResource(R.drawable.input_box_n);

            } else {
                RelativeLayout oldLayout = (RelativeLayout) findViewById(R.id.layout_old);
                oldLayout.setBackgroundResource(R.drawable.input_box_n);
                RelativeLayout newLayout = (RelativeLayout) findViewById(R.id.layout_new);
                newLayout.setBackgroundResource(R.drawable.input_box_f);
            }
        }

    }

    /**
     * Back closes the page through ActivityNavigator and consumes the key, so the default back
     * handling does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.getInstance().closeActivity(this);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Activity.onTouchEvent receives only touches that no child view handled. A tap on empty space
     * therefore hides the soft keyboard for both fields.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(oldPasswordEdit.getWindowToken(), 0); // 强制隐藏键盘
        imm.hideSoftInputFromWindow(newPasswordEdit.getWindowToken(), 0); // 强制隐藏键盘
        return super.onTouchEvent(event);
    }
}
