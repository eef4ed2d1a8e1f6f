/*
 * Provides a reusable phone-number and SMS-code entry panel. It inflates its own layout, formats
 * the phone field as 3-4-4 digit groups while typing, checks input and shows tips under the
 * fields, and requests an SMS code when the countdown view is tapped. The host sets viewType
 * first, because it is sent with the SMS request and changes the empty-field rule. It then reads
 * getPhoneNumber and getVcode and may call isInputValid. The context is cast to Activity for the
 * loading dialog and to BaseActivity for messages, so the view must live in such an activity.
 */
package com.norveza.account.activity;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.account.api.AccountApi;
import com.norveza.account.api.AccountCallback;
import com.norveza.account.manager.AccountManager;
import com.norveza.activity.viewport.CountDownTimmerViewRegister;
import com.norveza.activity.viewport.PhoneEditTextView;
import com.norveza.android.app.BaseActivity;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.utils.ValidateUtils;
import com.norveza.controller.main.R;
import com.norveza.skin.utils.SkinUtils;

import org.json.JSONObject;

public class LoginMobileView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Three consecutive codes, 1, 2 and 3, that setCountDownTimmerView accepts to move the
     * countdown view between loading, counting and ready-to-request.
     */
    public static final int STATE_LOADING = 1; // 正在获取验证码

    public static final int STATE_START = STATE_LOADING + 1; // 倒计时开始

    public static final int STATE_RESET = STATE_LOADING + 2; // 恢复获取验证码

    private static final char SEPARATOR_CHAR = ' ';

    /**
     * Indexes of the two separator spaces in a formatted number. For example "138 1234 5678" has
     * spaces at 3 and 8 and is 13 characters long, the most the watcher keeps.
     */
    private static final int GROUP1_END = 3, GROUP2_END = 8;

    private Context mContext;

    private RelativeLayout mobileLayout;

    private PhoneEditTextView validationEdit = null; // 验证码

    private PhoneEditTextView mobileEdit = null; // 手机号

    CountDownTimmerViewRegister countDownView = null;// 验证码倒计时

    private TextView tipTextView = null;

    private int viewType;

    private LoadingDialog mLoadingDialog;

    private ContainerListener containerListener;

    /**
     * Set while the watcher edits the text itself, so the text-change callbacks caused by those
     * edits return at once instead of formatting again.
     */
    private volatile boolean formatting = false;

    public interface ContainerListener {

        public boolean validateInput();

        public void showLoading(boolean canLoadingCancel, boolean touchCancel,
                String msg);

        public void hideLoadingDialog();

        public void showMsg(String msg);
    }

    /**
     * Every constructor ends in init, so the child view fields and listeners are ready once
     * construction returns.
     */
    public LoginMobileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LoginMobileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoginMobileView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Loading shows a placeholder label and blocks clicks; start begins the countdown and enables
     * the view; reset restores the request label and clicks. Any other code does nothing.
     */
    public void setCountDownTimmerView(int state) {

        switch (state) {
            case STATE_LOADING:
                countDownView.setText("获取中");
                countDownView.setClickable(false);
                break;
            case STATE_START:
                countDownView.startCountDown();
                countDownView.setEnabled(true);
                break;
            case STATE_RESET:
                countDownView.setText("获取验证码");
                countDownView.setClickable(true);
                break;
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_validation) {
            getValidationCode();
        }
    }

    /**
     * Decides which number an SMS code would go to and whether it is acceptable, showing the
     * matching tip. An empty field is rejected outright when viewType is 1004 or 1005. For other
     * types it falls back to the signed-in user's stored mobile, and fails only if that is empty
     * too. Example: viewType 1001, empty field and a stored mobile means the stored number is the
     * one validated.
     */
    private boolean isMobileInputValid() {
        String editMobile = mobileEdit.getString();
        String userMobile = AccountManager.getInstance().getCurrentUser().getMobile();
        if (TextUtils.isEmpty(editMobile)) {
            if ((1005 == viewType || 1004 == viewType)) {
                showEnterMobileTip();
                return false;
            }
            if (TextUtils.isEmpty(userMobile)) {
                showEnterMobileTip();
                return false;
            }
        } else {
            tipTextView.setVisibility(View.INVISIBLE);
            userMobile = editMobile;
        }
        if (!ValidateUtils.isValidMobile(userMobile)) {
            showInvalidMobileTip();
            return false;
        }
        tipTextView.setVisibility(View.INVISIBLE);
        return true;
    }

    /**
     * Validates, marks the countdown as loading and shows the dialog, then sends the same number
     * isMobileInputValid checked: the field text, or the stored mobile when the field is empty.
     * View changes in the callbacks go through runOnUiThread.
     */
    private void getValidationCode() {
        if (!isMobileInputValid()) {
            return;
        }
        setCountDownTimmerView(LoginMobileView.STATE_LOADING);
        showLoadingDialog(true, false, "正在获取验证码");
        String editMobile = mobileEdit.getString();
        String mobile = editMobile;
        if (TextUtils.isEmpty(editMobile)) {
            mobile = AccountManager.getInstance().getCurrentUser().getMobile();
        }
        AccountApi.sendSmsCode(viewType, mobile, new AccountCallback() {

            @Override
            public void onError(final int errCode) {
                CommonUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A network failure returns the countdown to its request label so the user
                        // can ask again.
                        setCountDownTimmerView(LoginMobileView.STATE_RESET);
                        hideLoadingDialog();
                        ((BaseActivity) mContext).showMsg(NorvezaApplication.getContext().getString(R.string.net_error_text));
                    }
                });
            }

            @Override
            public void onResult(final int code, String msg, JSONObject jsonDataJSONObject) {
                // hideLoadingDialog posts its work to the application handler, so it does not
                // touch the dialog directly from this callback.
                hideLoadingDialog();
                ((BaseActivity) mContext).showMsg(msg);
                CommonUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Only code 200 starts the countdown and moves focus to the code field.
                        // Any other code resets the countdown; the server message has already been
                        // shown either way.
                        if (code == 200) {
                            countDownView.startCountDown();
                            validationEdit.requestFocus();
                        } else {
                            setCountDownTimmerView(LoginMobileView.STATE_RESET);
                        }
                    }
                });
            }
        });
    }

    public String getPhoneNumber() {
        return mobileEdit.getString();
    }

    public String getVcode() {
        return validationEdit.getText().toString();
    }

    /**
     * The inflated view_mobile_login layout must contain these ids with these view types, or the
     * casts fail.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_mobile_login, this, true);
        validationEdit = (PhoneEditTextView)findViewById(R.id.edit_validation);
        mobileEdit = (PhoneEditTextView)findViewById(R.id.edit_mobile);
        countDownView = (CountDownTimmerViewRegister)findViewById(R.id.text_validation);
        tipTextView = (TextView)findViewById(R.id.identify_point);
        mobileLayout = (RelativeLayout)findViewById(R.id.layout_mobile);
        countDownView.setOnClickListener(this);
        mobileEdit.setOnFocusChangeListener(this);
        mobileEdit.addTextChangedListener(mobileTextWatcher);

        TextPaint isbPaint = mobileEdit.getPaint();
        TextPaint vcodePaint = validationEdit.getPaint();
        isbPaint.setFakeBoldText(false);
        vcodePaint.setFakeBoldText(false);

        // Limits the phone field to digits and the space the formatter inserts; the phone input
        // type asks keyboards for a number pad.
        mobileEdit.setKeyListener(new NumberKeyListener() {

            @Override
            public int getInputType() {
                return android.text.InputType.TYPE_CLASS_PHONE;
            }

            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = new char[] {
                        '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', ' '
                };
                return numberChars;
            }
        });
    }

    // 按 3-4-4 的格式在手机号中插入空格
    private TextWatcher mobileTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!formatting) {
                formatting = true;
                Editable nubmerEditable = mobileEdit.getEditableText();
                // A one-character deletion starting at index 4 or 9 removed the first digit after
                // a separator, so that separator is removed too. Example: deleting the "1" in "138
                // 1" leaves "138 ", then "138".
                if (before == 1 && (start == GROUP1_END + 1 || start == GROUP2_END + 1)) {
                    nubmerEditable.delete(start - 1, start);
                    formatting = false;
                    return;
                }
                String content = nubmerEditable.toString();
                // At most one correction is applied per edit, because the nested callbacks it
                // triggers are ignored while formatting is set. Example: typing the fourth digit
                // of "1384" gives action 2 and "138 4". Pasting "13812345678" at once only gets
                // the first space, giving "138 12345678".
                switch (getFormatAction(content)) {
                    case 1:
                        int pos = findMisplacedSpace(nubmerEditable.toString());
                        nubmerEditable.delete(pos, pos + 1);
                        break;
                    case 2:
                        nubmerEditable.insert(3, String.valueOf(SEPARATOR_CHAR));
                        break;
                    case 3:
                        nubmerEditable.insert(8, String.valueOf(SEPARATOR_CHAR));
                        break;
                    case 4:
                        // Length above 13 means a character past the last group, so the final
                        // character is dropped.
                        int l = nubmerEditable.length();
                        nubmerEditable.delete(l - 1, l);
                        break;
                    case -1:
                    case 0:
                    default:
                        break;
                }
                formatting = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Picks one correction in priority order: 1 removes a stray space, 2 adds the first separator,
     * 3 adds the second, 4 trims past 13 characters, 0 means nothing, and -1 means null. Example:
     * "138 12345" has no stray space and a space at 3, but has length 9 with '5' at index 8, so it
     * returns 3.
     */
    private int getFormatAction(String str) {
        if (str == null) {
            return -1;
        }
        int misplacedSpace = findMisplacedSpace(str);
        if (misplacedSpace != -1) {
            return 1;
        } else if (str.length() > GROUP1_END && str.charAt(GROUP1_END) != SEPARATOR_CHAR) {
            return 2;
        } else if (str.length() > GROUP2_END && str.charAt(GROUP2_END) != SEPARATOR_CHAR) {
            return 3;
        } else if (str.length() > 13) {
            return 4;
        }
        return 0;
    }

    /**
     * Returns the index of the first space anywhere except 3 or 8, or -1 if there is none; a space
     * at 3 or 8 is never reported.
     */
    private int findMisplacedSpace(String str) {
        if (str == null) {
            return -1;
        }
        for (int i = 0; i < str.length(); i++) {
            if (i != GROUP1_END && i != GROUP2_END && str.charAt(i) == SEPARATOR_CHAR) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gaining focus hides the tip while the user types. Losing it shows the empty or invalid tip,
     * or hides the tip for a valid number.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.edit_mobile) {
            if (hasFocus) {
                tipTextView.setVisibility(View.INVISIBLE);
            } else {
                if (!mobileEdit.hasFocus()) {
                    if (TextUtils.isEmpty(mobileEdit.getString())) {
                        showEnterMobileTip();
                    } else {
                        if (!ValidateUtils.isValidMobile(mobileEdit.getString())) {
                            showInvalidMobileTip();
                        } else {
                            tipTextView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }

    }

    /**
     * The three tip methods share one TextView, so each tip replaces the previous one; each also
     * applies the c10_1 skin color.
     */
    public void showEnterMobileTip() {
        tipTextView.setVisibility(View.VISIBLE);
        tipTextView.setText("请输入手机号");
        SkinUtils.setTextColor(tipTextView.getContext(), tipTextView, R.color.c10_1);
    }

    public void showInvalidMobileTip() {
        tipTextView.setVisibility(View.VISIBLE);
        tipTextView.setText("请输入正确的手机号");
        SkinUtils.setTextColor(tipTextView.getContext(), tipTextView, R.color.c10_1);
    }

    public void showEnterVcodeTip() {
        tipTextView.setVisibility(View.VISIBLE);
        tipTextView.setText("请输入验证码");
        SkinUtils.setTextColor(tipTextView.getContext(), tipTextView, R.color.c10_1);
    }

    public void hideTip() {
        tipTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * Creates the dialog lazily and non-dismissible on first use. With showProgressBar it shows a
     * loading message; otherwise it turns dismissible and shows a result, and that setting stays
     * for later calls. Nothing is shown once the activity is finishing.
     */
    public void showLoadingDialog(boolean showProgressBar, boolean stillShowContent,
            String text) {
        if (!((Activity)mContext).isFinishing()) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(((Activity)mContext));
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
     * Dismissal is posted to the application handler instead of run inline, so the network
     * callbacks can call it. If no dialog was ever created it does nothing.
     */
    public void hideLoadingDialog() {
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

    public void hideMobileLayout() {
        mobileLayout.setVisibility(View.GONE);
    }

    public void setContainerListener(ContainerListener containerListener) {
        this.containerListener = containerListener;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Checks in order for an empty phone, an invalid phone and an empty code, shows the first
     * matching tip and returns false. Unlike isMobileInputValid, it never falls back to the stored
     * mobile.
     */
    public boolean isInputValid() {
        if (TextUtils.isEmpty(mobileEdit.getString())) {
            showEnterMobileTip();
        } else if (!ValidateUtils.isValidMobile(mobileEdit.getString())) {
            showInvalidMobileTip();
        } else if (TextUtils.isEmpty(validationEdit.getText())) {
            showEnterVcodeTip();
        } else {
            return true;

        }
        return false;
    }

    public TextView getTipTextView() {
        return tipTextView;
    }
}
