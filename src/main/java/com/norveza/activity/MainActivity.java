package com.norveza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.android.ui.slidemenu.SlideMenuDelegate;
import com.norveza.app.BaseTabState;
import com.norveza.app.SlideMenuActivity;
import com.norveza.controller.main.R;
import com.norveza.writer.home.HomeWriterState;

import java.util.HashMap;
import java.util.Map;

/**
 * 主界面：书架、书城、搜索、作家、个人五个Tab。其它界面用 "com.norveza.intent.extra.TAB_NAME"
 * 指定要打开的Tab。
 */
public class MainActivity extends SlideMenuActivity {

    public static final String EXTRA_TAB_NAME = "com.norveza.intent.extra.TAB_NAME";

    public static final String TAG_BOOKSHELF = "tag_bookshelf";
    public static final String TAG_BOOKSTORE = "tag_bookstore";
    public static final String TAG_SEARCHBOOK = "tag_searchbook";
    public static final String TAG_WRITER = "tag_writer";
    public static final String TAG_PERSONAL = "tag_personal";

    private static final String[] TAB_TAGS = {TAG_BOOKSHELF, TAG_BOOKSTORE, TAG_SEARCHBOOK,
            TAG_WRITER, TAG_PERSONAL};
    private static final int[] TAB_LABELS = {R.string.main_tab_bookshelf, R.string.main_tab_bookstore,
            R.string.main_tab_searchbook, R.string.main_tab_writer, R.string.main_tab_personal};

    private FrameLayout mTabContent;
    private LinearLayout mTabBar;
    private final Map<String, View> mTabPages = new HashMap<String, View>();
    /** The tabs whose page is a tab state, which selection creates, resumes and pauses. */
    private final Map<String, BaseTabState> mTabStates = new HashMap<String, BaseTabState>();
    private String mCurrentTabTag;

    /**
     * 从闪屏进入主界面；从闪屏来时不要切换动画。
     */
    public static void start(Activity activity, boolean fromSplash) {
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
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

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
        View root = getLayoutInflater().inflate(R.layout.act_main, null);
        mTabContent = (FrameLayout) root.findViewById(R.id.main_tab_content);
        mTabBar = (LinearLayout) root.findViewById(R.id.main_tab_bar);
        for (int i = 0; i < TAB_TAGS.length; i++) {
            mTabBar.addView(createTabButton(TAB_TAGS[i], TAB_LABELS[i]));
        }
        setContentView(root);
        switchTab(getIntent().getStringExtra(EXTRA_TAB_NAME));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String tabTag = intent.getStringExtra(EXTRA_TAB_NAME);
        if (!TextUtils.isEmpty(tabTag)) {
            switchTab(tabTag);
        }
    }

    @Override
    public SlideMenuDelegate createMenuDelegate() {
        // 主界面没有侧边栏菜单
        return null;
    }

    public String getCurrentTabTag() {
        return mCurrentTabTag;
    }

    /** Shows the current tab's button as selected or not. */
    public void updateTabState(boolean selected) {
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
        BaseTabState state = mTabStates.get(mCurrentTabTag);
        if (state != null && state.isSelected() && !state.isResumed()) {
            state.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseTabState state = mTabStates.get(mCurrentTabTag);
        if (state != null && state.isResumed()) {
            state.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        for (BaseTabState state : mTabStates.values()) {
            state.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 切换到指定的Tab；未知或空的名字打开书架。
     */
    private void switchTab(String tabTag) {
        if (indexOfTab(tabTag) < 0) {
            tabTag = TAG_BOOKSHELF;
        }
        if (tabTag.equals(mCurrentTabTag)) {
            BaseTabState current = mTabStates.get(tabTag);
            if (current != null) {
                current.onTabClicked();
            }
            return;
        }
        BaseTabState previous = mTabStates.get(mCurrentTabTag);
        if (previous != null) {
            previous.onUnSelected();
        }
        View page = mTabPages.get(tabTag);
        if (page == null) {
            page = createTabPage(tabTag);
            mTabPages.put(tabTag, page);
            mTabContent.addView(page, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        for (Map.Entry<String, View> entry : mTabPages.entrySet()) {
            entry.getValue().setVisibility(entry.getKey().equals(tabTag) ? View.VISIBLE : View.GONE);
        }
        mCurrentTabTag = tabTag;
        BaseTabState state = mTabStates.get(tabTag);
        if (state != null) {
            state.onSelected();
        }
        for (int i = 0; i < mTabBar.getChildCount(); i++) {
            View button = mTabBar.getChildAt(i);
            boolean selected = TAB_TAGS[i].equals(tabTag);
            button.setSelected(selected);
            ((TextView) button).setTextColor(getResources().getColor(
                    selected ? R.color.main_tab_text_selected : R.color.main_tab_text));
        }
    }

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
     * 每个Tab的页面：作家Tab是原创首页；其它部分的页面接入前，Tab显示一个写着Tab名字的占位页面。
     */
    private View createTabPage(String tabTag) {
        if (TAG_WRITER.equals(tabTag)) {
            BaseTabState state = new HomeWriterState();
            state.setActivity(this);
            state.onCreate(null, null);
            mTabStates.put(tabTag, state);
            return state.createHostView(mTabContent, null);
        }
        TextView page = new TextView(this);
        page.setText(TAB_LABELS[indexOfTab(tabTag)]);
        page.setGravity(Gravity.CENTER);
        page.setTextSize(20);
        return page;
    }
}
