/*
 * Completes mobile registration. It takes the phone number and SMS code that
 * MobileRegisterActivity put in its intent, lets the user enter a password with a show/hide
 * toggle, validates it, and sends all three to AccountApi.registerByMobile. On success it copies
 * the returned user fields into the current user, saves and updates that user, and returns to the
 * login screen. Failures dismiss the loading dialog and show the server message or the
 * network-error text.
 */
package com.norveza.account.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.account.api.AccountApi;
import com.norveza.account.api.AccountCallback;
import com.norveza.account.manager.AccountManager;
import com.norveza.activity.ActionBarActivity;
import com.norveza.activity.LoginActivity;
import com.norveza.activity.viewport.LengthInputFilter;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.EventStatistics;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.common.utils.JsonUtils;
import com.norveza.common.utils.ValidateUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.skin.utils.SkinUtils;

import org.json.JSONObject;

/**
 * 手机注册设置密码，与服务器交互，注册成功后跳转登录页面
 */
public class MobileRegisterPwdActivity extends ActionBarActivity implements
        View.OnClickListener {
    private static final String TAG = CommonUtils
            .makeTag("MobileRegisterPwdActivity");

    private EditText passwordEdit;

    private ImageView visibleToggle = null;

    private TextView completeButton;

    /**
     * phoneNumber and identifyCode are read from the intent in initViews. password is refreshed on
     * each submit before checkPasswordValid reads it.
     */
    private String password, phoneNumber, identifyCode;

    /**
     * Records which transformation the field uses, so each toggle knows which way to switch; it
     * starts false to match the masked setup in initViews.
     */
    private boolean passwordVisible = false;

    private TextView tipText;

    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_phone_register_password);
        getBdActionBar().setTitle(
                getString(R.string.title_mobile_register_pwd));
        // 统计　设置密码
        EventStatistics.onEvent(MobileRegisterPwdActivity.this,
                "110");
        StatisticsAgent.record("MobileRegisterPwdActivity",
                "m_r_p_s");
        initViews();
    }

    public void initViews() {
        Intent intent = getIntent();
        // These keys must match the ones MobileRegisterActivity puts; a missing extra leaves the
        // field null.
        identifyCode = intent.getStringExtra("identifycode");
        phoneNumber = intent.getStringExtra("phoneNumber");
        visibleToggle = (ImageView)findViewById(R.id.img_psw_visible);
        passwordEdit = (EditText)findViewById(R.id.edit_password);
        completeButton = (TextView)findViewById(R.id.complete_ok);
        tipText = (TextView)findViewById(R.id.text_point);
        visibleToggle.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        SkinUtils.setTintedImage(visibleToggle.getContext(), visibleToggle,
                R.drawable.password_invisible, R.color.c4);
        // The masked input type and the password transformation are set together so the field
        // starts hidden, in line with passwordVisible being false.
        passwordEdit.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordVisible = false;
        passwordEdit
                .setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
        // Built with 16, the same upper bound checkPasswordValid enforces.
        InputFilter[] filters = {
            new LengthInputFilter(16)
        };
        passwordEdit.setFilters(filters);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.img_psw_visible) {
            togglePasswordVisible();
        } else if (id == R.id.complete_ok) {
            EventStatistics.onEvent(MobileRegisterPwdActivity.this,
                    "111");
            submitRegister();
        }

    }

    /**
     * 单击切换密码是否可见
     */
    private void togglePasswordVisible() {
        // Each branch flips the flag, swaps the icon and the transformation, then moves the cursor
        // to the end, because changing the transformation can reset the selection. An empty field
        // skips the cursor move.
        if (passwordVisible) {
            // when click password visible image,change image and set
            // password Transformation
            passwordVisible = false;
            SkinUtils.setTintedImage(visibleToggle.getContext(), visibleToggle,
                    R.drawable.password_invisible, R.color.c4);
            passwordEdit
                    .setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
            if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
                passwordEdit.setSelection(passwordEdit.getText().toString()
                        .length());
            }
        } else {
            passwordVisible = true;
            SkinUtils.setTintedImage(visibleToggle.getContext(), visibleToggle,
                    R.drawable.password_visible, R.color.c4);
            passwordEdit
                    .setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
            if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
                passwordEdit.setSelection(passwordEdit.getText().toString()
                        .length());
            }
        }
    }

    private void submitRegister() {
        // Stored in the field because checkPasswordValid reads it from there; the request below
        // reads the same text again into a local.
        password = passwordEdit.getText().toString();
        // 检查手机注册密码
        if (checkPasswordValid()) {
            showLoading(true, true, "正在注册");
            String password = passwordEdit.getText().toString();
            // 手机注册发送数据到后台
            AccountApi.registerByMobile(phoneNumber, password, identifyCode, new AccountCallback() {

                @Override
                public void onError(int errCode) {
                    showRegisterError();
                }

                @Override
                public void onResult(int code, final String msg, JSONObject data) {
                    // On 200 the response must contain a userInfo object; without one the result
                    // is handled like a network failure.
                    if (code == 200) {
                        JSONObject userInfo = data.optJSONObject("userInfo");
                        if (null == userInfo) {
                            showRegisterError();
                            return;
                        }
                        String userId = JsonUtils.optString(userInfo, "userid");
                        String nickName = JsonUtils.optString(userInfo, "nickname");
                        String photoUrl = JsonUtils.optString(userInfo, "photo_url");
                        String gender = JsonUtils.optString(userInfo, "gender");
                        // The mobile is always overwritten, but the other fields only when the
                        // response has a non-empty value, so blank values keep the current user's
                        // data. The user is saved before updateUser runs.
                        UserInfo info = AccountManager.getInstance().getCurrentUser();
                        info.setMobile(phoneNumber);
                        if (!TextUtils.isEmpty(userId)) {
                            info.setUserId(userId);
                        }
                        if (!TextUtils.isEmpty(nickName)) {
                            info.setNickName(nickName);
                        }
                        if (!TextUtils.isEmpty(gender)) {
                            info.setGender(gender);
                        }
                        if (!TextUtils.isEmpty(photoUrl)) {
                            info.setHead(photoUrl);
                        }
                        AccountManager.getInstance().saveUser(info);
                        AccountManager.getInstance().updateUser(MobileRegisterPwdActivity.this, info, false);
                        // The message, the dismissal and the return to login go through
                        // runOnUiThread because this callback may not run on the UI thread.
                        CommonUtils.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showMsg(msg);
                                hideLoadingDialog();
                                LoginActivity.backToLogin(MobileRegisterPwdActivity.this);
                                StatisticsAgent.record("MobileRegisterPwdActivity", "p_r_c");
                            }
                        });
                    } else {
                        // Non-200 results show the server message and close the dialog while
                        // staying on this page.
                        showMsg(msg);
                        hideLoadingDialog();
                    }
                }
            });
        }
    }

    private void showRegisterError() {
        hideLoadingDialog();
        showMsg(getString(R.string.net_error_text));
    }

    /**
     * 检查手机注册密码
     */
    private boolean checkPasswordValid() {
        // Checks in order and stops at the first failure: empty, rejected by
        // ValidateUtils.isValidPassword (shown as a message instead of in the tip), longer than
        // 16, then shorter than 6. A password that passes every check resets the tip to the prompt
        // text and normal color. Example: a five-character password that passes isValidPassword
        // still fails the under-6 check.
        if (TextUtils.isEmpty(password)) {
            tipText.setText("请设置登录密码");
            tipText.setTextColor(Color.parseColor("#ff361b"));
        } else if (!ValidateUtils.isValidPassword(password)) {
            showMsg(getString(R.string.password_prompt));
        } else if (password.length() > 16) {
            tipText.setText(getString(R.string.password_prompt));
            tipText.setTextColor(Color.parseColor("#ff361b"));
        } else if (password.length() < 6) {
            tipText.setText(getString(R.string.password_prompt));
            tipText.setTextColor(Color.parseColor("#ff361b"));
        } else {
            tipText.setText(getString(R.string.password_prompt));
            tipText.setTextColor(Color.parseColor("#494949"));
            return true;
        }
        return false;
    }

    /**
     * Uses the same lazy, finishing-aware dialog logic as LoginMobileView.showLoadingDialog, bound
     * to this activity.
     */
    private void showLoading(boolean showProgressBar,
            boolean stillShowContent, String text) {
        if (!isFinishing()) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(MobileRegisterPwdActivity.this);
                mLoadingDialog.setDismissible(false);
            }
            if (showProgressBar) {
                mLoadingDialog.showLoading(text);
            } else {
                mLoadingDialog.setDismissible(true);
                mLoadingDialog.showResult(stillShowContent, text);
            }
        }
    }

    /**
     * Posted to the application handler so the request callbacks can call it; if no dialog was
     * created, nothing happens.
     */
    private void hideLoadingDialog() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                if (null != mLoadingDialog) {
                    mLoadingDialog.dismiss();
                }
            }
        };
        NorvezaApplication.getApplicationHandler().post(runnable);
    }
}
