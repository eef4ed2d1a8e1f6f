// Stand-in for the UMeng share SDK (sharing to other apps and signing in through them, not rebuilt): the screen that WeChat answers to. No WeChat app answers here, so it only closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
