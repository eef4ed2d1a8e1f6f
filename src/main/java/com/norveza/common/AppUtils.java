/*
 * Keeps weak references to the app's activities, fed by lifecycle callbacks: creation appends to a
 * list, resume marks the front activity, destruction prunes both. The list's order gives the last
 * opened live activity, and finishAll empties both fields before finishing the saved copies. The
 * page helpers build web-server addresses through AccountStore. The other-app helpers wrap
 * PackageManager lookups and intents for launching, icons and APK install.
 */
package com.norveza.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.norveza.base.model.store.AccountStore;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens, which the activity lifecycle reports here, the web pages of the older
 * screens, and the other installed apps.
 */
public class AppUtils {

    /**
     * Weak references let destroyed activities be collected; cleared references stay in the list
     * until onActivityDestroyed prunes them.
     */
    private static final List<WeakReference<Activity>> sActivities = new ArrayList<WeakReference<Activity>>();
    /**
     * Replaced on each resume, so it tracks the last resumed activity, which may differ from the
     * last created one.
     */
    private static WeakReference<Activity> sCurrent;

    // ---- open screens

    public static synchronized void onActivityCreated(Activity activity) {
        sActivities.add(new WeakReference<Activity>(activity));
    }

    public static synchronized void onActivityResumed(Activity activity) {
        sCurrent = new WeakReference<Activity>(activity);
    }

    public static synchronized void onActivityDestroyed(Activity activity) {
        // Walks backwards so that removing index i does not shift entries still to be visited; it
        // also drops any reference already cleared.
        for (int i = sActivities.size() - 1; i >= 0; i--) {
            Activity a = sActivities.get(i).get();
            if (a == null || a == activity) {
                sActivities.remove(i);
            }
        }
        // Clears the front activity only if it is the one being destroyed.
        if (sCurrent != null && sCurrent.get() == activity) {
            sCurrent = null;
        }
    }

    /** The activity in front, or null. */
    public static synchronized Activity getCurrentActivity() {
        return sCurrent == null ? null : sCurrent.get();
    }

    /** The activity opened last that is still open, or null. */
    public static synchronized Activity getTopActivity() {
        // Searches from the newest entry down, skipping finishing ones; e.g. with A, B, C opened
        // in that order and C finishing, B is returned.
        for (int i = sActivities.size() - 1; i >= 0; i--) {
            Activity a = sActivities.get(i).get();
            if (a != null && !a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    /** Finishes every open activity (the app exits). */
    public static void finishAll() {
        List<WeakReference<Activity>> open;
        synchronized (AppUtils.class) {
            // Copies and empties under the lock, then finishes outside it. The loop walks a copy
            // that later onActivityDestroyed calls cannot change, and finish runs without the
            // class lock held.
            open = new ArrayList<WeakReference<Activity>>(sActivities);
            sActivities.clear();
            sCurrent = null;
        }
        for (WeakReference<Activity> ref : open) {
            Activity a = ref.get();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
    }

    public static void restartApp(Context context, Class<? extends Activity> launcher) {
        Intent intent = new Intent(context, launcher);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK removes the task's
        // existing activities so the launcher starts as the only one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void restartToActivity(Context context, Class<? extends Activity> launcher) {
        restartApp(context, launcher);
    }

    // ---- web pages of the older screens

    private static String page(String path) {
        // Asks AccountStore for the "web" server's address with this path appended.
        return AccountStore.getInstance().buildUrl("web", path);
    }

    public static String getDefaultUrl(Context context) {
        return page("/bookstore");
    }

    public static String getFinishUrl(Context context) {
        return page("/bookstore/finished");
    }

    public static String getHotUrl(Context context) {
        return page("/bookstore/hot");
    }

    public static String getNewUrl(Context context) {
        return page("/bookstore/new");
    }

    public static String getRankUrl(Context context) {
        return page("/bookstore/rank");
    }

    public static String getSortUrl(Context context) {
        return page("/bookstore/sort");
    }

    public static String getSearchUrl(Context context, String keyword) {
        // A null keyword becomes empty, and Uri.encode escapes characters such as spaces and & so
        // the keyword stays one query value.
        return page("/search?q=" + Uri.encode(keyword == null ? "" : keyword));
    }

    /** A page path that the book's cover gives, on the web server. */
    public static String getAuthorUrl(Context context, String path) {
        // The path is passed as given, without escaping; getTypeUrl does the same.
        return AccountStore.getInstance().buildUrl("web", path);
    }

    public static String getTypeUrl(Context context, String path) {
        return AccountStore.getInstance().buildUrl("web", path);
    }

    public static String buildReadUrl(Context context, String bookId, String sourceId, String chapterId) {
        // Each value is escaped with Uri.encode before it joins the query.
        return page("/read?bookId=" + Uri.encode(bookId) + "&sourceId=" + Uri.encode(sourceId)
                + "&cid=" + Uri.encode(chapterId));
    }

    public static String buildUrl(String bookId, String chapterId, Context context) {
        return page("/read?bookId=" + Uri.encode(bookId) + "&cid=" + Uri.encode(chapterId));
    }

    // ---- other apps

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is the only failure turned into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        // Null when the package is absent or has no launcher activity; then nothing starts.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** The app's icon as a bitmap, or null when it isn't installed. */
    public static Bitmap getAppIcon(Context context, String packageName) {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
            if (icon instanceof BitmapDrawable) {
                return ((BitmapDrawable) icon).getBitmap();
            }
            // Drawables that are not bitmaps are drawn onto a new ARGB_8888 bitmap. Math.max(1, …)
            // covers an intrinsic size of -1, which a drawable without a size reports, since
            // createBitmap rejects sizes below 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
                    Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw, or the drawable paints into an empty rectangle.
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
            return bitmap;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Opens the system's installer on the APK file. */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file URI with the APK MIME type lets the system's package installer take the view
        // intent.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void install(Context context, String path) {
        installApk(context, path);
    }
}
