/*
 * Lets the user bind an email address to the stored account, plus a password when that account has
 * none. onCreate gets the bind controller from ControllerFactory, registers this activity as its
 * listener and wires the views. Tapping next runs submit, which validates the fields, keeps the
 * entered values in fields and calls controller.bind. The controller answers through onResult,
 * which posts a task to the application handler. saveBindInfo copies the kept email and password,
 * plus the returned session, into the saved UserInfo. onDestroy releases the controller and
 * onPause dismisses any loading dialog.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.EmailAutoCompleteTextView;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.activity.viewport.MaxLengthFilter;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.utils.FormValidator;
import com.norveza.controller.AccountBindController;
import com.norveza.controller.ControllerFactory;
import com.norveza.controllerpad.R;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.model.net.bean.bind.PasswordResponse;
import com.norveza.database.dao.impl.AccountDao;
import com.norveza.database.model.UserInfo;
import com.norveza.statistics.PageStatistics;
import com.norveza.interfaces.ResultListener;

/**
 * 邮箱绑定页面
 */
public class AccountMailBindActivity extends ActivityBase implements View.OnClickListener, View.OnFocusChangeListener, ResultListener {
    /** 邮箱控件 */
    private EmailAutoCompleteTextView emailEdit;
    /** 密码输入框 */
    private EditText passwordEdit;
    /** 下一步 */
    private TextView nextButton;
    /**
     * Tap target that switches the password field between masked and plain text; its drawable
     * follows passwordVisible.
     */
    private ImageView lockImage;
    private AccountBindController controller;
    /**
     * Starts false to match the masked field; togglePasswordVisible flips it and derives both the
     * icon and the transformation from it.
     */
    private boolean passwordVisible = false;
    /**
     * Row holding the password field; removed from layout when the stored account already has a
     * password, and its selected state follows the password field's focus.
     */
    private View passwordLayout;
    /**
     * Hint views handed to FormValidator together with the password and email text.
     */
    private TextView passwordPoint;
    private TextView mailPoint;
    /**
     * Created on the first showLoading call, so it is null until then; onPause checks for that.
     */
    LoadingDialog loadingView;
    /** 标题栏 */
    private CommonTitle titleBar;
    /**
     * Values of the last submit that reached bind, read by saveBindInfo; password stays null when
     * no password field is shown.
     */
    private String email;
    private String password;

    /**
     * Opens this page through ActivityNavigator with no extras.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AccountMailBindActivity.class);
        ActivityNavigator.getInstance().startActivity(intent, activity);
    }

    /**
     * Reloads the stored user and overwrites only non-empty values; with email set and password
     * null, only the email and, if present, the response session change. Nothing is saved when no
     * user info loads.
     */
    void saveBindInfo(PasswordResponse data) {
        UserInfo info = UserInfoManager.loadUserInfo(getApplicationContext(), true);
        if (info != null) {
            // 需要保存一些信息
            if (!TextUtils.isEmpty(email)) {
                info.setEmail(email);
            }
            if (!TextUtils.isEmpty(password)) {
                info.setPassword(password);
            }
            if (!TextUtils.isEmpty(data.session)) {
                info.setSession(data.session);
            }
            AccountDao.getInstance().saveUserInfo(info);
        }
    }

    /**
     * Wraps data in a PostEventTask and posts it to the application-wide handler, so it runs later
     * on that handler's thread instead of inside the controller callback.
     */
    private void postEvent(final Object data) {
        PostEventTask task = new PostEventTask(this, data);
        NorvezaApplication.getHandler().post(task);
    }

    /**
     * Does nothing once the activity is finishing. With showMessage true the progress indicator is
     * hidden and only the message is shown; otherwise the progress is shown and canHide is passed
     * on.
     */
    private void showLoading(boolean showMessage, boolean canHide, String message) {
        if (!isFinishing()) {
            if (loadingView == null) {
                loadingView = new LoadingDialog(this);
            }
            if (showMessage) {
                loadingView.setProgressVisible(false);
                loadingView.showMessage(message);
            } else {
                loadingView.setProgressVisible(true);
                loadingView.showLoading(canHide, message);
            }
        }
    }

    private void initViews() {
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(this);
        emailEdit = (EmailAutoCompleteTextView) findViewById(R.id.edit_email);
        lockImage = (ImageView) findViewById(R.id.img_lock_see);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        nextButton = (TextView) findViewById(R.id.bind_next);
        passwordLayout = findViewById(R.id.layout_bindmail_password);
        passwordPoint = (TextView) findViewById(R.id.pwd_point);
        mailPoint = (TextView) findViewById(R.id.mail_point);
        // When the stored user has no password, the password row and its hint are shown; otherwise
        // both are set to GONE.
        if (isPasswordNeeded()) {
            passwordLayout.setVisibility(View.VISIBLE);
            passwordPoint.setVisibility(View.VISIBLE);
        } else {
            passwordLayout.setVisibility(View.GONE);
            passwordPoint.setVisibility(View.GONE);
        }
        nextButton.setOnClickListener(this);
        lockImage.setOnClickListener(this);
        emailEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnFocusChangeListener(this);
        // The email field starts selected and the password row unselected; onFocusChange keeps
        // both in step with focus afterwards.
        emailEdit.setSelected(true);
        passwordLayout.setSelected(false);
        // Installs a MaxLengthFilter built with 16 on the password field.
        InputFilter[] filters = { new MaxLengthFilter(16) };
        passwordEdit.setFilters(filters);
    }

    /**
     * The email is checked first; the password is read and checked only when its field is shown,
     * so legal stays true without one. Loading, storing and bind happen only when both checks
     * pass.
     */
    private void submit() {
        String email = emailEdit.getText().toString();
        if (FormValidator.checkEmail(email, mailPoint)) {
            String password = null;
            boolean legal = true;
            if (isPasswordNeeded()) {
                password = passwordEdit.getText().toString();
                legal = FormValidator.checkPassword(password, passwordPoint);
            }
            if (legal) {
                // 绑定帐号
                showLoading(true, false, "");
                // Values are kept in fields before bind so saveBindInfo can read them once the
                // response arrives.
                this.email = email;
                this.password = password;
                // The email bind passes 2 and two nulls; the mobile page calls the same bind with
                // 1 and the verify code.
                controller.bind(email, password,
                        2, null, null);
                PageStatistics.onEvent("");
            }
        }
    }

    /**
     * HideReturnsTransformationMethod shows plain text and PasswordTransformationMethod masks it.
     * After the switch the cursor is moved to the end of any existing text.
     */
    private void togglePasswordVisible() {
        passwordVisible = !passwordVisible;
        int resourceId = passwordVisible ? R.drawable.password_visible : R.drawable.password_invisible;
        lockImage.setImageResource(resourceId);
        if (passwordVisible) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        String text = passwordEdit.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            passwordEdit.setSelection(text.length());
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes an existing AccountBindActivity in the task come forward and
     * finishes the activities above it, this one included.
     */
    final void gotoAccountBind() {
        Intent intent = new Intent(this, AccountBindActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityNavigator.getInstance().startActivity(intent, this);
    }

    /**
     * True when the stored user has no password, in which case one must be entered here.
     */
    private boolean isPasswordNeeded() {
        return !UserInfoManager.hasPassword(UserInfoManager.loadUserInfo(getApplicationContext(), true));
    }

    /**
     * Posts a PostTimeoutTask to the application handler; onResult uses it for every code other
     * than -1.
     */
    final void postTimeoutEvent() {
        PostTimeoutTask task = new PostTimeoutTask(this);
        NorvezaApplication.getHandler().post(task);
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onResult(int code, Object data) {
        // Responses that arrive after the page starts finishing are dropped.
        if (isFinishing()) {
            return;
        }
        switch (code) {
        // -1 is handled as success; any other code posts the timeout task and shows a timeout
        // toast.
        case -1:
            postEvent(data);
            break;
        default:
            postTimeoutEvent();
            showToast( "网络连接超时");
            break;
        }
    }

    @Override
    public void onRequestEnd() {
    }

    @Override
    public void onClick(View v) {
        // The back arrow finishes the page; the view is then still compared with the lock icon and
        // the next button.
        if (v.getId() == R.id.title_left) {
            ActivityNavigator.getInstance().finishActivity(this);
        }
        if (v == lockImage) {
            togglePasswordVisible();
        } else if (v == nextButton) {
            submit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller is fetched and this activity is set as its listener before initViews, so
        // submit can call bind.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_mailbind);
        // 取控制器
        controller = (AccountBindController) ControllerFactory.getInstance().getController(
                70, this);
        controller.setListener(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The controller is released after the base class has removed this activity and its
        // handler.
        super.onDestroy();
        // 清空控制器
        controller.release();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Password focus selects the whole password row, while email focus selects the email field
        // itself.
        if (v.getId() == R.id.edit_password) {
            passwordLayout.setSelected(hasFocus);
        } else if (v.getId() == R.id.edit_email) {
            emailEdit.setSelected(hasFocus);
        }
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean status = false;
        // Back finishes the page through ActivityNavigator and consumes the key; other keys go to
        // ActivityBase.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.getInstance().finishActivity(this);
            status = true;
        } else {
            status = super.onKeyDown(keyCode, event);
        }

        return status;
    }

    @Override
    protected void onPause() {
        // Dismisses any loading dialog so it is not left showing while the page is paused.
        super.onPause();

        if (loadingView != null) {
            loadingView.dismissLoading();
        }
    }
}
