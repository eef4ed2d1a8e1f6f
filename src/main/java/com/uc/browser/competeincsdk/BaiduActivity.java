/*
 * Builds the shortcut's search screen in code: a logo, a tappable search box and a one-row grid of
 * entries. onCreate first checks the saved APK path and stores the result in static fields, which
 * the install dialog and the statistics read later. Taps on the box and on the grid go to listener
 * objects that hold this activity, and an install check is posted to run after onCreate.
 * onApkUnavailable opens the store page instead, and it reports a failure to start the store
 * rather than letting the exception propagate.
 */
package com.uc.browser.competeincsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.browser.competeincsdk.util.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The screen behind the launcher's search shortcut: a search box and a grid of UC pages; both
 * open UC, or offer to install it when it is missing.
 */
public class BaiduActivity extends Activity {

    /** Statistics keys of the grid's entries, in the grid's order. */
    static final String[] gridItemKeys = {"news", "novel"};

    /**
     * These fields are static, so they are shared with the package's other classes and outlive
     * this instance; each onCreate recomputes them.
     */
    static boolean apkReady;
    static int apkExistence;
    static int apkVersion;

    final List<ListEntry> gridItems = new ArrayList<>();
    TextView searchView;
    String apkPath;
    boolean clickEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apkPath = AppPrefs.getSavedApkPath(this);
        // Ready means a path was saved and a file exists at it. A null path short-circuits before
        // any File is built.
        apkReady = apkPath != null && new File(apkPath).exists();
        apkExistence = apkReady ? 1 : 0;
        // This is 1 only when the file is present and its version name can be read. A present file
        // whose version name cannot be read gives apkExistence 1 and apkVersion 0.
        apkVersion = apkReady && AppPrefs.getApkVersionName(this, apkPath) != null ? 1 : 0;
        gridItems.add(new ListEntry(getString(R.string.baidu_news), "ext:info_flow_open_channel"));
        gridItems.add(new ListEntry(getString(R.string.baidu_novel), "ext:open_novel_web:"));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(getResources().getColor(R.color.search_activity_background));

        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.baidu_logo);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.baidu_logo_width),
                (int) getResources().getDimension(R.dimen.baidu_logo_hight));
        logoParams.topMargin = (int) getResources().getDimension(R.dimen.baidu_logo_top);
        logoParams.bottomMargin = (int) getResources().getDimension(R.dimen.baidu_logo_bottom);
        root.addView(logo, logoParams);

        searchView = new TextView(this);
        searchView.setHint(R.string.baidu_hint);
        searchView.setHintTextColor(getResources().getColor(R.color.et_baidu_hint));
        searchView.setGravity(Gravity.CENTER_VERTICAL);
        searchView.setPadding((int) getResources().getDimension(R.dimen.baidu_textview_padding_left), 0, 0, 0);
        searchView.setBackgroundResource(R.drawable.et_baidu_shape);
        searchView.setOnClickListener(new SearchClickListener(this));
        root.addView(searchView, new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.baidu_layout_width),
                (int) getResources().getDimension(R.dimen.baidu_layout_hight)));

        MeizuSafeGridView grid = new MeizuSafeGridView(this);
        // One column per entry, so the two entries sit side by side in a single row.
        grid.setNumColumns(gridItems.size());
        grid.setAdapter(new GridItemAdapter(this, this));
        grid.setOnItemClickListener(new GridItemClickListener(this));
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.baidu_layout_width),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        gridParams.topMargin = (int) getResources().getDimension(R.dimen.baidu_gridview_top);
        root.addView(grid, gridParams);
        setContentView(root);

        // Posting the check makes it run on the main looper after onCreate returns, once the
        // content view is set.
        new Handler().post(new InstallCheckTask(this));
    }

    void showInstallDialog() {
        InstallDialog dialog = new InstallDialog(this);
        dialog.setCallback(new ApkInstallCallback(this));
        // The dialog gets the no-internet message only when a local APK is ready.
        if (apkReady) {
            dialog.setNoInternetText(getString(R.string.nointernetmsg));
        }
        dialog.show();
        CompeteStats.reportDialogShown(apkExistence, apkVersion);
    }

    /** No UC APK to install: UC's page in the app store is opened instead. */
    void onApkUnavailable() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.UCMobile"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            // Any failure to start the store, such as no app that handles the URI, is reported
            // with the existence flag and then swallowed, so the screen stays up.
            CompeteStats.reportException(apkExistence, "market", e.toString());
        }
    }
}
