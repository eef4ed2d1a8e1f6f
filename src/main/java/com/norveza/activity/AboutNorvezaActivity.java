/*
 * Builds a vertical column in code with a version line and, only when the intent carries an update
 * with a valid URL and a higher version code than this build, a tappable line that opens that URL
 * in a viewer. The request hooks of the base screen are left empty.
 */
package com.norveza.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.common.utils.UrlValidator;
import com.norveza.controller.main.BuildConfig;
import com.norveza.data.bean.AppUpdateInfo;

/**
 * About the app: its version and, when the settings page found a newer one, where to get it.
 */
public class AboutNorvezaActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView version = new TextView(this);
        version.setText("版本 " + BuildConfig.VERSION_NAME);
        content.addView(version);
        final AppUpdateInfo update = (AppUpdateInfo) getIntent().getSerializableExtra("AppUpdateInfo");
        // The checks run left to right and stop at the first false, so the version code is parsed
        // only after the update and its URL have passed.
        if (update != null && UrlValidator.isValid(update.getUrl())
                && Integer.parseInt(update.getVersionCode()) > BuildConfig.VERSION_CODE) {
            TextView newVersion = new TextView(this);
            newVersion.setText("有新版本");
            newVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getUrl())));
                }
            });
            content.addView(newVersion);
        }
        setContentView(content);
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onRequestEnd() {
    }
}
