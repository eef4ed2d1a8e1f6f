package com.norveza.activity.bookcoverweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.browser.BrowserActivity;
import com.norveza.common.NorvezaUrls;

/**
 * A book's cover page: the web page of the book's details, opened by book id. The callers' book
 * status and class are not needed: the page reads them from the book.
 */
public class BookCoverWebActivity extends BrowserActivity {

    public static final String KEY_BOOK_ID = "bookId";

    /** The book id that a page URL carries in its "bookId" parameter, or null. */
    public static String getBookIdFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Uri.parse(url).getQueryParameter(KEY_BOOK_ID);
        } catch (UnsupportedOperationException e) {
            // Not a hierarchical URL, such as "mailto:".
            return null;
        }
    }

    public static void open(Context context, String bookId, String status, String title, String topClass) {
        Intent intent = new Intent(context, BookCoverWebActivity.class);
        intent.putExtra(KEY_BOOK_ID, bookId);
        intent.putExtra(KEY_PAGE_TITLE, title);
        ActivityNavigator.startActivity(context, intent);
    }

    public static void open(Context context, String bookId, String status, String title) {
        open(context, bookId, status, title, null);
    }

    public static void open(Context context, String bookId) {
        open(context, bookId, null, null, null);
    }

    public static void start(Activity activity, String bookId) {
        open(activity, bookId);
    }

    public static void start(Activity activity, String bookId, String status, String title, String topClass) {
        open(activity, bookId, status, title, topClass);
    }

    public static void openBookCover(Activity activity, String bookId) {
        open(activity, bookId);
    }

    public static void openBookCover(Activity activity, String bookId, String status, String title, String topClass) {
        open(activity, bookId, status, title, topClass);
    }

    public static void openBookCoverWeb(Activity activity, String bookId, String title, String topClass) {
        open(activity, bookId, null, title, topClass);
    }

    /** Opens the cover in place of the current web page. */
    public static void openBookCoverInPlace(Activity activity, String bookId, String status, String title, String topClass) {
        open(activity, bookId, status, title, topClass);
        activity.finish();
    }

    /** The collect item of the bar changed: the bar shows its menu again. */
    public void onCollectMenuChanged() {
        ActionBar bar = getBdActionBar();
        if (bar != null) {
            bar.refreshMenu();
        }
    }

    /** An intent with only a book id (as from a push message) gets the book's detail page. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String bookId = intent.getStringExtra(KEY_BOOK_ID);
        if (TextUtils.isEmpty(intent.getStringExtra(KEY_TARGET_URL)) && !TextUtils.isEmpty(bookId)) {
            intent.putExtra(KEY_TARGET_URL, NorvezaUrls.getBookDetailUrl(bookId));
        }
        super.onCreate(savedInstanceState);
    }
}
