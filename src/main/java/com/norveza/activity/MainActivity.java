/*
 * Hosts the main screen's tabs in one content frame under a row of tab buttons, builds each tab's
 * page the first time it is chosen, and switches tabs by showing one page and hiding the rest.
 * Other screens reach it through openTab or one of its forwarding aliases. The tab tag arrives as
 * an intent extra in onCreate or onNewIntent and is passed to switchTab. Bookshelf and search
 * pages are fragments, book store and writer pages are states whose select, resume, pause and
 * destroy calls follow this activity, and the personal page is a plain label. The shelf's edit
 * mode is signalled to every added handler as message 1 from the manage button and 2 from the edit
 * bar.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.activity.home.BookCityStateBase;
import com.norveza.android.ui.slidemenu.SlideMenuDelegate;
import com.norveza.app.BaseState;
import com.norveza.app.BaseTabState;
import com.norveza.app.SlideMenuActivity;
import com.norveza.common.AppUtils;
import com.norveza.common.utils.ToastUtil;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.ShelfController;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.douticket.DouTicketFetchManager;
import com.norveza.fragments.BookShelfParentFragment;
import com.norveza.fragments.SearchParentFragment;
import com.norveza.notice.NoticePopupManager;
import com.norveza.notice.RedeemCodeManager;
import com.norveza.service.share.command.CommandIdentifyManager;
import com.norveza.writer.home.HomeWriterState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面：书架、书城、搜索、作家、个人五个Tab。其它界面用 "com.norveza.intent.extra.TAB_NAME"
 * 指定要打开的Tab。
 */
public class MainActivity extends SlideMenuActivity {

    /**
     * The tab named by this extra is chosen; switchTab falls back to the bookshelf when the extra
     * is missing or matches none of the tags below.
     */
    public static final String EXTRA_TAB_NAME = "com.norveza.intent.extra.TAB_NAME";

    public static final String TAG_BOOKSHELF = "tag_bookshelf";
    public static final String TAG_BOOKSTORE = "tag_bookstore";
    public static final String TAG_SEARCHBOOK = "tag_searchbook";
    public static final String TAG_WRITER = "tag_writer";
    public static final String TAG_PERSONAL = "tag_personal";

    /**
     * TAB_TAGS and TAB_LABELS are parallel. Index i is both the i-th button added in onCreate and
     * that tab's label, so switchTab's TAB_TAGS[i] against getChildAt(i) relies on both arrays
     * keeping the same order and length.
     */
    private static final String[] TAB_TAGS = {TAG_BOOKSHELF, TAG_BOOKSTORE, TAG_SEARCHBOOK,
            TAG_WRITER, TAG_PERSONAL};
    private static final int[] TAB_LABELS = {R.string.main_tab_bookshelf, R.string.main_tab_bookstore,
            R.string.main_tab_searchbook, R.string.main_tab_writer, R.string.main_tab_personal};

    /** The shelf's books; the bookshelf tab fills it. */
    public List<BookMarkInfo> bookList = new ArrayList<BookMarkInfo>();
    /** The bookshelf tab's controller. */
    public ShelfController shelfController;
    /** The shelf's edit bar, shown instead of the tab bar while the shelf is edited. */
    public EditBar bottomBar;

    private FrameLayout mTabContent;
    private LinearLayout mTabBar;
    private View mShelfManageButton;
    /**
     * Each tab's page, created lazily by switchTab and kept afterwards; its keys are the tabs
     * visited so far, and switchTab hides every page but the chosen one.
     */
    private final Map<String, View> mTabPages = new HashMap<String, View>();
    /** The tabs whose page is a state, which selection creates, resumes and pauses. */
    private final Map<String, BaseState> mTabStates = new HashMap<String, BaseState>();
    /** The bookshelf tab's handlers: 1 enters the shelf's edit mode, 2 leaves it. */
    private final List<Handler> mShelfHandlers = new ArrayList<Handler>();
    /**
     * Null until the first switchTab in onCreate; after that it is one of TAB_TAGS, since
     * switchTab replaces an unknown tag before storing it.
     */
    private String mCurrentTabTag;
    /** The pages that follow the main screen's touches. */
    private final List<ActivityCallback> mCallbacks = new ArrayList<ActivityCallback>();

    /** A page that follows the main screen's touches (the category page's swipes). */
    public interface ActivityCallback {
        void onTouchEvent(MotionEvent event);
    }

    /** The bar that the shelf shows while it is edited; its button leaves edit mode. */
    public class EditBar {
        private final View mView;

        /**
         * A click anywhere on the bar sends message 2 to every shelf handler, which is the
         * edit-mode exit.
         */
        EditBar(View view) {
            mView = view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendShelfMessage(2);
                }
            });
        }

        public void setVisible(boolean visible) {
            mView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 从闪屏进入主界面；从闪屏来时不要切换动画。
     */
    public static void start(Activity activity, boolean fromSplash) {
        // No tab extra is added, so onCreate opens the bookshelf; the zero transition pair
        // suppresses the animation when coming from the splash screen.
        activity.startActivity(new Intent(activity, MainActivity.class));
        if (fromSplash) {
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * 打开主界面并切到指定的Tab（tag_bookshelf、tag_bookstore、tag_searchbook、tag_writer、tag_personal）。
     */
    public static void openTab(Context context, String tabTag) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_TAB_NAME, tabTag);
        // A context that is not an activity has no task to join, so Android requires a new task
        // here or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * open, selectTab, showTab, switchToTab and startWithTab all forward unchanged to openTab.
     */
    public static void open(Context context, String tabTag) {
        openTab(context, tabTag);
    }

    public static void selectTab(Context context, String tabTag) {
        openTab(context, tabTag);
    }

    public static void showTab(Context context, String tabTag) {
        openTab(context, tabTag);
    }

    public static void switchToTab(Context context, String tabTag) {
        openTab(context, tabTag);
    }

    public static void startWithTab(Context context, String tabTag) {
        openTab(context, tabTag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent so its views can be found and wired before setContentView
        // attaches the root.
        View root = getLayoutInflater().inflate(R.layout.act_main, null);
        mTabContent = (FrameLayout) root.findViewById(R.id.main_tab_content);
        mTabBar = (LinearLayout) root.findViewById(R.id.main_tab_bar);
        bottomBar = new EditBar(root.findViewById(R.id.main_shelf_edit_bar));
        mShelfManageButton = root.findViewById(R.id.actionbar_manager_main);
        mShelfManageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode takes two steps: the controller is flagged first, then the
                // handlers get message 1. shelfController is assigned a few lines below, before
                // any click can arrive.
                shelfController.setEditing(true);
                sendShelfMessage(1);
            }
        });
        // Assigned before the first switchTab, so it is set before any tab page is built.
        shelfController = (ShelfController) ControllerFactory.getInstance().createController(2, this);
        // Buttons are added in TAB_TAGS order, which switchTab and updateTabState rely on when
        // they map a child index to a tag.
        for (int i = 0; i < TAB_TAGS.length; i++) {
            mTabBar.addView(createTabButton(TAB_TAGS[i], TAB_LABELS[i]));
        }
        setContentView(root);
        // A missing extra gives null, which switchTab turns into the bookshelf tab.
        switchTab(getIntent().getStringExtra(EXTRA_TAB_NAME));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps the new intent so later getIntent calls see this tab request rather than the one
        // that created the activity.
        setIntent(intent);
        String tabTag = intent.getStringExtra(EXTRA_TAB_NAME);
        // Unlike onCreate, an empty or absent tag keeps the current tab instead of falling back to
        // the bookshelf.
        if (!TextUtils.isEmpty(tabTag)) {
            switchTab(tabTag);
        }
    }

    @Override
    public SlideMenuDelegate createMenuDelegate() {
        // 主界面没有侧边栏菜单
        return null;
    }

    /**
     * A callback already in the list is skipped, so it is not called twice for one touch.
     */
    public void registerCallback(ActivityCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every registered page sees each touch first, and the event still goes on to normal view
        // dispatch whatever they do with it.
        for (ActivityCallback callback : mCallbacks) {
            callback.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * No duplicate check, so each added handler gets every later shelf message, and one added
     * twice gets each message twice.
     */
    public void addHandler(Handler handler) {
        mShelfHandlers.add(handler);
    }

    /** Shows the shelf's manage button while the bookshelf tab is selected. */
    public void setShelfEditable(boolean editable) {
        // Visible only when the caller allows it and the bookshelf is current, so a call made
        // while another tab shows hides the button.
        mShelfManageButton.setVisibility(editable && TAG_BOOKSHELF.equals(mCurrentTabTag)
                ? View.VISIBLE : View.GONE);
    }

    public void setBottomBarVisible(boolean visible) {
        mTabBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showToast(String text) {
        ToastUtil.show(this, text);
    }

    private void sendShelfMessage(int what) {
        for (Handler handler : mShelfHandlers) {
            handler.sendEmptyMessage(what);
        }
    }

    public String getCurrentTabTag() {
        return mCurrentTabTag;
    }

    /** Shows the current tab's button as selected or not. */
    public void updateTabState(boolean selected) {
        // indexOfTab gives -1 before any tab is chosen, and then nothing changes.
        int index = indexOfTab(mCurrentTabTag);
        if (index >= 0) {
            TextView button = (TextView) mTabBar.getChildAt(index);
            button.setSelected(selected);
            button.setTextColor(getResources().getColor(
                    selected ? R.color.main_tab_text_selected : R.color.main_tab_text));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The state is resumed only if it is still selected and not already resumed, so a state
        // that switchTab resumed is not resumed twice.
        BaseState state = mTabStates.get(mCurrentTabTag);
        if (state != null && state.isSelected() && !state.isResumed()) {
            state.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the state with the activity keeps its resumed flag in step; onResume above
        // resumes it on return.
        BaseState state = mTabStates.get(mCurrentTabTag);
        if (state != null && state.isResumed()) {
            state.onPause();
        }
    }

    /** The reader is started from this activity for the shelf (request 1001): its result goes to the shelf tab. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded only for request 1001 and only if the shelf fragment exists, that is, once the
        // bookshelf tab has been built.
        Fragment shelf = getSupportFragmentManager().findFragmentById(R.id.main_page_bookshelf);
        if (requestCode == 1001 && shelf != null) {
            shelf.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Only states in mTabStates, the visited store and writer tabs, are destroyed here;
        // fragment pages are left to the fragment manager.
        for (BaseState state : mTabStates.values()) {
            state.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 切换到指定的Tab；未知或空的名字打开书架。
     */
    private void switchTab(String tabTag) {
        // For example null, "" or "tag_foo" give -1 and become tag_bookshelf.
        if (indexOfTab(tabTag) < 0) {
            tabTag = TAG_BOOKSHELF;
        }
        // Choosing the shown tab again builds and switches nothing. A BaseTabState page only gets
        // onTabClicked, and the notice, redeem, command and ticket checks at the end are skipped.
        if (tabTag.equals(mCurrentTabTag)) {
            BaseState current = mTabStates.get(tabTag);
            if (current instanceof BaseTabState) {
                ((BaseTabState) current).onTabClicked();
            }
            return;
        }
        // The old state is unselected and paused before the new page appears; on the first call
        // mCurrentTabTag is null and no state matches.
        BaseState previous = mTabStates.get(mCurrentTabTag);
        if (previous != null) {
            previous.onUnSelected();
            if (previous.isResumed()) {
                previous.onPause();
            }
        }
        View page = mTabPages.get(tabTag);
        // Each tab's page is built once and afterwards only shown or hidden, so a tab keeps its
        // content when the user comes back to it.
        if (page == null) {
            page = createTabPage(tabTag);
            mTabPages.put(tabTag, page);
        }
        for (Map.Entry<String, View> entry : mTabPages.entrySet()) {
            entry.getValue().setVisibility(entry.getKey().equals(tabTag) ? View.VISIBLE : View.GONE);
        }
        mCurrentTabTag = tabTag;
        // Called after mCurrentTabTag is updated, because setShelfEditable checks the current tag.
        setShelfEditable(TAG_BOOKSHELF.equals(tabTag));
        BaseState state = mTabStates.get(tabTag);
        if (state != null) {
            state.onSelected();
            // A state fresh from createTabPage has had onCreate but not onResume, so its first
            // selection both selects and resumes it.
            if (!state.isResumed()) {
                state.onResume();
            }
        }
        // Same colouring as updateTabState, but applied to every button so the previous tab's
        // button is cleared too.
        for (int i = 0; i < mTabBar.getChildCount(); i++) {
            View button = mTabBar.getChildAt(i);
            boolean selected = TAB_TAGS[i].equals(tabTag);
            button.setSelected(selected);
            ((TextView) button).setTextColor(getResources().getColor(
                    selected ? R.color.main_tab_text_selected : R.color.main_tab_text));
        }
        // These per-tab checks run on each real tab change, after the new page is visible.
        NoticePopupManager.showNoticeIfNeeded(this, tabTag);
        RedeemCodeManager.checkRedeemCodeOnTab(this, tabTag);
        CommandIdentifyManager.onTabSelected(this, tabTag);
        DouTicketFetchManager.getInstance().showForTag(this, tabTag);
    }

    /**
     * Linear search over the tags; equals on the constants returns false for null, so a null tag
     * gives -1.
     */
    private static int indexOfTab(String tabTag) {
        for (int i = 0; i < TAB_TAGS.length; i++) {
            if (TAB_TAGS[i].equals(tabTag)) {
                return i;
            }
        }
        return -1;
    }

    private View createTabButton(final String tabTag, int labelRes) {
        TextView button = new TextView(this);
        button.setText(labelRes);
        button.setGravity(Gravity.CENTER);
        button.setTag(tabTag);
        // Zero width with weight 1 splits the bar's width equally among the buttons.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(tabTag);
            }
        });
        return button;
    }

    /**
     * 每个Tab的页面：书架和搜索是Fragment，书城是书城网页，作家Tab是原创首页；个人Tab还没有页面，显示Tab的名字。
     * 页面加在内容区里，书架的管理按钮之下。
     */
    private View createTabPage(String tabTag) {
        // Fragment pages return early and get no state, so the BaseState calls in switchTab,
        // onResume and onPause pass them by.
        if (TAG_BOOKSHELF.equals(tabTag)) {
            return addFragmentPage(R.id.main_page_bookshelf, new BookShelfParentFragment());
        }
        if (TAG_SEARCHBOOK.equals(tabTag)) {
            return addFragmentPage(R.id.main_page_searchbook, new SearchParentFragment());
        }
        View page;
        BaseState state = null;
        if (TAG_BOOKSTORE.equals(tabTag)) {
            state = new BookStoreState();
        } else if (TAG_WRITER.equals(tabTag)) {
            state = new HomeWriterState();
        }
        if (state != null) {
            state.setActivity(this);
            // The order is: activity set, onCreate, registered in mTabStates, and then the view is
            // built with mTabContent as host.
            state.onCreate(null, null);
            mTabStates.put(tabTag, state);
            page = state.createHostView(mTabContent, null);
        } else {
            TextView label = new TextView(this);
            // Only the personal tab reaches this branch, since the other tags return or get a
            // state above.
            label.setText(TAB_LABELS[indexOfTab(tabTag)]);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(20);
            page = label;
        }
        addPage(page);
        return page;
    }

    private View addFragmentPage(int id, Fragment fragment) {
        FrameLayout page = new FrameLayout(this);
        page.setId(id);
        addPage(page);
        // If the fragment manager already holds a fragment for this id, as after a restore, the
        // new one is not added a second time. commitNow performs the add before the page is
        // returned.
        if (getSupportFragmentManager().findFragmentById(id) == null) {
            getSupportFragmentManager().beginTransaction().add(id, fragment).commitNow();
        }
        return page;
    }

    private void addPage(View page) {
        // Index 0 places each new page beneath the frame's existing children, so views already in
        // the frame stay drawn on top of the pages.
        mTabContent.addView(page, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The book store tab: the store's web page. */
    private static class BookStoreState extends BookCityStateBase {
        @Override
        protected String getUrl() {
            // The store address comes from AppUtils for the hosting activity and is read each time
            // getUrl is called.
            return AppUtils.getDefaultUrl(getActivity());
        }
    }
}
