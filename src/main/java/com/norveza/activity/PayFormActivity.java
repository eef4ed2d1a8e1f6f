/*
 * Collects a card number and password for a card-type top-up and submits them as a payment.
 * onCreate creates a PayHelper that reports back to this activity and posts MSG_PAY_INIT.
 * onRequestStart reads the chosen mode id, PayGroup and PayItem from the intent and builds the
 * form and the hint rows. Submit validates both fields, shows a loading dialog, hides the keyboard
 * and posts MSG_SUBMIT carrying card_no and card_pw to PayFormHandler. onResult stores the
 * CardPayResult, and onRequestEnd turns it into a login redirect, an error dialog, or a success
 * dialog followed one second later by PayFormSuccessTask.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.UiHandler;
import com.norveza.common.utils.LogUtil;
import com.norveza.controllerpad.R;
import com.norveza.data.PayHelper;
import com.norveza.data.model.CardPayResult;
import com.norveza.data.model.PayGroup;
import com.norveza.data.model.PayItem;
import com.norveza.data.request.callback.DataCallback;
import com.norveza.interfaces.ResultListener;

/**
 * 卡类型充值的表单提交
 */
public class PayFormActivity extends ActivityBase implements View.OnClickListener,
        DataCallback, ResultListener {

    /**
     * 日志使用
     */
    private static final String TAG = "PayFormActivity";
    
    /** 支付结果返回 */
    public static final int MSG_DATA_READY = 1;
    /** 发送支付订单 */
    public static final int MSG_SUBMIT = 2;
    /** 支付控制器初始化 */
    public static final int MSG_PAY_INIT = 3;
    /** 获取数据失败 */
    public static final int MSG_ERROR = 4;
    

    /**
     * 标题栏图标
     */
    private CommonTitle titleBar;

    /** 支付处理的控制器 */
    PayHelper payController;
    
    /**
     * 弹出框设置
     */
    LoadingDialog loadingView;

    /**
     * 卡种的名称
     */
    private TextView cardNameView;

    /**
     * 卡中的余额
     */
    private TextView balanceView;

    /**
     * 提交按钮
     */
    private Button submitButton;

    /** 相关提示 */
    private LinearLayout hintsLayout;

    /**
     * 卡所在大组的信息
     */
    PayGroup payTypeInfo;

    /** 充值项目的信息 */
    PayItem payItemInfo;

    /** 支付方式的modeID */
    String modeId;

    /**
     * 输入的卡号密码
     */
    private EditText cardNoInput, cardPwInput;

    /**
     * 提示信息
     */
    TextView cardNoError, cardPwError;

    /** 支付方式返回信息 */
    private CardPayResult payResult;

    /**
     * 主线程分发msg
     */
    private UiHandler uiHandler = new PayFormHandler(this, this);

    /**
     * 显示加载框或结果提示
     * 
     * @param message
     *            展示的文字
     */
    final void showDialog(boolean messageOnly, boolean dismissable, String message) {
        // Does nothing while the activity is finishing. When no dialog exists yet, one is created
        // as non-cancelable. messageOnly shows the loading view with the text; otherwise the
        // dialog becomes cancelable and shows a result, with dismissable passed on to showResult.
        if (!isFinishing()) {
            if (loadingView == null) {
                loadingView = new LoadingDialog(this);
                loadingView.setCancelable(false);
            }
            if (messageOnly) {
                loadingView.showLoading(message);
            } else {
                loadingView.setCancelable(true);
                loadingView.showResult(dismissable, message);
            }
        }
    }

    /**
     * 提交表单
     */
    private void submitForm() {

        String cardNo = cardNoInput.getText().toString();
        String cardPw = cardPwInput.getText().toString();

        if (validateInput()) {
            String submiting = getResources().getString(
                    R.string.payform_submiting);
            showDialog(true, false, submiting);

            // Closes the soft keyboard through the window token of the focused view before the
            // loading dialog covers the form.
            InputMethodManager inputMethodManager = (InputMethodManager) this
                    .getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // The card number and password travel in the message bundle under the keys card_no and
            // card_pw.
            Bundle data = new Bundle();
            data.putString("card_no", cardNo);
            data.putString("card_pw", cardPw);

            Message msg = new Message();
            msg.what = MSG_SUBMIT;
            msg.setData(data);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * 完成对于卡号和密码的总的检查 主要是两者不为空
     */
    private boolean validateInput() {
        // Checks the card number first and stops at the first empty field, counting
        // whitespace-only text as empty. For example, a blank card number sets cardNoError and
        // leaves whatever cardPwError already shows untouched.
        boolean result = false;
        String cardNo = cardNoInput.getText().toString();
        String cardPw = cardPwInput.getText().toString();

        if ("".equals(cardNo.trim())) {
            // 卡号为空的情况
            cardNoError.setText(getResources().getString(
                    R.string.payform_no_card));
        } else {
            // 卡号不为空的情况
            // 清零
            cardNoError.setText("");

            if ("".equals(cardPw.trim())) {
                // 密码为空
                cardPwError.setText(getResources().getString(
                        R.string.payform_no_pwd));
            } else {
                // Clearing both error texts on success removes messages left from an earlier
                // attempt.
                cardPwError.setText("");
                // 两者都不为空
                result = true;
            }
        }
        return result;
    }

    /**
     * 提交支付请求
     */
    private void postTask() {
        // Runs PayFormSubmitTask on the application-wide handler rather than on this activity's
        // uiHandler.
        PayFormSubmitTask task = new PayFormSubmitTask(this);
        NorvezaApplication.getHandler().post(task);
    }

    @Override
    public void onRequestStart() {
        // Created here, so showDialog reuses this instance and its own creation branch does not
        // run.
        loadingView = new LoadingDialog(this);
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(this);

        // 获取充值方式的id
        modeId = getIntent().getStringExtra("modeId");

        // 获取充值类和充值的金额信息
        payTypeInfo = (PayGroup) getIntent().getSerializableExtra(
                "payTypeInfo");
        // Both extras are dereferenced below without null checks, so whoever starts this screen
        // must supply payTypeInfo and payItemInfo.
        payItemInfo = (PayItem) getIntent().getSerializableExtra(
                "payItemInfo");

        cardNameView = (TextView) findViewById(R.id.tv_card_name);
        balanceView = (TextView) findViewById(R.id.tv_balance);
        cardNoInput = (EditText) findViewById(R.id.et_card_no);
        cardPwInput = (EditText) findViewById(R.id.et_card_pw);
        cardNoError = (TextView) findViewById(R.id.tv_card_no_error);
        cardPwError = (TextView) findViewById(R.id.tv_card_pw_error);
        submitButton = (Button) findViewById(R.id.btn_form_submit);
        hintsLayout = (LinearLayout) findViewById(R.id.ll_hints);

        TextView textView = (TextView) findViewById(R.id.tv_title);
        // The title is HTML so that the card name and the amount render in the #14be7d colour.
        textView.setText(Html.fromHtml("当前选择为<font color=#14be7d>"
                + payTypeInfo.getName()
                + getResources().getString(R.string.payform_card)
                + "</font>，充值金额为<font color=#14be7d>" + payItemInfo.getAmount()
                + getResources().getString(R.string.payform_balance) + "</font>"));

        // 设置相关卡名称和余额
        cardNameView.setText(payTypeInfo.getName()
                + getResources().getString(R.string.payform_card));
        balanceView.setText(payItemInfo.getAmount()
                + getResources().getString(R.string.payform_balance));

        submitButton.setOnClickListener(this);

        // 设置输入监听
        cardNoInput.addTextChangedListener(cardNoWatcher);
        // The watchers are field initializers, so they already exist when this line adds them.
        cardPwInput.addTextChangedListener(cardPwWatcher);

        // 设置相关的提示信息
        for (String string : payTypeInfo.getHints()) {
            // Inflates and appends one pag_item row per hint string, in list order.
            View addView = LayoutInflater.from(this).inflate(R.layout.pag_item,
                    null, false);
            TextView desc = (TextView) addView.findViewById(R.id.pay_desc);
            desc.setText(string);

            hintsLayout.addView(addView);
        }

    }

    @Override
    public void onResult(int event, Object result) {
        LogUtil.debug(TAG, "event:" + event + ",result:" + result);
        switch (event) {
        case -1:
            // A -1 event with a non-null result is stored for onRequestEnd; a null result posts
            // nothing, and any other event posts MSG_ERROR.
            if (result != null) {
                payResult = (CardPayResult) result;
                uiHandler.sendEmptyMessage(MSG_DATA_READY);
            }
            break;
        default:
            uiHandler.sendEmptyMessage(MSG_ERROR);
        }
    }

    @Override
    public void onConnecting() {
        // 不需要做任何事情
    }

    /**
     * 处理支付结果
     */
    @Override
    public void onRequestEnd() {
        // Login is started with request code 201, and the form closes.
        if (payResult != null && "201".equals(payResult.getState())) {
            // 未登录，跳转登录
            LoginActivity.startVerifyForResult(this, 201);
            finish();
        } else if (payResult != null && "200".equals(payResult.getState())
                && "200".equals(payResult.getPayState())) {

            // Success needs both the request state and the pay state to be "200". For example,
            // state "200" with any other pay state falls to the failure branch.
            String success = getResources()
                    .getString(R.string.payform_submit_ok);
            showDialog(false, true, success);

            PayFormSuccessTask task = new PayFormSuccessTask(this);
            // The success dialog stays up for 1000 ms before PayFormSuccessTask runs on the
            // application handler.
            NorvezaApplication.getHandler().postDelayed(task, 1000L);
        } else {
            // A missing result shows an empty message instead of failing; the message is also
            // written to the debug log.
            String message = payResult != null ? payResult.getMessage() : "";
            showDialog(false, true, message);
            Log.d("devuser", "=========" + message);
        }

    }

    @Override
    public void onConnected() {
        // 不需要做任何事情
    }

    @Override
    public void onLoading() {
        // 不需要做任何事情
    }

    @Override
    public void onCancelled() {
        // 不需要做任何事情
    }

    @Override
    public void onTimeout() {
        // 不需要做任何事情
    }

    @Override
    public void onNoNetwork() {
        // 不需要做任何事情
    }

    @Override
    public void onFinished() {
        // 不需要做任何事情
    }

    @Override
    public void onClick(View v) {
        // title_left goes back through the navigator; the submit button starts validation and
        // submission in submitForm.
        switch (v.getId()) {
        case R.id.title_left:
            ActivityNavigator.getInstance().goBack(this);
            break;
        case R.id.btn_form_submit:
            // 发送数据
            submitForm();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay_form);

        // The listener is set before MSG_PAY_INIT is posted, so the helper's callbacks reach this
        // activity.
        payController = new PayHelper(this);
        payController.setListener(this);

        uiHandler.sendEmptyMessage(MSG_PAY_INIT);
    }

    /**
     * 卡号的输入监听
     */
    TextWatcher cardNoWatcher = new PayFormCardNoWatcher(this);

    /**
     * 密码的输入监听
     */
    TextWatcher cardPwWatcher = new PayFormCardPwWatcher(this);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and goes through the navigator instead of the default handling; other
        // keys are passed to the superclass.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.getInstance().goBack(this);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
