/*
 * Shows a book's comment page in a browser screen built from a CommentPageInfo handed over through
 * Logger, and adds a footer that opens the comment editor. open stores the info and starts the
 * given class; onCreate reads it, loads its URL and then lets setupActionBar style the bar, which
 * subclasses may override. When a new intent arrives, the stored info is read again and, unless it
 * is flagged high-risk or has no method name, it is passed as JSON to a script call in the loaded
 * page.
 */
package com.norveza.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.util.JsUrlBuilder;
import com.norveza.common.Logger;
import com.norveza.controller.main.R;
import com.norveza.developer.QaConfigLoader;

import java.util.HashMap;
import java.util.Map;

public class BookCommentWebActivity extends BrowserActivity{

    protected CommentPageInfo pageInfo = null;

    protected static final String PAGE_INFO_KEY = "comment_page_info_key";

    /**
     * 描述:启动书评界面
     */
    public static void open(Activity activity, CommentPageInfo commentPageInfo) {
        open(activity, commentPageInfo, BookCommentWebActivity.class);
    }

    /**
     * 描述:启动web界面
     */
    public static void open(Activity activity, CommentPageInfo commentPageInfo,
                            Class<? extends BookCommentWebActivity> cls) {
        Logger.put(PAGE_INFO_KEY, commentPageInfo);
        ActivityNavigator.startActivity(activity, new Intent(activity, cls));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_book_comments));
        pageInfo = (CommentPageInfo) Logger.get(PAGE_INFO_KEY);
        // Without a URL nothing is loaded, but the action bar is still set up.
        if (pageInfo != null && !TextUtils.isEmpty(pageInfo.getUrl())) {
            loadUrl(pageInfo.getUrl());
        }
        // Runs after pageInfo is read, so an override can use it; the base version hides the title
        // by making it fully transparent.
        setupActionBar(getBdActionBar());
    }

    protected void setupActionBar(ActionBar ab) {
        ab.setTitleAlpha(0f);
    }

    @Override
    public void onWebLoadSuccess() {
        addEntranceView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Reads the info stored by the latest open call, which carries the new root mid, user and
        // high-risk flag set by the editor after a send.
        pageInfo = (CommentPageInfo) Logger.get(PAGE_INFO_KEY);
        if (pageInfo != null) {
            String method = pageInfo.getMethod();
            // Calls the page's named method with the info as JSON, skipping it when the info is
            // high-risk or names no method, and when the activity is finishing.
            if (!pageInfo.isHighRiskMessage() && !TextUtils.isEmpty(method)) {
                String jsUrl = JsUrlBuilder.buildJsUrl(6, method, CommentPageInfo.objectToJson(pageInfo));
                if (!isFinishing()) {
                    if (QaConfigLoader.DEBUG) {
                        Log.d(CommonUtils.buildLogTag("BookCommentWebActivity"), "onNewIntent:  jsUrl = " + jsUrl);
                    }
                    loadJavascriptUrl(jsUrl);
                }
            }
        }
    }

    private void addEntranceView() {
        // Added after each successful page load, but only while the activity is not finishing.
        if (!isFinishing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_book_comment_entrance, null, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FROM_CONTENT makes a successful send log its content-origin event, and the
                    // editor reads the info from its own Logger key.
                    BookCommentActivity.start(BookCommentWebActivity.this, pageInfo,
                            BookCommentActivity.FROM_CONTENT);
                    // With no page info the click event is logged without the book id.
                    Map<String, String> args = null;
                    if (pageInfo != null) {
                        args = new HashMap<>(1);
                        args.put("bid", pageInfo.getBookId());
                    }
                    StatisticsAgent.onEventWithArgs("BookCommentWebActivity",
                            "b_c_w_c_clk", args);
                }
            });
            addFooterView(view);
        }
    }
}
