package com.norveza.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Opens and closes the program's screens. The static calls start an intent from a context; the
 * no-argument transition calls that follow them apply the opening animation to the activity that
 * started the last one. The instance calls ({@link #getInstance()}) are the older form, with the
 * activity last.
 */
public class ActivityNavigator {

    private static final ActivityNavigator INSTANCE = new ActivityNavigator();
    private static final int OPEN_ENTER = android.R.anim.fade_in;
    private static final int OPEN_EXIT = android.R.anim.fade_out;

    private static WeakReference<Activity> sLastFrom = new WeakReference<Activity>(null);

    public static ActivityNavigator getInstance() {
        return INSTANCE;
    }

    // ---- static form ----

    /** Starts the intent; from a context that is no activity, as a new task. */
    public static void startActivity(Context context, Intent intent) {
        if (context instanceof Activity) {
            sLastFrom = new WeakReference<Activity>((Activity) context);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, Intent intent) {
        startActivity(context, intent);
    }

    public static void open(Context context, Intent intent) {
        startActivity(context, intent);
    }

    public static void startActivityFromContext(Context context, Intent intent) {
        startActivity(context, intent);
    }

    /** Starts for a result when the context is an activity, else plainly. */
    public static void startActivityForResult(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            sLastFrom = new WeakReference<Activity>((Activity) context);
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            startActivity(context, intent);
        }
    }

    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        startActivityForResult(activity, intent, requestCode);
    }

    /** Gives the last start its opening animation. */
    public static void applyTransition() {
        Activity from = sLastFrom.get();
        if (from != null) {
            from.overridePendingTransition(OPEN_ENTER, OPEN_EXIT);
        }
        sLastFrom.clear();
    }

    public static void overrideTransition() {
        applyTransition();
    }

    public static void applyOpenTransition() {
        applyTransition();
    }

    public static void applyPendingTransition() {
        applyTransition();
    }

    public static void applyOpenAnimation() {
        applyTransition();
    }

    public static void showEnterAnimation() {
        applyTransition();
    }

    public static void afterLaunch() {
        applyTransition();
    }

    /** Forgets the last start, so no transition follows it. */
    public static void resetStack() {
        sLastFrom.clear();
    }

    // ---- instance form ----

    public void startActivity(Intent intent, Activity from) {
        startActivity(from, intent);
        applyTransition();
    }

    public void launchActivity(Intent intent, Activity from) {
        startActivity(intent, from);
    }

    public void openActivity(Intent intent, Activity from) {
        startActivity(intent, from);
    }

    public void launch(Intent intent, Activity from) {
        startActivity(intent, from);
    }

    public void startActivityWithAnim(Intent intent, Activity from) {
        startActivity(intent, from);
    }

    public void startActivityWithTransition(Intent intent, Activity from) {
        startActivity(intent, from);
    }

    public void startActivityForResult(Intent intent, int requestCode, Activity from) {
        startActivityForResult(from, intent, requestCode);
        applyTransition();
    }

    /** Goes back to the screen the intent names, closing the ones above it and this one. */
    public void backToActivity(Intent intent, Activity from) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        from.startActivity(intent);
        from.finish();
    }

    public void finishActivity(Activity activity) {
        activity.finish();
    }

    public void closeActivity(Activity activity) {
        finishActivity(activity);
    }

    public void goBack(Activity activity) {
        finishActivity(activity);
    }

    public void handleBack(Activity activity) {
        finishActivity(activity);
    }
}
