/*
 * Runs the first step of mobile registration. The user enters a phone number and SMS code in an
 * embedded LoginMobileView and accepts the protocol checkbox, then the code is checked on the
 * server. View setup and network-error handling both go through a UiHandler, so initViews runs as
 * a queued message after onCreate rather than inside it. On a 200 result the checked number and
 * code are passed as extras to MobileRegisterPwdActivity.
 */
package com.norveza.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norveza.account.api.AccountApi;
import com.norveza.account.api.AccountCallback;
import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.UiHandler;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.common.utils.ValidateUtils;
import com.norveza.controller.main.R;

import org.json.JSONObject;

public class MobileRegisterActivity extends ActionBarActivity implements View.OnClickListener, UiHandler.HandlerCallback {

    private TextView nextButton = null;

    private LoginMobileView loginView;

    private CheckBox mCheckBox = null;

    private UserProtocolView protocolView;

    /**
     * Built in the constructor, before onCreate, so onCreate can already queue MSG_INIT_VIEW;
     * handleMessage receives the messages.
     */
    private Handler handler;

    private final int MSG_INIT_VIEW = 0, MSG_NET_ERROR = 1;

    public MobileRegisterActivity() {
        handler = new UiHandler(this);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_INIT_VIEW:
                initViews();
                break;
            // Sent from the check request's onError, so the countdown reset, the dismissal and the
            // message happen through the handler rather than directly in the callback.
            case MSG_NET_ERROR:
                loginView.setCountDownTimmerView(LoginMobileView.STATE_RESET);
                loginView.hideLoadingDialog();
                showMsg(getString(R.string.net_error_text));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_phone_register);
        setTitle(getString(R.string.title_mobile_register));
        StatisticsAgent.record("MobileRegisterActivity", "c_m_r_s");
        handler.sendEmptyMessage(MSG_INIT_VIEW);
    }

    public void initViews() {
        mCheckBox = (CheckBox)findViewById(R.id.checkBox_mobile);
        nextButton = (TextView)findViewById(R.id.bind_next);
        loginView = (LoginMobileView)findViewById(R.id.mobile_login_view);
        protocolView = (UserProtocolView)findViewById(R.id.user_protocol_view);
        protocolView.setTitle(getString(R.string.mobileregiter_by_phone_proxy_text1));
        // 1001 is sent with the SMS request and, not being 1004 or 1005, lets an empty phone field
        // fall back to the stored mobile when a code is requested.
        loginView.setViewType(1001);
        mCheckBox.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bind_next) {
            submitRegister();
        } else if (id == R.id.checkBox_mobile) {
            // The next button is enabled only while the protocol box is checked; submitRegister
            // checks the box again as well.
            if (!mCheckBox.isChecked()) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
        }
    }

    /**
     * The number and code are captured before the request, so the values passed on later are the
     * ones the server checked. The loading dialog is shown after the call is issued.
     */
    private void submitRegister() {
        if (!mCheckBox.isChecked()) {
            return;
        }
        final String phoneNumber = loginView.getPhoneNumber();
        final String inputCode = loginView.getVcode();
        if (checkRegisterInput()) {
            AccountApi.checkMobileCode(phoneNumber, inputCode, new AccountCallback() {

                @Override
                public void onError(int errCode) {
                    handler.sendEmptyMessage(MSG_NET_ERROR);
                }

                @Override
                public void onResult(final int code, String msg,
                        JSONObject jsonDataJSONObject) {
                    loginView.hideLoadingDialog();
                    // The server message is shown only for non-200 results that have text; success
                    // moves on without a message.
                    if (!TextUtils.isEmpty(msg) && code != 200) {
                        showMsg(msg);
                    }
                    if (code == 200) {
                        CommonUtils.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Intent intent = new Intent(MobileRegisterActivity.this, MobileRegisterPwdActivity.class);
                                // These extra keys must match what MobileRegisterPwdActivity
                                // reads. Both values are the ones captured before the request, not
                                // read from the view again here.
                                intent.putExtra("identifycode", inputCode);
                                intent.putExtra("phoneNumber", phoneNumber);
                                ActivityNavigator.startActivity(MobileRegisterActivity.this, intent);
                            }
                        });
                    }
                }
            });
            loginView.showLoadingDialog(true, false, "正在验证");
        }
    }

    /**
     * Runs the same checks as LoginMobileView.isInputValid, but hides the tip after each passing
     * step.
     */
    private boolean checkRegisterInput() {
        String phoneNumber = loginView.getPhoneNumber();
        String inputCode = loginView.getVcode();
        if (TextUtils.isEmpty(phoneNumber)) {
            loginView.showEnterMobileTip();
            return false;
        }
        if (!ValidateUtils.isValidMobile(phoneNumber)) {
            loginView.showInvalidMobileTip();
            return false;
        }
        loginView.hideTip();
        if (TextUtils.isEmpty(inputCode)) {
            loginView.showEnterVcodeTip();
            return false;
        }
        loginView.hideTip();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // NetworkUtils.onExit runs after the default back handling.
        NetworkUtils.onExit(MobileRegisterActivity.this, false);
    }
}
