/*
 * Lets the user choose how to recover a password, by phone or by email. Each choice records a
 * simple statistics event and opens the matching screen. The title's back button and the back key
 * both finish through ActivityNavigator.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.controllerpad.R;
import com.norveza.statistics.PageStatistics;

/**
 * 找回密码页面。
 * 
 */
public class FindPasswordActivity extends ActivityBase implements View.OnClickListener {

	private CommonTitle titleBar;
    
    /**
     * 启动该Activity。
     * 
     * @param activity 启动Activity。
     */
    public static void launch(Activity activity) {
        // Gives callers one entry point, so the screen is always opened through ActivityNavigator.
        Intent intent = new Intent(activity, FindPasswordActivity.class);
        ActivityNavigator.getInstance().launchActivity(intent, activity);
    }
    
    @Override
    public void onRequestStart() {
    }

    @Override
    public void onRequestEnd() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
            	ActivityNavigator.getInstance().finishActivity(this);
            	break;
            case R.id.findpassword_by_phone:
            	//通过手机号找回密码
    			PageStatistics.onSimpleEvent("");	
    			// The phone option opens the mobile binding screen with request code 1003. The
    			// email option opens FindPasswordByEmailActivity through its launch method.
    			AccountMobileBindActivity.start(FindPasswordActivity.this, 1003);
                break;
            case R.id.findpassword_by_email:
            	//通过邮箱找回密码
    			PageStatistics.onSimpleEvent("");	
    			FindPasswordByEmailActivity.launch(this);
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_findpassword);
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(this);
        
        findViewById(R.id.findpassword_by_phone).setOnClickListener(this);
        findViewById(R.id.findpassword_by_email).setOnClickListener(this);
    }
    
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and finished through the navigator. Other keys fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回
            ActivityNavigator.getInstance().finishActivity(this);
            return true;
        } else {
        	return super.onKeyDown(keyCode, event);
        }
    }
}
