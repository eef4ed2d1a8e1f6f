/*
 * User settings screen whose rows open software settings, about, feedback, the offer wall or
 * account switching, each through ActivityNavigator. onCreate builds an AdController before
 * anything else, so it exists when onRequestStart issues its request. The controller's answer
 * arrives in onResult, is kept in appUpdateInfo and is passed to the about page. A MessageBus
 * callback is registered under "usersettingactivity_key", sent a message when it is set up and on
 * every resume, and unregistered on destroy.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.common.MessageBus;
import com.norveza.common.PreferenceUtil;
import com.norveza.common.UiHandler;
import com.norveza.common.utils.UrlValidator;
import com.norveza.controller.AdController;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.main.BuildConfig;
import com.norveza.controllerpad.R;
import com.norveza.data.bean.AppUpdateInfo;
import com.norveza.data.net.callback.DataCallback;
import com.norveza.interfaces.ResultListener;
import com.norveza.statistics.PageStatistics;

/**
 * 用户设置界面
 */
public class UserSettingActivity extends ActivityBase implements
        View.OnClickListener, DataCallback, ResultListener {
    /**
     * Message codes posted to messageHandler: MSG_INIT from onCreate and MSG_APP_UPDATE after a
     * controller result arrives.
     */
    private static final int MSG_INIT = 0;
    private static final int MSG_APP_UPDATE = 1;
    private CommonTitle titleBar;
    TextView aboutTextView = null;
    /**
     * Null until onResult runs; it is then passed unchanged to the about page.
     */
    private AppUpdateInfo appUpdateInfo = null;
    private AdController controller;
    UiHandler messageHandler = new UserSettingHandler(this, this);

    @Override
	public void onRequestStart() {
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(this);
		findViewById(R.id.app_setting).setOnClickListener(this);
		findViewById(R.id.about_us).setOnClickListener(this);
		findViewById(R.id.Offer_Wall).setOnClickListener(this);
		findViewById(R.id.switch_number).setOnClickListener(this);
		findViewById(R.id.user_feed_back).setOnClickListener(this);
        aboutTextView = (TextView) findViewById(R.id.about_us_tv);
        // The callback is registered before the send below so the first message has a receiver.
        // onDestroy removes it under the same key.
        MessageBus.getInstance().register("usersettingactivity_key", new UserSettingCallback(this));
        MessageBus.getInstance().send("usersettingactivity_key", 0);
        // Relies on controller having been created at the start of onCreate.
        controller.request(0, "");
	}

    @Override
    public void onResult(int eventId, Object data) {
        // The data is cast without a check, so the controller must deliver an AppUpdateInfo or
        // null. Follow-up work is then handed to messageHandler through MSG_APP_UPDATE.
        appUpdateInfo = (AppUpdateInfo) data;
        messageHandler.sendEmptyMessage(MSG_APP_UPDATE);
    }

    @Override
    public void onRequestEnd() {
        if (appUpdateInfo != null && UrlValidator.isValid(appUpdateInfo.getUrl())) {
            // Integer.valueOf throws NumberFormatException when the version code is not numeric.
            if (BuildConfig.VERSION_CODE < Integer.valueOf(appUpdateInfo.getVersionCode())
                    .intValue()) {
            }
        }
    }

    @Override
    public void onNetworkError() {
    }
    
    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onLoginFailed() {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onAccountChanged() {
    }

    @Override
    public void onSyncStart() {
    }

    @Override
    public void onSyncEnd() {
    }

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                ActivityNavigator.getInstance().finishActivity(this);
                break;
			case R.id.app_setting:
				Intent swSetting = new Intent(this,SoftwareSettingActivity.class);
                ActivityNavigator.getInstance().startActivity(swSetting, this);
				PageStatistics.onEvent(this, "");
				break;
			case R.id.about_us:
				Intent aboutus = new Intent(this,AboutNorvezaActivity.class);
				// This may be null if the controller has not answered yet.
				aboutus.putExtra("AppUpdateInfo", appUpdateInfo);
                ActivityNavigator.getInstance().startActivity(aboutus, this);
				PageStatistics.onEvent(this, "");
				break;
            case R.id.user_feed_back:
                Intent feedbackIntent = new Intent(this,FeedBackActivity.class);
                ActivityNavigator.getInstance().startActivity(feedbackIntent, this);
                break;
			case R.id.Offer_Wall:
				Intent offerwall = new Intent(this,OfferWallTopActivity.class);
                ActivityNavigator.getInstance().startActivity(offerwall, this);
				PageStatistics.onEvent(this, "");
				break;
			case R.id.switch_number:
                LoginActivity.startNormal(this);
				PageStatistics.onEvent(this, "");
				break;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller is created and given its listener before super.onCreate, so it is in
        // place whatever the base class or handler calls next.
        controller = (AdController) ControllerFactory.getInstance().createController(36, this);
        controller.setListener(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_setting);
        messageHandler.sendEmptyMessage(MSG_INIT);
        // Offer wall visibility follows the preference only at creation and is not checked again
        // on resume.
        updateOfferWallVisibility();
    }

    /**
     * 支持是否显示广告
     */
    void updateOfferWallVisibility() {
        if (PreferenceUtil.isOfferWallEnabled(this)) {
            findViewById(R.id.ll_Offer_Wall).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_Offer_Wall).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageBus.getInstance().unregister("usersettingactivity_key");
    }

    /**
     * 监听返回键，结束该界面
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes the screen through ActivityNavigator and consumes the key. Other
                // keys get the default handling.
                ActivityNavigator.getInstance().finishActivity(this);
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }

    @Override
    public void onResume() {
      super.onResume();
      // Sends to the bus again on each return to this screen, so the registered callback runs
      // every time.
      MessageBus.getInstance().send("usersettingactivity_key", 0);
    }

	@Override
    public void onStop() {
	    super.onStop();
    }
}
