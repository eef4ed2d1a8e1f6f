/*
 * Shows a browser page of monthly privileges and, unless the launching intent turns it off, adds a
 * footer button that starts a MonthlyPayController purchase. start packs the title, URL and
 * display flags into intent extras. onCreate runs the base browser setup before it sets the title
 * and adds the button. The button label and the logged event both depend on whether the monthly
 * and super states are both "1".
 */
package com.norveza.monthlypay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.browser.BrowserActivity;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.skin.SkinHelper;

/**
 * 包月特权说明
 */

public class MonthlyPrivilegeActivity extends BrowserActivity {
    /**
     * Read with a default of true, so the button appears when the extra is absent.
     */
    private static final String KEY_SHOW_MONTHLY_BUTTON = "isShowMonthlyButton";   //是否展示底部包月按钮
    private Button monthlyButton;
    public static void start(Activity activity, String pageTitle, String targetUrl, boolean isHideBottombar, String status, String right,boolean isShowMonthlyButton) {
        final Intent intent = new Intent(activity, MonthlyPrivilegeActivity.class);
        // 标题
        intent.putExtra("pageTitle", pageTitle);
        // 对应的网页链接
        intent.putExtra("targetUrl", targetUrl);
        // Only KEY_SHOW_MONTHLY_BUTTON is read in this class.
        intent.putExtra("isShowScroll", isHideBottombar);
        intent.putExtra("status", status);
        intent.putExtra("titleMode", right);
        //是否展示底部包月按钮
        intent.putExtra(KEY_SHOW_MONTHLY_BUTTON,isShowMonthlyButton);
        //跳转
        ActivityNavigator.startActivity(activity, intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.account_privilege));
        addMonthlyButton();
    }

    private void addMonthlyButton() {
        //设置是否添加按钮
        boolean isShowMonthlyButton = getIntent().getBooleanExtra(KEY_SHOW_MONTHLY_BUTTON,true);
        if (isShowMonthlyButton){
            monthlyButton = new Button(this);
            // Full width, with a height of 48dp converted to pixels.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this,48.0F));
            monthlyButton.setLayoutParams(params);
            monthlyButton.setGravity(Gravity.CENTER);
            SkinHelper.applyButtonSkin(monthlyButton.getContext(),monthlyButton);
            //设置文字
            UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            // Read once when the button is built; the click handler logs its event from these
            // captured values, not from the current account state.
            String monthlyPaymentState = userInfo.getMonthlyPaymentState();
            String supperMonthlyPaymentState = userInfo.getSupperMonthlyPaymentState();
            if (TextUtils.equals(monthlyPaymentState,"1") && TextUtils.equals(supperMonthlyPaymentState,"1")){
                monthlyButton.setText(getString(R.string.monthly_privilege_open_button));
            }else {
                monthlyButton.setText(getString(R.string.monthly_privilege_renewals_button));
            }
            //设置点击事件
            monthlyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes no book, isBookPay true, scene 5 (SCENE_SUCCESS_GOTO) and a
                    // non-vertical layout, so onStart picks the plan by the web page's monthly
                    // type.
                    MonthlyPayController monthlyPayController = new MonthlyPayController(MonthlyPrivilegeActivity.this,null,true, 5,false);
                    monthlyPayController.startPay();
                    //统计日志
                    if (TextUtils.equals(monthlyPaymentState,"1") && TextUtils.equals(supperMonthlyPaymentState,"1")){
                        StatisticsAgent.onEvent("MonthlyPrivilegeActivity", "sm_p_o");
                    }else {
                        StatisticsAgent.onEvent("MonthlyPrivilegeActivity", "sm_p_r");
                    }
                }
            });
            //添加到底部
            addFooterView(monthlyButton);
        }
    }
}
