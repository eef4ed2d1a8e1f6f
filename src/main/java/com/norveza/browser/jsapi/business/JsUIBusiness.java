/*
 * Serves a web page's JavaScript bridge calls for UI work: each public method takes a JSON string
 * from the page and returns either a status int or a response string, posting any view changes to
 * the UI thread. Top bar requests flow from runAppTask through TopBarTask into toggleActionBar,
 * which applies visibility, title and background on the UI thread and rebuilds the menu through a
 * worker-then-UI task chain; runningTask is shared so that superseded requests drop their results.
 * Skin calls look skins up in the net skin manager or the skin repository, drive
 * SkinDownloadController instances, and push state back to the page by calling refreshSkinState.
 * The activity, browser view and action bar are shared by every method and are cleared in release.
 */
package com.norveza.browser.jsapi.business;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.norveza.activity.ActionBarActivity;
import com.norveza.activity.MainActivity;
import com.norveza.activity.home.HomeBookStoreStateOrigin;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface.ActionBarMode;
import com.norveza.android.app.AppContext;
import com.norveza.android.task.Task;
import com.norveza.android.task.Task.RunningStatus;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.ImageUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bookstore.home.BookStoreHomeUtils;
import com.norveza.bookstore.home.BookStoreSubTabContentState;
import com.norveza.browser.BrowserTabActivity;
import com.norveza.browser.listener.WebScrollChangedListener;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.SkinInfo;
import com.norveza.model.download.SoftConfigSpUtils;
import com.norveza.skin.SkinConstants;
import com.norveza.skin.SkinDownloadController;
import com.norveza.skin.SkinStateCallback;
import com.norveza.skin.tint.SkinTintUtils;
import com.norveza.skin.bean.SkinBean;
import com.norveza.skin.bean.SkinBean.SkinStateEnum;
import com.norveza.skin.callback.SkinThemeable;
import com.norveza.skin.resource.SkinDrawables;
import com.norveza.skin.data.SkinUnit;
import com.norveza.skin.manager.NetSkinFileManager;
import com.norveza.skin.manager.NetSkinFileManager.FromTypeEnum;
import com.norveza.skin.manager.SkinConfig;
import com.norveza.skin.manager.SkinManager;
import com.norveza.skin.manager.SkinRepository;
import com.norveza.skin.manager.SkinRepository.SkinEntry;
import com.norveza.y4.common.utils.BookTypeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Js业务，专门用来处理UI相关的业务逻辑
 */
public class JsUIBusiness extends JsApiBase implements OnClickListener, SkinStateCallback, SkinThemeable {

    /**
     * Keys and values that controlAppLoading matches against the page's JSON; MESSAGE_KEY is also
     * read by showAppMessage.
     */
    public static final String MESSAGE_KEY = "message";

    public static final String LOAD_ERROR_KEY = "loadError";

    public static final String LOADING_KEY = "loading";

    public static final String SHOW_DIALOG_KEY = "showDialog";

    public static final String SHOW_VALUE = "show";

    public static final String HIDE_VALUE = "hide";

    public static final String OPEN_VALUE = "open";

    public static final String CLOSE_VALUE = "close";

    public static final String DIALOG_MESSAGE_KEY = "dialogMessage";

    /**
     * Per-skin status codes sent to the page, chosen in putSkinStatus; paused and failed downloads
     * are reported as STATUS_DOWNLOADING as well.
     */
    private static final String STATUS_NOT_DOWNLOADED = "0";

    private static final String STATUS_DOWNLOADED = "1";

    private static final String STATUS_RESERVED = "2";

    private static final String STATUS_DOWNLOADING = "3";

    /**
     * Name of the page-side JS function that notifySkinState calls with a success result wrapping
     * one skin's status.
     */
    private static final String JS_REFRESH_SKIN_STATE = "refreshSkinState";

    /**
     * Values compared against the background mode and action fields in applyBackground.
     */
    private static final String STYLE_ALPHA = "alpha";

    private static final String STYLE_IMAGE = "image";

    private static final String STYLE_SCROLL = "scroll";

    /**
     * Page menu items get consecutive ids starting here; isValidMenuId accepts only MENU_ID_BASE
     * up to MENU_ID_BASE + MAX_MENU_ITEMS - 1, that is 1000 to 1019.
     */
    public static final int MENU_ID_BASE = 1000;

    public static final int MAX_MENU_ITEMS = 20;

    private static final String TAG = CommonUtils.getTag("JsUIBusiness");

    private SqBrowserView mBrowserView;

    private Activity mActivity;

    private ActionBar actionBar;

    /**
     * Latest top bar task, replaced on each runAppTask; UI-thread steps compare the task they
     * captured with this field to drop the results of superseded requests.
     */
    private TopBarTask runningTask;

    /**
     * Controller behind the detail-page download button, created lazily with this object as its
     * callback.
     */
    private SkinDownloadController skinDetailController;

    /**
     * Controllers for downloadSkin keyed by skin id, so repeated calls for one skin reuse one
     * controller; created lazily and destroyed in release.
     */
    private Map<Integer, SkinDownloadController> skinControllers;

    private View downloadButton;

    private TextView downloadButtonText;

    /**
     * Title saved by updateTitleVisibility before it blanks the action bar title, and restored
     * when the title is shown again.
     */
    private String mTitle;

    /**
     * Whether updateTitleVisibility currently has the title blanked, so saving and restoring
     * happen only when the state changes.
     */
    private boolean titleHidden = false;

    /**
     * Scroll threshold for hiding the title; it keeps its last value when a later background omits
     * webTopHeight or gives a malformed one, and 0 disables title hiding.
     */
    private int webTopHeight;

    /**
     * Guards getSkinStates so that this object registers with SkinManager only once.
     */
    private boolean skinStoreRegistered;

    /**
     * Parsed form of one rightItem entry, built on the worker thread and turned into an
     * ActionMenuItem on the UI thread.
     */
    private static class MenuItem {

        String text;

        Drawable icon;

        String callback;

        /**
         * True puts the item in the overflow rather than on the bar, and keeps its text even when
         * it has an icon.
         */
        boolean inMore;

    }

    /**
     * Js业务初始化时，需要提供两个参数
     *
     * @param activity
     * @param browserView
     */
    public JsUIBusiness(Activity activity, SqBrowserView browserView) {
        this.mActivity = activity;
        this.mBrowserView = browserView;
        // The action bar is looked up only once, here; if the activity is not an ActionBarActivity
        // it stays null, and the menu and background steps then do nothing.
        ActionBarActivity actionBarAct = getActionBarActivity();
        if (actionBarAct != null) {
            actionBar = actionBarAct.getBdActionBar();
        }

    }

    /**
     * 处理APP全局loading状态
     *
     * @param data
     *            JSON数据
     * @param callback
     *            回调
     * @return 返回JS状态码
     */
    public int controlAppLoading(String data, final ActionBarJsApi.ShareCallback callback) {
        LogUtils.info(TAG, "controlAppLoading() " + data);
        // Empty data shows the failure toast and returns 0, and malformed JSON returns 0 after
        // printing the stack trace. Otherwise 1 is returned as soon as the work is posted, even
        // when the activity is finishing and nothing runs.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                final String message = JsonUtils.getString(jsonObject, MESSAGE_KEY);
                final String loadError = JsonUtils.getString(jsonObject, LOAD_ERROR_KEY);
                final String loading = JsonUtils.getString(jsonObject, LOADING_KEY);
                final String showDialog = JsonUtils.getString(jsonObject, SHOW_DIALOG_KEY);
                final String dialogMessage = JsonUtils.getString(jsonObject, DIALOG_MESSAGE_KEY);

                // Copied to a local so that the check and the post use the same reference.
                Activity activity = mActivity;
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each field is checked on its own, so one call can show a toast, fire
                            // both callbacks and change the dialog; for example
                            // {"message":"ok","loading":"hide"} shows a toast and then calls
                            // onShareMenuHidden.
                            if (!TextUtils.isEmpty(message)) {
                                ToastUtils.showToast(message);
                            }
                            if (SHOW_VALUE.equals(loadError)) {
                                callback.onShareMenuShown();
                            }
                            if (HIDE_VALUE.equals(loading)) {
                                callback.onShareMenuHidden();
                            }
                            if (OPEN_VALUE.equals(showDialog)) {
                                showDialog(true, dialogMessage);
                            }
                            if (CLOSE_VALUE.equals(showDialog)) {
                                showDialog(false, null);
                            }
                        }
                    });
                }
                return 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToast(getFailMessage());
        }
        return 0;
    }

    /**
     * 控制WebView页面的后退、前进和关闭
     *
     * @param data
     *            JSON数据
     * @return 返回JS状态码
     */
    public int controlAppWebViewActivity(String data) {
        LogUtils.error(TAG, "controlAppWebViewActivity() " + data);
        // Returns 0 for empty or malformed data and 1 otherwise; an unknown action or a finishing
        // activity still returns 1 without doing anything.
        if (TextUtils.isEmpty(data)) {
            return 0;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);

            final String action = JsonUtils.getString(jsonObject, "action");
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Navigation runs on the UI thread. goBack and goForward move only when
                        // the history allows it, and goBackOrCloseActivity closes the activity
                        // only when there is no page to go back to.
                        if (TextUtils.equals("goBack", action)) {
                            if (mBrowserView != null && mBrowserView.canGoBack()) {
                                mBrowserView.goBack();
                            }
                        } else if (TextUtils.equals("goForward", action)) {
                            if (mBrowserView != null && mBrowserView.canGoForward()) {
                                mBrowserView.goForward();
                            }
                        } else if (TextUtils.equals("closeActivity", action)) {
                            finish();
                        } else if (TextUtils.equals("goBackOrCloseActivity", action)) {
                            if (mBrowserView != null && mBrowserView.canGoBack()) {
                                mBrowserView.goBack();
                            } else {
                                finish();
                            }
                        }
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
        return 1;
    }

    /**
     * 客户端APP弹出Toast
     *
     * @param data
     *            JSON数据
     * @return 返回JS状态码
     */
    public int showAppMessage(String data) {
        LogUtils.info(TAG, "showAppMessage() " + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String message = JsonUtils.getString(jsonObject, MESSAGE_KEY);
                if (!TextUtils.isEmpty(message) && mActivity != null && !mActivity.isFinishing()) {
                    ToastUtils.showToast(message);
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToast(getFailMessage());
        }
        return 0;

    }

    /**
     * 关闭UI
     */
    private void finish() {
        Activity activity = mActivity;
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Divides the screen width and height by the display density; for example 1080 and 1920 at
     * density 3.0 give width 360.0 and height 640.0. The data argument is only logged, and a JSON
     * failure returns an empty string.
     */
    public String getViewport(String data) {
        LogUtils.info(TAG, "getViewport() " + data);
        String viewport = "";
        try {
            JSONObject json = new JSONObject();
            json.put("width", BookTypeUtils.getScreenWidth(NorvezaApplication.getContext().getApplicationContext())
                    / Resources.getSystem().getDisplayMetrics().density);
            json.put("height", BookTypeUtils.getScreenHeight(NorvezaApplication.getContext().getApplicationContext())
                    / Resources.getSystem().getDisplayMetrics().density);
            viewport = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return viewport;
    }

    /**
     * 设置书城顶部图片高度的js回调
     *
     * @param data
     * @param callBack
     * @return 返回空格
     */
    public String callAppWebTopHeight(String data, final ActionBarJsApi.LoadStateListener callBack) {
        LogUtils.error(TAG, "onCallAppWebTopHeight:" + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            String img_height = JsonUtils.getString(jsonObject, "img_height");

            // The config flag, which defaults to true, chooses between the per-tab store keyed by
            // the current tab id and the single-height store. In both, an empty img_height or the
            // literal "null" stores 0.
            if (SoftConfigSpUtils.getBoolean("configParams_bookstoreVersion", true)) {
                String tabId = BookStoreHomeUtils.getCurrentTabId();
                if (!TextUtils.isEmpty(img_height) && !"null".equals(img_height) && !TextUtils.isEmpty(tabId)) {
                    // A non-numeric height throws NumberFormatException, which is caught below, so
                    // nothing is stored and the listener is not notified.
                    BookStoreSubTabContentState.setBookCityTopImgheight(Integer.parseInt(img_height), tabId);
                } else {
                    BookStoreSubTabContentState.setBookCityTopImgheight(0, tabId);
                }
            } else {
                if (!TextUtils.isEmpty(img_height) && !"null".equals(img_height)) {
                    HomeBookStoreStateOrigin.setBookCityTopImgheight(Integer.parseInt(img_height));
                } else {
                    HomeBookStoreStateOrigin.setBookCityTopImgheight(0);
                }
            }

            // The listener is notified on the UI thread, and only after the height has been
            // stored.
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onLoadStateChanged();
                    }
                }
            });

        } catch (JSONException | NumberFormatException e) {
            LogUtils.error(TAG, e.getMessage());
            e.printStackTrace();
        }
        // A single space is returned in every case, including parse failures.
        return " ";
    }

    public void showDialog(boolean isShow, String message) {
    }

    /**
     * Cancels the previous task before replacing it, then runs the new one synchronously on the
     * calling thread. The action bar work itself is posted to the UI thread and to a worker, so
     * success is returned before that work finishes.
     */
    public String runAppTask(String data) {
        if (runningTask != null) {
            runningTask.cancel();
        }
        runningTask = new TopBarTask(data);
        runningTask.run();
        return successResult(null);
    }

    /**
     * Holds one request's JSON and a cancel flag; the flag is volatile because it is written by
     * runAppTask or release and read by posted UI-thread steps.
     */
    private class TopBarTask implements Runnable {

        private String jsonParam;

        private volatile boolean cancelled;

        public TopBarTask(String data) {
            this.jsonParam = data;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            try {
                // Empty data does nothing, and any parse or runtime failure is only logged.
                if (!TextUtils.isEmpty(jsonParam)) {
                    JSONObject json = new JSONObject(jsonParam);
                    toggleActionBar(cancelled, json);
                }
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
        }
    }

    /**
     * A missing "show" field defaults to showing the bar. Visibility, title and background are
     * applied on the UI thread, and the menu is rebuilt only when the bar is shown.
     */
    private void toggleActionBar(boolean cancelled, JSONObject json) {
        // 先设置ActionBar显示或者隐藏
        boolean show = true;
        if (json.has("show")) {
            show = json.optBoolean("show");
        }

        final boolean showBar = show;
        final boolean skipUpdate = cancelled;
        // runAppTask assigns runningTask before calling run, so this captures the requesting task;
        // the UI step skips its work if a newer request replaced it or it was cancelled before the
        // post ran.
        final TopBarTask owner = runningTask;
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                ActionBarActivity actBarAct = getActionBarActivity();
                if (!skipUpdate && owner == runningTask && !owner.cancelled && actBarAct != null) {
                    actBarAct.showActionBar(showBar);
                    // An empty title leaves the existing title unchanged.
                    String title = json.optString("title");
                    if (!TextUtils.isEmpty(title)) {
                        actBarAct.setActionBarTitle(title);
                    }
                    if (showBar) {
                        applyBackground(json);
                    }
                }
            }
        });

        // 设置ActionBar菜单
        if (show) {
            setActionBarMenu(cancelled, json);
        }
    }

    /**
     * Builds the menu in two chained tasks. The worker stage parses rightItem and loads icons off
     * the UI thread into taskData, and the UI stage replaces the action bar menu with the result.
     */
    private void setActionBarMenu(final boolean killed, final JSONObject json) {
        if (killed) {
            return;
        }
        final TopBarTask owner = runningTask;
        new TaskManager("web_actionbar").addTask(new Task(RunningStatus.WORK_THREAD) {

            @Override
            public TaskData onExecute(TaskData taskData) {
                try {
                    JSONArray menus = json.optJSONArray("rightItem");
                    if (menus != null) {
                        List<MenuItem> itemList = new ArrayList<MenuItem>(menus.length());
                        for (int i = 0; i < menus.length(); i++) {
                            JSONObject item = menus.getJSONObject(i);
                            String iconStr = item.optString("icon");
                            String text = item.optString("text");
                            boolean isNativeIcon = item.optBoolean("native");
                            String callback = item.optString("callBack");
                            boolean inMore = item.optBoolean("inMore");
                            Drawable drawable;
                            // Native icons are drawable resource names looked up in this package.
                            // Other icons go to ImageUtils.loadBitmap, and a null bitmap leaves
                            // the item without an icon.
                            if (isNativeIcon) {
                                int menuIconResId = AppContext.getContext().getResources()
                                        .getIdentifier(iconStr, "drawable", AppContext.getContext().getPackageName());
                                drawable = AppContext.getContext().getResources().getDrawable(menuIconResId);
                            } else {
                                Bitmap bitmap = ImageUtils.loadBitmap(iconStr);
                                if (bitmap != null) {
                                    // 320 is Android's xhdpi density, so the drawable scales the
                                    // bitmap as an xhdpi image when it is drawn.
                                    bitmap.setDensity(320);
                                    drawable = new BitmapDrawable(AppContext.getContext().getResources(), bitmap);
                                } else {
                                    drawable = null;
                                }
                            }

                            MenuItem menuItem = new MenuItem();
                            if (drawable != null) {
                                menuItem.icon = drawable;
                            }
                            menuItem.text = text;
                            menuItem.callback = callback;
                            menuItem.inMore = inMore;
                            itemList.add(menuItem);
                        }

                        taskData.setData(itemList);
                    }
                } catch (Exception e) {
                    // The catch sits outside the loop, so a failure on any one item stops parsing
                    // and leaves no list in taskData.
                    LogUtils.error(TAG, e);
                }
                return taskData;
            }

        }).addTask(new Task(RunningStatus.UI_THREAD) {

            @Override
            public TaskData onExecute(TaskData taskData) {
                // Drops the result when the request was cancelled before queuing or a newer
                // runAppTask replaced it, so an older menu cannot overwrite a newer one.
                if (killed || owner != runningTask || owner.cancelled) {
                    return taskData;
                }
                Activity activity = mActivity;
                if (activity != null && actionBar != null) {
                    // The menu is cleared before the data is checked, so a missing rightItem or a
                    // failed parse leaves the bar without page menu items.
                    actionBar.clearMenu();
                    if (taskData.getData() != null && taskData.getData() instanceof List<?>) {
                        List<MenuItem> menuItemList = (List<MenuItem>) taskData.getData();
                        // Ids start at 1000; with 25 items, only the first 20 (1000 to 1019) are
                        // added before isValidMenuId stops the loop.
                        int id = MENU_ID_BASE;
                        for (MenuItem menuItem : menuItemList) {
                            if (!isValidMenuId(id)) {
                                break;
                            }
                            addMenuItem(menuItem, id, activity, actionBar);
                            id++;
                        }
                        if (actionBar != null) {
                            // 添加菜单之后需要重置alphaHelper
                            actionBar.getAlphaScrollHandler().refresh();
                        }
                    }
                }
                return taskData;
            }

        }).execute();
    }

    /**
     * The mode field picks the alpha or the image style, the action "scroll" makes the bar react
     * to page scrolling, and webTopHeight sets the title-hiding threshold. Any other mode changes
     * nothing except webTopHeight, and a missing background object does nothing.
     */
    private void applyBackground(JSONObject json) {
        try {
            JSONObject bg = json.optJSONObject("background");
            if (bg != null) {
                String mode, imageData, webTopHeightStr;
                boolean alphaTitle, isScroll;
                String action = bg.optString("action");
                mode = bg.optString("mode");
                webTopHeightStr = bg.optString("webTopHeight");
                imageData = bg.optString("imageData");
                alphaTitle = bg.optBoolean("alphaTitle");
                isScroll = STYLE_SCROLL.equals(action);

                // 图片上沉效果需要设置webTopHeight
                if (!TextUtils.isEmpty(webTopHeightStr)) {
                    try {
                        // Stored in the field before the style is applied, so
                        // updateTitleVisibility and later calls that omit the key use this value.
                        webTopHeight = Integer.parseInt(webTopHeightStr);
                    } catch (Exception e) {
                        LogUtils.error(TAG, e);
                    }
                }
                ActionBarActivity activity = getActionBarActivity();
                if (activity != null && actionBar != null && mBrowserView != null) {
                    if (STYLE_ALPHA.equals(mode)) {
                        setAlphaTopBar(activity, mBrowserView, isScroll, webTopHeight, alphaTitle);
                    } else if (STYLE_IMAGE.equals(mode)) {
                        setImageTopBar(activity, mBrowserView, isScroll, webTopHeight, imageData);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
    }

    private void setImageTopBar(ActionBarActivity activity, SqBrowserView browserView, boolean scroll, int webTopHeight,
            String imageData) {
        // In scroll mode the bar shows imageData as its background without a shadow, and the title
        // is re-evaluated at position 0. Otherwise the background is reset, and evaluating at
        // webTopHeight hides the title whenever the threshold is positive.
        if (scroll) {
            activity.showActionBarShadow(false);
            actionBar.setBackgroundImage(imageData);
            updateTitleVisibility(0);
        } else {
            actionBar.resetBackground();
            updateTitleVisibility(webTopHeight);
        }
        WebScrollChangedListener listener = new WebScrollChangedListener() {

            @Override
            public void onScrollChanged(View webView, int scrollX, int scrollY, int oldX, int oldY) {
                if (actionBar != null) {
                    actionBar.onScrolled(scrollY);
                    // Each scroll moves the bar's own effect and re-checks the title against
                    // webTopHeight.
                    updateTitleVisibility(scrollY);
                }
            };
        };

        // Passing null removes any listener set by an earlier style, so only the current style
        // reacts to scrolling.
        browserView.setWebScrollChangedListener(scroll ? listener : null);
    }

    /**
     * Hides the title once scrollY reaches webTopHeight and restores it below that, acting only on
     * a change. For example, with webTopHeight 200, scrolling to 250 saves the title in mTitle and
     * blanks it, and scrolling back to 100 restores mTitle. An already empty title is not saved,
     * but titleHidden still flips.
     */
    private void updateTitleVisibility(int scrollY) {
        if (actionBar != null && webTopHeight > 0) {
            boolean hideTitle = scrollY >= webTopHeight;
            if ((titleHidden && !hideTitle) || (!titleHidden && hideTitle)) {
                if (!hideTitle) {
                    actionBar.setTitle(mTitle);
                } else {
                    if (!TextUtils.isEmpty(actionBar.getTitle())) {
                        mTitle = actionBar.getTitle();
                        actionBar.setTitle("");
                    }
                }
                titleHidden = hideTitle;
            }
        }
    }

    /**
     * Scroll mode hovers the bar over the page, can start the title fully transparent, and passes
     * each scrollY to the alpha scroll handler, which begins at scrollStart. Otherwise the bar
     * sits on top, the title is made opaque, the handler is deactivated and the listener is
     * removed. The shadow is hidden in both cases.
     */
    private void setAlphaTopBar(ActionBarActivity activity, SqBrowserView browserView, boolean scroll, int scrollStart,
            boolean alphaTitle) {
        if (scroll) {
            activity.setActionBarMode(ActionBarMode.HOVER);
            if (alphaTitle) {
                actionBar.setTitleAlpha(0f);
            }
            activity.showActionBarShadow(false);
            actionBar.getAlphaScrollHandler().setScrollStart(scrollStart).setAlphaTitle(alphaTitle).setActive(true);
            browserView.setWebScrollChangedListener(new WebScrollChangedListener() {

                @Override
                public void onScrollChanged(View webView, int scrollX, int scrollY, int oldX, int oldY) {
                    actionBar.getAlphaScrollHandler().onScrollAlpha(scrollY);
                }
            });
        } else {
            activity.setActionBarMode(ActionBarMode.TOP);
            if (alphaTitle) {
                actionBar.setTitleAlpha(1f);
            }
            activity.showActionBarShadow(false);
            actionBar.getAlphaScrollHandler().setActive(false);
            browserView.setWebScrollChangedListener(null);
        }
    }

    /**
     * Returns null when there is no activity or it is not an ActionBarActivity; callers treat null
     * as a reason to skip UI work.
     */
    private ActionBarActivity getActionBarActivity() {
        if (mActivity != null && mActivity instanceof ActionBarActivity) {
            return (ActionBarActivity) mActivity;
        }
        return null;
    }

    /**
     * Items without an icon show their text. Items with an icon are tinted with the color selector
     * and show text only in the overflow. inMore decides between the bar and the overflow, and the
     * page callback becomes the item's jump URL.
     */
    private void addMenuItem(MenuItem menuItem, int id, Activity activity, ActionBar actionBar) {
        if (menuItem != null) {
            ActionMenuItem item;
            if (menuItem.icon == null) {
                item = new ActionMenuItem(activity, id, menuItem.text, 0);
            } else {
                Drawable tintDrawable = SkinTintUtils.tintDrawable(menuItem.icon,
                        SkinDrawables.getColorStateList(R.color.cc2_color_selector));

                item = new ActionMenuItem(activity, id, menuItem.inMore ? menuItem.text : "", tintDrawable);
            }
            item.setShowOnBar(!menuItem.inMore);
            item.setJumpUrl(menuItem.callback);
            actionBar.addMenuItem(item);

            // 添加菜单后重新记录tag
            if (mActivity != null && mActivity instanceof BrowserTabActivity) {
                mBrowserView.setTag(actionBar.getAllMenu());
            }
        }
    }

    /**
     * @param id
     *            测试菜单ID是否有效
     * @return
     */
    public static boolean isValidMenuId(int id) {
        // For example, 1000 and 1019 are valid, while 999 and 1020 are not.
        return id >= MENU_ID_BASE && id < (MENU_ID_BASE + MAX_MENU_ITEMS);
    }

    /**
     * 下载皮肤
     *
     * @param data
     * @return
     */
    public String downloadSkin(String data) {
        // Looks up the skin by id, binds it to that skin's cached controller and starts the
        // store-flow action, after which progress reaches the page through notifySkinState. A
        // missing id reads as 0 through optInt. An unknown skin gives a 303 response with its own
        // message; empty or malformed data, a null activity or a thrown exception gives a 303
        // response with the format message.
        if (!TextUtils.isEmpty(data) && mActivity != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int skinId = jsonObject.optInt("id");
                SkinInfo skinInfo = findSkinInfo(skinId);
                if (skinInfo != null) {
                    SkinDownloadController controller = getSkinController(skinInfo);
                    controller.bindSkin(skinInfo);
                    controller.handleSkinAction(mActivity, false, false, FromTypeEnum.SKIN_STORE);
                    return successResult(null);
                } else {
                    return buildResponse(303, null, "skin not exist or not downloaded");
                }
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
        }
        return buildResponse(303, null, "data is empty or format error");
    }

    /**
     * Net skins come from NetSkinFileManager; other ids are looked up with findSkinBean and
     * converted. Returns null when neither source knows the id.
     */
    private SkinInfo findSkinInfo(int skinId) {
        SkinInfo target = null;

        // 从网络皮肤管理类中查找
        if (SkinConfig.isNetSkin(skinId)) {
            target = NetSkinFileManager.getSkinInfoById(skinId);
        } else {
            // 非网络皮肤从内存中找
            SkinBean skinBean = findSkinBean(skinId);
            if (skinBean != null) {
                target = skinBean.toSkinInfo();
            }
        }
        return target;
    }

    /**
     * Keeps one controller per skin id. Its callback ignores state changes and forwards progress
     * to the page on the UI thread, always for the skinInfo the controller was first created with.
     */
    private SkinDownloadController getSkinController(SkinInfo skinInfo) {
        if (skinControllers == null) {
            skinControllers = new HashMap<Integer, SkinDownloadController>();
        }
        SkinDownloadController controller = skinControllers.get(skinInfo.getSkinId());
        if (controller == null) {
            controller = new SkinDownloadController(new SkinStateCallback() {

                @Override
                public void onStateChanged(SkinStateEnum state) {

                }

                @Override
                public void onProgress(final SkinStateEnum state, final float progress) {
                    runOnUIThread(new Runnable() {

                        @Override
                        public void run() {
                            notifySkinState(state, progress, skinInfo);
                        }
                    });
                }
            });

            skinControllers.put(skinInfo.getSkinId(), controller);
        }
        return controller;
    }

    private void notifySkinState(SkinStateEnum state, float progress, SkinInfo skinInfo) {
        // DOWNLOADING updates with progress above zero are skipped, so the page hears the start of
        // a download but not each percentage.
        if (skinInfo != null && (state != SkinStateEnum.DOWNLOADING || !(progress > 0))) {
            try {
                JSONObject object = new JSONObject();
                putSkinStatus(object, state, skinInfo, skinInfo.getSkinId());
                String response = successResult(object);
                SqBrowserView browserView = mBrowserView;
                if (browserView != null) {
                    // The page's refreshSkinState receives a success result wrapping an object
                    // such as {"12":{"status":"1","ver":...}} for a downloaded skin 12.
                    String js = JS_REFRESH_SKIN_STATE + "(" + response + ")";
                    browserView.loadUrl("javascript:" + js, false);
                }
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
        }
    }

    /**
     * Created lazily and shared by the detail button; it is built with this object as its
     * SkinStateCallback, so its state reports arrive at onStateChanged and onProgress.
     */
    private SkinDownloadController getSkinDetailController() {
        if (skinDetailController == null) {
            skinDetailController = new SkinDownloadController(this);
        }
        return skinDetailController;
    }

    /**
     * 解析皮肤的详细信息并在详情页显示下载按钮
     *
     * @param data
     * @return
     */
    public String storeSkinInfo(String data) {
        // Builds a SkinInfo from the page's fields, but uses the record NetSkinFileManager already
        // holds for that id when there is one. Parse errors are only logged, and success is
        // returned in every case.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                int id = json.optInt("id");
                String imgUrl = json.optString("imgUrl");
                String name = json.optString("name");
                long size = json.optLong("size");
                String downloadUrl = json.optString("downloadUrl");
                String version = json.optString("version");
                String md5 = json.optString("md5");
                String desc = json.optString("desc");
                SkinInfo info = new SkinInfo();
                info.setSkinId(id);
                info.setImageUrl(imgUrl);
                info.setName(name);
                info.setSize(size);
                info.setDownloadUrl(downloadUrl);
                info.setVersion(version);
                info.setMd5(md5);
                info.setDescription(desc);

                SkinInfo skinInfo = NetSkinFileManager.getSkinInfoById(info.getSkinId());
                showSkinDetail(skinInfo == null ? info : skinInfo);

            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
        }
        return successResult(null);
    }

    private void showSkinDetail(final SkinInfo skinInfo) {
        if (mActivity != null) {
            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    // updateDownloadButton returns early while downloadButton is null, so the
                    // button is added before the skin is bound.
                    addDownloadButton();
                    getSkinDetailController().bindSkin(skinInfo);
                }
            });
        }
    }

    /**
     * Inflated and attached as a footer only once; later calls reuse the same view and text, and
     * this object handles its clicks.
     */
    private void addDownloadButton() {
        if (mActivity != null && mActivity instanceof ActionBarActivity) {
            ActionBarActivity activity = (ActionBarActivity) mActivity;
            if (downloadButton == null) {
                downloadButton = View.inflate(activity, R.layout.act_skin_store_download_btn, null);
                downloadButtonText = (TextView) downloadButton.findViewById(R.id.tv_skin_download);
                activity.addFooterView(downloadButton);
                downloadButton.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onStateChanged(SkinStateEnum state) {
        // Refreshes the label without progress; unlike onProgress, it does not post to the UI
        // thread.
        updateDownloadButton(state, 0);
    }

    @Override
    public void onProgress(final SkinStateEnum state, final float progress) {
        // Updates run on the UI thread; once the skin reaches HAS_RESER, the bookshelf tab is
        // opened and this activity is closed.
        runOnUIThread(new Runnable() {

            @Override
            public void run() {
                updateDownloadButton(state, progress);
                Activity activity = mActivity;
                if (state == SkinStateEnum.HAS_RESER && activity != null) {
                    MainActivity.openTab(activity, "tag_bookshelf");
                    activity.finish();
                }
            }
        });
    }

    /**
     * Maps the detail controller's state to the label. The button is re-enabled first, so only
     * HAS_RESER leaves it disabled. Progress is a fraction: 0.456 while downloading shows 45 in
     * the pause text. States not listed fall back to the download-and-use label.
     */
    private void updateDownloadButton(SkinStateEnum state, float progress) {
        Activity activity = mActivity;
        if (activity == null || downloadButton == null) {
            return;
        }

        downloadButton.setEnabled(true);

        if (state == SkinStateEnum.HAS_RESER) {
            downloadButtonText.setText(R.string.skin_already_used);
            downloadButton.setEnabled(false);
        } else if (state == SkinStateEnum.DOWNLOAD_FAILED || state == SkinStateEnum.DOWNLOAD_PAUSED) {
            downloadButtonText.setText(R.string.skin_download_resume);
        } else if (state == SkinStateEnum.DOWNLOADED) {
            downloadButtonText.setText(R.string.skin_use);
        } else if (state == SkinStateEnum.NOT_START) {
            downloadButtonText.setText(R.string.skin_download);
        } else if (state == SkinStateEnum.DOWNLOADING) {
            downloadButtonText.setText(AppContext.getContext().getResources().getString(R.string.skin_download_pause,
                    Integer.toString((int) (progress * 100))));
        } else {
            downloadButtonText.setText(R.string.skin_download_and_use);
        }
    }

    /**
     * 获得当前皮肤信息
     *
     * @param data
     * @return
     */
    public String getCurrentSkinInfo(String data) {
        // data is not used; a JSON failure returns notModifiedResult instead of a success result.
        try {
            SkinUnit skinUnit = SkinConfig.getCurrentSkinUnit();
            JSONObject json = new JSONObject();
            json.put("id", skinUnit.getSkinId());
            json.put("skinVer", skinUnit.getVersion());
            json.put("skinVersionPrefix", SkinConstants.VERSION_PREFIX);
            return successResult(json);
        } catch (JSONException e) {
            return notModifiedResult();
        }
    }

    /**
     * Expects a JSON array of objects that each carry an id. Net-skin ids are batched into one
     * NetSkinFileManager lookup, the rest are resolved with findSkinBean, and unknown ids are left
     * out. The result maps each id, as a string, to its status and version. Empty data, a
     * non-array or an entry without a numeric id returns the 303 error.
     */
    public String getSkinStates(String data) {
        String result = buildResponse(303, null, "data param error");
        if (TextUtils.isEmpty(data)) {
            return result;
        }

        // Registering makes onThemeUpdate push the newly applied skin's state to the page.
        if (!skinStoreRegistered) {
            skinStoreRegistered = true;
            SkinManager.registerThemeable(this);
        }
        try {
            JSONArray skins = new JSONArray(data);
            List<Integer> localIds = new ArrayList<Integer>(skins.length());
            List<SkinBean> skinBeanList = new ArrayList<SkinBean>();
            for (int i = 0; i < skins.length(); i++) {
                JSONObject json = skins.getJSONObject(i);
                int skinId = json.getInt("id");
                if (SkinConfig.isNetSkin(skinId)) {
                    localIds.add(skinId);
                } else {
                    SkinBean skinBean = findSkinBean(skinId);
                    if (skinBean != null) {
                        skinBeanList.add(skinBean);
                    }
                }
            }

            List<SkinBean> skinBeans = NetSkinFileManager.getSkinBeans(localIds);
            if (skinBeans != null && !skinBeans.isEmpty()) {
                skinBeanList.addAll(skinBeans);
            }

            JSONObject results = new JSONObject();

            for (SkinBean skinBean : skinBeanList) {
                SkinStateEnum skinState = skinBean.getSkinState();
                int skinId = skinBean.getSkinId();
                putSkinStatus(results, skinState, skinBean.toSkinInfo(), skinId);
            }
            result = successResult(results);
        } catch (JSONException e) {
            return result;
        }
        return result;
    }

    /**
     * Checks the repository's bean list first and then its stored entry. The fallback bean is
     * built from a SkinInfo that carries only the id and the entry unit's version.
     */
    private SkinBean findSkinBean(int skinId) {
        // 首先尝试从皮肤列表中查找
        List<SkinBean> beans = SkinRepository.getInstance().getAllBeans();
        if (beans != null) {
            for (SkinBean bean : beans) {
                if (bean.getSkinId() == skinId) {
                    return bean;
                }
            }
        }

        SkinBean target;
        // 如果仍然找不到，那么去皮肤存储类里面找
        SkinEntry entry = SkinRepository.getInstance().getEntry(skinId);
        if (entry != null && entry.skinId == skinId && entry.unit != null) {
            SkinInfo info = new SkinInfo();
            info.setSkinId(skinId);
            info.setVersion(entry.unit.getVersion());
            target = SkinBean.fromSkinInfo(info);
        } else {
            target = null;
        }

        return target;
    }

    /**
     * Writes a status and a version under the skin id as a string key. DOWNLOADED maps to "1",
     * HAS_RESER to "2", downloading, paused or failed to "3", and any other state to "0"; ver is
     * omitted when skinInfo is null.
     */
    private void putSkinStatus(JSONObject results, SkinStateEnum skinState, SkinInfo skinInfo, int skinId)
            throws JSONException {
        JSONObject obj = new JSONObject();
        String status = STATUS_NOT_DOWNLOADED;
        if (skinState == SkinStateEnum.DOWNLOADED) {
            status = STATUS_DOWNLOADED;
        } else if (skinState == SkinStateEnum.HAS_RESER) {
            status = STATUS_RESERVED;
        } else if (skinState == SkinStateEnum.DOWNLOADING || skinState == SkinStateEnum.DOWNLOAD_PAUSED
                || skinState == SkinStateEnum.DOWNLOAD_FAILED) {
            status = STATUS_DOWNLOADING;
        }
        obj.put("status", status);
        if (skinInfo != null) {
            obj.put("ver", skinInfo.getVersion());
        }
        results.put(Integer.toString(skinId), obj);
    }

    @Override
    public void release() {
        if (skinDetailController != null) {
            skinDetailController.onDestroy();
        }

        if (skinControllers != null) {
            for (SkinDownloadController controller : skinControllers.values()) {
                controller.onDestroy();
            }
            skinControllers.clear();
        }

        if (runningTask != null) {
            runningTask.cancel();
        }

        actionBar = null;
        mActivity = null;
        mBrowserView = null;
    }

    @Override
    public void onClick(View v) {
        // The controller performs the action for its current state and returns a state, which
        // selects the statistics event code; any state other than the three named ones uses the
        // last code.
        SkinStateEnum state = getSkinDetailController().handleSkinAction(v.getContext(), true, true,
                FromTypeEnum.SKIN_DETAIL);

        // 皮肤下载使用统计
        StatisticsAgent.onEvent("SkinDetailActivity",
                state == SkinStateEnum.DOWNLOADING ? "s_d_c_p" : state == SkinStateEnum.DOWNLOADED ? "s_d_c_u"
                        : state == SkinStateEnum.NOT_START ? "s_d_c_d" : "s_d_c_c");

    }

    @Override
    public void onThemeUpdate() {
        SkinInfo skinInfo = findSkinInfo(SkinConfig.getCurrentSkinId());
        if (skinInfo != null) {
            notifySkinState(SkinStateEnum.HAS_RESER, 0, skinInfo);
        }
    }

}
