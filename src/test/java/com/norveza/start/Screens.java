package com.norveza.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.aliwx.android.core.imageloader.api.ImageLoader;
import com.norveza.account.manager.AccountManager;
import com.norveza.android.app.AppContext;
import com.norveza.android.app.AppInitializer;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.ViewUtils;
import com.norveza.app.ActivityLifecycleTracker;
import com.norveza.app.AppInstaller;
import com.norveza.app.AppStartupHelper;
import com.norveza.base.common.CommonParams;
import com.norveza.base.model.state.LoginStateHelper;
import com.norveza.common.AppCallback;
import com.norveza.database.model.UserInfo;
import com.norveza.skin.manager.SkinManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** For tests: logs a user in, waits for what comes on other threads, looks at what a screen shows. */
public final class Screens {

    public interface Condition {
        boolean met();
    }

    private Screens() {
    }

    /**
     * Lets the test's first click through ViewUtils' double-tap guard: its static last click, from an
     * earlier test of the class, stays while Robolectric sets the clock back; one click now and 500 ms on.
     */
    public static void clearClickGuard() {
        ViewUtils.isClickValid();
        SystemClock.sleep(500);
    }

    /**
     * The start-up calls of the program's Application (NorvezaApplication's base class and
     * onCreate in the main process), in its order, other than its signature check.
     */
    public static void startUp() {
        clearClickGuard();
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        AppInstaller.install(app);
        if (LoginStateHelper.isInitEnabled()) {
            AppInitializer.getInstance().init();
        }
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        CommonParams.setCallback(new AppCallback());
        ImageLoader.setAppContext(app);
        SkinManager.init();
        AppStartupHelper.onMainProcessCreated();
    }

    /** Stores the user as the logged-in account, as a login does. */
    public static void logIn(String userId, String mobile) {
        logIn(userId, mobile, null);
    }

    /** The same, with the balance that the account shows. */
    public static void logIn(String userId, String mobile, String balance) {
        UserInfo user = new UserInfo();
        user.setUserId(userId);
        user.setMobile(mobile);
        user.setBalance(balance);
        AccountManager.getInstance().saveUserInfo(RuntimeEnvironment.getApplication(), user, false);
    }

    /** Runs the main looper until the condition holds, for 30 s at most. */
    public static void waitFor(Condition condition) throws InterruptedException {
        waitFor(0, condition);
    }

    /** The same, moving the looper's clock on by this many ms a turn, so delayed posts come due. */
    public static void waitFor(long clockMillis, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(clockMillis, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the screen's task chain (its mTaskManager) has ended, as the screen's own check
     * asks before it queues more work: a job asked for while the chain runs is dropped.
     */
    public static void waitForTaskChain(final Object screen) throws InterruptedException {
        waitFor(new Condition() {
            @Override
            public boolean met() {
                TaskManager chain = ReflectionHelpers.getField(screen, "mTaskManager");
                return chain == null || chain.isFinished();
            }
        });
    }

    /** Runs the main looper until the latest toast shows the text, for 30 s at most. */
    public static void awaitToast(String text) throws InterruptedException {
        awaitToast(0, text);
    }

    /** The same, moving the looper's clock on by this many ms a turn, so delayed posts come due. */
    public static void awaitToast(long clockMillis, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(clockMillis, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Waits until the web view has loaded a URL holding this part (a page's callback), and gives it. */
    public static String waitForLoadedUrl(final WebView view, final String part) throws InterruptedException {
        waitFor(new Condition() {
            @Override
            public boolean met() {
                String url = shadowOf(view).getLastLoadedUrl();
                return url != null && url.contains(part);
            }
        });
        return shadowOf(view).getLastLoadedUrl();
    }

    /** Waits until the activity starts another one, and gives that one's intent. */
    public static Intent waitForStart(final Activity activity) throws InterruptedException {
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    public static View laidOut(Activity activity) {
        return laidOut(activity.getWindow().getDecorView());
    }

    /** Runs the main looper, then lays the view out at a phone's size (480 x 800). */
    public static View laidOut(View decor) {
        shadowOf(Looper.getMainLooper()).idle();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return decor;
    }

    /** The text view showing exactly this text, in the view or below it, or null. */
    public static TextView findText(View view, String text) {
        return findText(view, text, true);
    }

    /** The first text view whose text holds this text, in the view or below it, or null. */
    public static TextView findTextContaining(View view, String text) {
        return findText(view, text, false);
    }

    private static TextView findText(View view, String text, boolean whole) {
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (whole ? text.equals(shown) : shown.contains(text)) {
                return (TextView) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text, whole);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type, the view itself or one below it, or null. */
    public static <T> T find(View view, Class<T> type) {
        return find(view, type, false);
    }

    /** The first shown view of the type (no view on its way down is hidden), or null. */
    public static <T> T findShown(View view, Class<T> type) {
        return find(view, type, true);
    }

    private static <T> T find(View view, Class<T> type, boolean shown) {
        if (shown && view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until a dialog that shows the text is open, and gives it. */
    public static Dialog awaitDialog(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()
                    && findText(laidOut(dialog.getWindow().getDecorView()), text) != null) {
                return dialog;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with " + text);
    }
}
