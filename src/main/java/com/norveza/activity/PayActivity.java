/*
 * Shows the user's balance and the recharge modes the server offers, each leading to its own
 * payment screen. onCreate creates a PayHelper with this activity as listener and posts message 3
 * to a PayStateHandler built on this activity. onRequestStart binds the views, posts 0 and shows
 * the loading view. onResult keeps a successful PayInfo and posts 1, or posts 2 on failure.
 * onRequestEnd renders payInfo according to its state string.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.common.PayNotifier;
import com.norveza.common.RetryManager;
import com.norveza.common.utils.LogUtil;
import com.norveza.controllerpad.R;
import com.norveza.interfaces.ResultListener;
import com.norveza.data.PayHelper;
import com.norveza.model.bean.PayInfo;
import com.norveza.model.bean.PayMode;

public class PayActivity extends ActivityBase implements View.OnClickListener, ResultListener {
    private static final String TAG = "PayActivity";
    public static final int RESULT_ALIPAY = 0;
    public static final int RESULT_PHONE = 1;
    public static final int RESULT_GAME = 2;
    public static final int RESULT_OTHER = 3;
    private CommonTitle titleBar;
    private TextView retryButton;
    /**
     * payContainer holds the recharge options, and kLoadingErrorView is the error panel whose
     * retry button re-runs the load.
     */
    LinearLayout payContainer, kLoadingErrorView, loadingView;
    private LinearLayout alipayLayout, phoneLayout, gameLayout, hintsLayout;
    private ImageButton alipayIcon, phoneIcon, gameIcon;
    private TextView alipayText, phoneText, gameText, balanceText;

    private ActivityNavigator navigator;
    private LoadingDialog loadingDialog;
    PayHelper payInfoLoader;
    /**
     * Stays null until onResult receives a non-null result on event -1. onRequestEnd reads its
     * state, so it depends on that having happened first.
     */
    PayInfo payInfo = null;

    Handler uiHandler = new PayStateHandler(this);

    // 根据ModeId，设置充值Mode的icons
    private void setModeIcon(ImageButton imageButton, String modeId) {
        // Mode ids "1", "2" and "3" each get their event icon. Any other id leaves the button's
        // image unchanged.
        if ("1".equals(modeId)) {
            imageButton.setImageResource(R.drawable.icon_alipay_event);
        } else if ("2".equals(modeId)) {
            imageButton.setImageResource(R.drawable.icon_phone_event);
        } else if ("3".equals(modeId)) {
            imageButton.setImageResource(R.drawable.icon_game_event);
        }
    }

    @Override
    public void onRequestStart() {
        // 获取加载内容View
        loadingView = (LinearLayout) findViewById(R.id.include_loading);
        // 页面加载对话框
        loadingDialog = new LoadingDialog(this);

        // 标题
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(this);
        // 加载错误View
        kLoadingErrorView = (LinearLayout) findViewById(R.id.include_error);
        retryButton = (TextView) findViewById(R.id.retry);
        retryButton.setOnClickListener(this);
        // 充值方式
        payContainer = (LinearLayout) findViewById(R.id.ll_pay);

        alipayLayout = (LinearLayout) findViewById(R.id.ll_b_alipay);
        phoneLayout = (LinearLayout) findViewById(R.id.ll_b_phone);
        gameLayout = (LinearLayout) findViewById(R.id.ll_b_game);
        hintsLayout = (LinearLayout) findViewById(R.id.ll_hints);

        alipayText = (TextView) findViewById(R.id.tv_b_alipay);
        phoneText = (TextView) findViewById(R.id.tv_b_phone);
        gameText = (TextView) findViewById(R.id.tv_b_game);

        alipayIcon = (ImageButton) findViewById(R.id.i_b_alipay);
        phoneIcon = (ImageButton) findViewById(R.id.i_b_phone);
        gameIcon = (ImageButton) findViewById(R.id.i_b_game);

        // 用户书币余额
        balanceText = (TextView) findViewById(R.id.tv_balance);

        alipayIcon.setOnClickListener(this);
        phoneIcon.setOnClickListener(this);
        gameIcon.setOnClickListener(this);

        uiHandler.sendEmptyMessage(0);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResult(int event, Object result) {
        LogUtil.debug(TAG, "event:" + event + ",result:" + result);
        switch (event) {
            case -1:
                if (result != null) {// 获取充值信息成功
                    payInfo = (PayInfo) result;
                    uiHandler.sendEmptyMessage(1);
                }
                break;
            default:
                uiHandler.sendEmptyMessage(2);
                break;
        }
    }

    @Override
    public void onRequestEnd() {
        // State "201" sends the user to login verification for a result with request code 201 and
        // closes this page. State "200" fills in the page. Any other state shows payInfo's message
        // in the loading dialog.
        if ("201".equals(payInfo.getState())) {
            LoginActivity.startVerifyForResult(PayActivity.this, 201);
            this.finish();
        } else {
            if ("200".equals(payInfo.getState())) {

                payContainer.setVisibility(View.VISIBLE);

                kLoadingErrorView.setVisibility(View.GONE);

                // 设置用户书币余额
                balanceText.setText("" + payInfo.getBalance());

                // Each mode with id 1 to 3 reveals its row and labels it with the mode name. A
                // flag of "1" also swaps in the event icon. For example, {id "2", flag "1"} shows
                // phoneLayout with the name and gives phoneIcon icon_phone_event. Other ids are
                // skipped.
                for (PayMode payMode : payInfo.getPayModes()) {
                    String modeId = payMode.getModeId();
                    String modeName = payMode.getModeName();
                    String flag = payMode.getFlag();

                    if ("1".equals(modeId)) {
                        alipayLayout.setVisibility(View.VISIBLE);
                        alipayText.setText(modeName);
                    } else if ("2".equals(modeId)) {
                        phoneLayout.setVisibility(View.VISIBLE);
                        phoneText.setText(modeName);
                    } else if ("3".equals(modeId)) {
                        gameLayout.setVisibility(View.VISIBLE);
                        gameText.setText(modeName);
                    }

                    if ("1".equals(flag)) {
                        if ("1".equals(modeId)) {
                            setModeIcon(alipayIcon, modeId);
                        } else if ("2".equals(modeId)) {
                            setModeIcon(phoneIcon, modeId);
                        } else if ("3".equals(modeId)) {
                            setModeIcon(gameIcon, modeId);
                        }
                    }
                }

                // Each hint string is inflated from pag_item and appended to hintsLayout, so each
                // call adds another copy of every hint.
                for (String hint : payInfo.getHints()) {
                    View hintView = LayoutInflater.from(this).inflate(R.layout.pag_item, null, false);
                    TextView hintText = (TextView) hintView.findViewById(R.id.pay_desc);
                    hintText.setText(hint);
                    hintsLayout.addView(hintView);
                }

            } else {
                loadingDialog.showResult(false, payInfo.getMessage());
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left:
                navigator.closeActivity(this);
                break;
            case R.id.retry:
                // The retry hands a PayRetryCallback to RetryManager instead of calling the loader
                // directly.
                RetryManager.getInstance().retry(this, new PayRetryCallback(this));
                break;
            case R.id.i_b_alipay:
                Intent intent4Alipay = new Intent(this, PayAlipayActivity.class);
                navigator.startActivity(intent4Alipay, this);
                break;
            case R.id.i_b_phone:
                // Modes 2 and 3 share PayOtherActivity and are told apart only by the modeId
                // extra. Mode 1 has its own activity and gets no extra.
                Intent intent4Phone = new Intent(this, PayOtherActivity.class);
                intent4Phone.putExtra("modeId", "2");
                navigator.startActivity(intent4Phone, this);
                break;
            case R.id.i_b_game:
                Intent intent4Game = new Intent(this, PayOtherActivity.class);
                intent4Game.putExtra("modeId", "3");
                navigator.startActivity(intent4Game, this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay);

        // navigator must be set here because onClick uses it for the back and mode buttons.
        navigator = ActivityNavigator.getInstance();

        payInfoLoader = new PayHelper(this);
        payInfoLoader.setListener(this);

        uiHandler.sendEmptyMessage(3);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.getInstance().closeActivity(this);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Any new Intent delivered to this page ends it. The Intent is returned as the RESULT_OK
        // data, the PayNotifier listener is cleared, and the page finishes.
        super.onNewIntent(intent);
        if (intent != null) {
            LogUtil.info(TAG, "");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            setResult(Activity.RESULT_OK, intent);
            PayNotifier.getInstance().setListener(null);
            finish();
        }

    }

}
