/*
 * Collects the new password for a phone-number registration and sends it, with the verification
 * code and phone number, through an account register controller. onCreate creates the controller,
 * makes this activity its result listener and queues STATE_INIT on the handler, while
 * onRequestStart reads the intent extras and binds the views. The OK button reads the password,
 * checks that it is 6 to 16 characters, shows a loading dialog and submits the parameters built by
 * buildRequestParams. onResult keeps a LoginResult only for item id -1 and signals the handler.
 * onRequestEnd then either saves the user and calls LoginActivity.startMyAccount on code "200", or
 * shows a result dialog.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.utils.SignUtil;
import com.norveza.controller.AccountRegisterController;
import com.norveza.controller.ControllerFactory;
import com.norveza.controllerpad.R;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.data.parse.xml.login.LoginResult;
import com.norveza.database.dao.impl.AccountDao;
import com.norveza.database.model.UserInfo;
import com.norveza.interfaces.ResultListener;
import com.norveza.statistics.PageStatistics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 手机注册设置密码页面
 */
public class MobileRegisterPwdActivity extends ActivityBase implements View.OnClickListener, ResultListener {

    /**
     * Read from the "phoneNumber" intent extra in onRequestStart, sent as "account" and written as
     * the mobile number in saveUserInfo.
     */
    private String phoneNumber;
    /**
     * Read from the "identifycode" intent extra and sent as "vcode".
     */
    private String identifyCode;
    /**
     * Set from the edit text in submit before validation, so validatePassword and saveUserInfo see
     * the same value.
     */
    private String password;
    List<BasicNameValuePair> requestParams;
    private EditText passwordEdit;
    /**
     * Mirrors the transformation currently set on passwordEdit; togglePasswordVisibility flips it
     * and the icon together.
     */
    private boolean passwordVisible = false;
    private ImageView visibleToggle = null;
    private TextView okButton = null;
    private TextView hintText;
    
    AccountRegisterController registerController;
    LoadingDialog loadingDialog;
    /**
     * Message codes for the handler: onCreate sends STATE_INIT, and onResult sends STATE_FAIL or
     * STATE_NETWORK.
     */
    private final int STATE_INIT = 0;
    private final int STATE_SUCCESS = 1;
    private final int STATE_FAIL = 2;
    private final int STATE_NETWORK = 3;
    /**
     * Set only when onResult gets item id -1; onRequestEnd does nothing while it is null.
     */
    LoginResult loginResult = null;
    private CommonTitle titleBar;

    private Handler handler = new RegisterPwdHandler(this);

    /**
     * Merges the result into the stored user record rather than replacing it: each value is copied
     * only when non-empty, so a blank nickname in the result keeps the stored one. If
     * UserInfoManager has no user, nothing is saved.
     */
    private void saveUserInfo(LoginResult result) {

        UserInfo userInfo = UserInfoManager.getUserInfo(getApplicationContext());
        if (null != userInfo) {
            if (!TextUtils.isEmpty(phoneNumber)) {
                userInfo.setMobile(phoneNumber);
            }
            if (!TextUtils.isEmpty(password)) {
                userInfo.setPassword(password);
            }
            if (!TextUtils.isEmpty(result.userId)) {
                userInfo.setUserId(result.userId);
            }
            if (!TextUtils.isEmpty(result.nickName)) {
                userInfo.setNickName(result.nickName);
            }
            if (!TextUtils.isEmpty(result.session)) {
                userInfo.setSession(result.session);
            }
            if (!TextUtils.isEmpty(result.gender)) {
                userInfo.setGender(result.gender);
            }

            // Persists the merged record through the account DAO.
            AccountDao.getInstance().saveUserInfo(userInfo);
        }

    }

    /**
     * The dialog is created once, with auto-dismiss off. A true hasMessage shows the loading
     * state. A false one turns auto-dismiss on and shows a result, and that setting then stays on
     * for later calls on the same dialog. Nothing is shown once the activity is finishing.
     */
    private void showLoading(boolean hasMessage, boolean cancelable, String strMessage) {
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setAutoDismiss(false);
            }

            if (hasMessage) {
                loadingDialog.showLoading(strMessage);
            } else {
                loadingDialog.setAutoDismiss(true);
                loadingDialog.showResult(cancelable, strMessage);
            }
        }
    }

    /**
     * Replaces the in-memory user with a new UserInfo holding only id, nickname, gender and
     * session from loginResult. Unlike saveUserInfo, mobile and password are not set and empty
     * values are copied as they are.
     */
    private void saveUserFromResult() {
        UserInfo user = new UserInfo();
        user.setUserId(loginResult.userId);
        user.setNickName(loginResult.nickName);
        user.setGender(loginResult.gender);
        user.setSession(loginResult.session);
        UserInfoManager.setUserInfo(this, user);
    }

    /**
     * Each branch changes the flag, the icon and the transformation together, then puts the caret
     * after the last character so typing continues at the end.
     */
    private void togglePasswordVisibility() {
        if (passwordVisible) {
            passwordVisible = false;
            visibleToggle.setImageResource(R.drawable.password_invisible);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        } else {
            passwordVisible = true;
            visibleToggle.setImageResource(R.drawable.password_visible);
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        }
    }

    /**
     * Nothing is sent when validation fails; the hint text is all the user sees.
     */
    private void submit() {
        password = passwordEdit.getText().toString();
        boolean validAll = validatePassword();
        if (validAll) {
            // Shows the loading dialog before the request, so it is up while the controller works.
            showLoading(true, true, "");
            requestParams = buildRequestParams();
            LogUtil.debug("", "=========" + requestParams.size());
            // Request id 0 with the parameters built just above; the reply comes back through
            // onResult and onRequestEnd.
            registerController.request(0, requestParams);
        }
    }

    /*
     * 观察是否正确
     */
    private boolean validatePassword() {
        // Only the last branch sets this to true, so a password is accepted when its length is 6
        // to 16 inclusive. For example, 5 characters fails, 16 passes and 17 gets the "too long"
        // hint.
        boolean validAll = false;
        if (TextUtils.isEmpty(password)) {
            (hintText).setText("");
            (hintText).setTextColor(Color.parseColor(""));

        } else if (password.length() > 16) {
            (hintText).setText("密码过长，请输入6-16位新密码");
            (hintText).setTextColor(Color.parseColor(""));

        } else if (password.length() < 6) {
            (hintText).setText("");
            (hintText).setTextColor(Color.parseColor(""));

        } else {
            (hintText).setText("可输入6-16位字符");
            (hintText).setTextColor(Color.parseColor(""));
            // Lengths 6 to 16 reach this branch.
            validAll = true;
        }

        return validAll;
    }

    /**
     * Posts a LoginSuccessTask to the application's shared handler, so it runs later rather than
     * within this call.
     */
    final void postLoginSuccess() {
        LoginSuccessTask task = new LoginSuccessTask(this);
        NorvezaApplication.getHandler().post(task);
    }

    @Override
    public void onRequestStart() {
        // Intent extras are read here, not in onCreate, so these fields are set before any submit
        // can use them.
        Intent intent = getIntent();
        identifyCode = intent.getStringExtra("identifycode");
        phoneNumber = intent.getStringExtra("phoneNumber");
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(MobileRegisterPwdActivity.this);
        visibleToggle = (ImageView) findViewById(R.id.img_psw_visible);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        okButton = (TextView) findViewById(R.id.complete_ok);
        hintText = (TextView) findViewById(R.id.text_point);
        
        visibleToggle.setOnClickListener(MobileRegisterPwdActivity.this);
        okButton.setOnClickListener(MobileRegisterPwdActivity.this);
        // 默认隐藏密码
        visibleToggle.setImageResource(R.drawable.password_invisible);
        // Text plus password variation keeps the input masked at first, matching the invisible
        // icon and passwordVisible being false.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordVisible = false;
    }

    @Override
    public void onResult(int itemId, Object result) {
        // Only -1 stores a result. -102 and every other id send STATE_NETWORK and leave
        // loginResult as it was.
        switch (itemId) {
            case -102:
                handler.sendEmptyMessage(STATE_NETWORK);
                break;
            case -1:
                loginResult = (LoginResult) result;
                handler.sendEmptyMessage(STATE_FAIL);
                break;
            default:
                handler.sendEmptyMessage(STATE_NETWORK);
                break;
        }
    }

    @Override
    public void onRequestEnd() {
        // On code "200" the steps run in this order: merge into the stored record, post the
        // success task, replace the in-memory user, then call LoginActivity.startMyAccount.
        if (loginResult != null) {
            String message = loginResult.message;
            if (loginResult.code.equals("200")) {
                saveUserInfo(loginResult);
                postLoginSuccess();
                saveUserFromResult();
                LoginActivity.startMyAccount(this);
            } else {
                // For any other code, shows a non-cancelable result dialog with auto-dismiss on.
                showLoading(false, false, "");
            }
            // The server message is toasted for success and failure alike, whenever it is present.
            if (!TextUtils.isEmpty(message)) {
                showToast(message);
            }
        }
    }

    /**
     * 手机快速注册以及根据手机号注册时请求标准
     * 
     */
    public List<BasicNameValuePair> buildRequestParams() {
        // The "key" signs the same millisecond timestamp that is sent as "timestamp", so the two
        // values match. The password is read again from the edit text rather than from the
        // password field, and it is added only when non-empty. "type" is fixed at "1".
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        String password = passwordEdit.getText().toString();
        long currentTime = System.currentTimeMillis();

        String timeStampString = currentTime + "";
        String key = SignUtil.sign(("" + currentTime).toString());

        // ----------关联参数-------------
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("timestamp", timeStampString));

        params.add(new BasicNameValuePair("type", "1"));
        params.add(new BasicNameValuePair("vcode", identifyCode));
        LogUtil.debug("", "================");
        params.add(new BasicNameValuePair("account", phoneNumber));
        if (!TextUtils.isEmpty(password)) {
            params.add(new BasicNameValuePair("password", password));
        }
        return params;
    }

    @Override
    public void onClick(View view) {
        // OK logs a page event before submitting; the eye icon only toggles masking.
        switch (view.getId()) {
            case R.id.title_left:
                finish();
                break;

            case R.id.complete_ok:
                PageStatistics.onEvent(this, "");
                submit();
                break;

            case R.id.img_psw_visible:
                togglePasswordVisibility();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller is created and this activity set as its listener before super.onCreate
        // and before STATE_INIT is queued.
        registerController = (AccountRegisterController) ControllerFactory.getInstance().createController(
                413, this);
        registerController.setResultListener(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_phone_register_password);
        // 页面统计
        PageStatistics.onEvent(this, "");
        // Queues the initial state; sendEmptyMessage only enqueues it, so the handler processes it
        // after this call.
        handler.sendEmptyMessage(STATE_INIT);
    }

    /**
     * 系统返回键
     * 
     * @param keyCode
     *            键值
     * @param event
     *            事件
     * @return 是否 表示事件是否已经被 消费
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean res = false;

        // Back is consumed and the activity is closed through ActivityNavigator. Other keys go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.getInstance().finishActivity(this);
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;

    }
}
