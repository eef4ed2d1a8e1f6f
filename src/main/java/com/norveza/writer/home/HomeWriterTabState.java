/*
 * Second-level pager on the writer tab, with a web page at index 0 and a local list at index 1.
 * The right action-bar button follows the page: the web page shows a search icon that opens the
 * search page, and the local page shows a menu icon whose popup is rebuilt on each tap. Which
 * entries the popup offers depends on whether local writer books exist and whether the user is
 * logged in. Page changes refresh that icon and log which page and account state was shown. An
 * intent parameter can select a page, with a delay on first use.
 */
package com.norveza.writer.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aliwx.android.scroll.ScrollHelper;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.app.AppContext;
import com.norveza.android.launch.AppContextHolder;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.android.ui.menu.ActionMenuPopup;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.ViewPagerState;
import com.norveza.base.statistics.StatisticsUtils;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.common.UrlConfig;
import com.norveza.controller.main.R;
import com.norveza.writer.dao.WriterBookDao;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.writerlist.WriterTrashActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 原创首页二级tab
 */
public class HomeWriterTabState extends ViewPagerState {

    private static final int ACTION_SEARCH = 0;
    private static final int ACTION_MENU = 1;

    /**
     * Item ids passed to addMenuItem and matched in the popup's click listener.
     */
    private static final int MENU_WELFARE = 0;
    private static final int MENU_PROTOCOL = 1;
    private static final int MENU_TRASH = 2;
    private static final int MENU_QUESTIONS = 3;
    private static final int MENU_EXTRA = 4;

    /**
     * Tab parameter values selectTabByParam accepts; any other value leaves the page unchanged.
     */
    private static final String SHOW_TAB_WEB = "show_tab_web";
    private static final String SHOW_TAB_LOCAL = "show_tab_local";
    private ActionMenuPopup popupMenu;
    /**
     * True until the first selectTabByParam run finishes, so only that first switch waits 500 ms.
     */
    private boolean firstTabSwitch = true;

    @Override
    public void onCreate(Bundle bundle, Bundle bundle1) {
        setActionBarMode(ActionBarInterface.ActionBarMode.BELOW);
        setRootViewContentDescription("原创Tab根View");
        super.onCreate(bundle, bundle1);
    }

    @Override
    protected View createView(ViewGroup group, Bundle bundle) {
        View view = super.createView(group, bundle);
        // Hides the back arrow when an action bar exists, and blanks the title in both cases.
        if (getBdActionBar() != null) {
            getBdActionBar().setLeftBackArrowVisibility(View.GONE);
        }
        setActionBarTitle("");
        setTabTextColorAutoSkin(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
        // Tab index 1 gets the menu icon and the other page the search icon; refreshActionBarIcon
        // repeats this choice on page changes.
        actionBar.setRightMenuImage(getTabIndex() == 1 ? R.drawable.icon_actionbar_menu : R.drawable.icon_actionbar_search, R.color.bookshelf_cc1_color_selector);
        actionBar.setRightMenuVisibility(View.VISIBLE);
        // The tab index is read at click time, so this one listener serves both pages.
        actionBar.getRightMenuItemImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = getTabIndex();
                if (index == 0) {
                    openSearchPage();
                } else if (index == 1) {
                    showMorePopup();
                }
            }
        });
    }

    private void refreshActionBarIcon() {
        ActionBar bar = getBdActionBar();
        bar.setRightMenuImage(getTabIndex() == 1 ? R.drawable.icon_actionbar_menu : R.drawable.icon_actionbar_search, R.color.bookshelf_cc1_color_selector);
        bar.setRightMenuVisibility(View.VISIBLE);
    }

    @Override
    public List<ViewPagerInfo> getViewPagerInfos() {
        // Margins and padding derive from the action bar height: with h = 48 px, the tab bar
        // margin is 96 px on each side and the padding is 24 px.
        int h = (int) AppContext.getAppContext().getResources()
                .getDimension(com.norveza.base.R.dimen.action_bar_height);

        setPagerTabBarMargin(h * 2, h * 2);
        setPagerTabPadding(h / 2, h / 2);
        List<ViewPagerInfo> list = new ArrayList<>();
        // This order fixes the indices used throughout the class: web is 0 and local is 1. The web
        // state gets this pager so it can lock swiping.
        list.add(new ViewPagerInfo(getString(R.string.writer_tab_web), new HomeWriterWebState(this)));
        list.add(new ViewPagerInfo(getString(R.string.writer_tab_local), new HomeWriterLocalSubState()));
        return list;
    }

    @Override
    protected void onPageSelected(ViewPagerInfo viewPagerInfo) {
        refreshActionBarIcon();
        reportTabStatistics();
    }

    /**
     * Page 1 logs one of three events: logged out, logged in without local books, or logged in
     * with books. Login is checked first, so a logged-out user who has books counts as logged out.
     */
    private void reportTabStatistics() {
        int position = getTabIndex();
        if (position == 0) {
            StatisticsUtils.onEvent("MainActivity", "my_wr_1");
        } else if (position == 1) {
            List<WriterBookInfoBean> data = WriterBookDao.getWriterBookList();
            boolean isLogedIn = AccountUtils.isLoggedIn(AccountManager.getInstance().getUserInfo());
            boolean hasBooks = null != data && !data.isEmpty();
            if (!isLogedIn) {
                StatisticsUtils.onEvent("MainActivity", "my_wr_2");
            } else if (!hasBooks) {
                StatisticsUtils.onEvent("MainActivity", "my_wr_4");
            } else {
                StatisticsUtils.onEvent("MainActivity", "my_wr_3");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses a visible popup so it does not stay over a paused screen.
        if (null != popupMenu && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
    }

    /**
     * 打开福利页面
     */
    private void openWelfarePage() {
        String title = getResources().getString(R.string.text_welfare);
        String url = UrlConfig.getWriterPageUrl("welfare");
        BrowserActivity.open(getActivity(), new BrowserParams(title, url));
        StatisticsUtils.onEvent("MainActivity", "my_wr_17");
    }

    /**
     * 打开搜索页面
     */
    private void openSearchPage() {
        String title = getResources().getString(R.string.writer_search_web_title);
        String url = UrlConfig.getWriterSearchUrl();
        BrowserActivity.open(getActivity(), new BrowserParams(title, url));
        StatisticsUtils.onEvent("MainActivity", "my_wr_21");
    }

    /**
     * 打开常见问题页面
     */
    private void openQuestionsPage() {
        String title = getResources().getString(R.string.writer_popwindow_common_questions);
        String url = UrlConfig.getWriterQuestionsUrl();
        BrowserActivity.open(getActivity(), new BrowserParams(title, url));
        StatisticsUtils.onEvent("MainActivity", "my_wr_20");
    }

    /**
     * 打开作者协议页面
     */
    private void openProtocolPage() {
        String title = getResources().getString(R.string.writer_popwindow_writer_protocol);
        String url = UrlConfig.getWriterPageUrl("protocol");
        BrowserActivity.open(getActivity(), new BrowserParams(title, url));
        StatisticsUtils.onEvent("MainActivity", "my_wr_19");
    }

    /**
     * 打开回收站页面
     */
    private void openTrashPage() {
        // Logged-out users get the login flow with request code 200 instead of the trash page; the
        // event is logged in both cases.
        if (AccountUtils.isLoggedIn(AccountManager.getInstance().getUserInfo())) {
            WriterTrashActivity.startTrash(getActivity());
        } else {
            LoginParams params = new LoginParams.LoginRequestBuilder()
                    .setRequestCode(200)
                    .build();
            AccountManager.getInstance().login(getActivity(), params, null, -1);
        }
        StatisticsUtils.onEvent("MainActivity", "my_wr_18");
    }

    /**
     * 展示右侧列表
     */
    private void showMorePopup() {
        ImageView anchor = getBdActionBar().getRightMenuItemImageView();
        // The popup is reused after it is first created: its anchor is reset and its items
        // cleared, so the entries are rebuilt from the current book and login state on each tap.
        if (null == popupMenu) {
            popupMenu = new ActionMenuPopup(anchor);
        } else {
            popupMenu.setAnchorView(anchor);
            popupMenu.clearMenuItems();
        }
        popupMenu.addMenuItem(MENU_WELFARE, R.string.writer_popwindow_welfare, R.drawable.writer_icon_popwindow_welfare);
        // The protocol entry appears only when the DAO lists at least one writer book, and the
        // trash entry only when the user is logged in.
        if (hasWriterBooks()) {
            popupMenu.addMenuItem(MENU_PROTOCOL, R.string.writer_popwindow_writer_protocol, R.drawable.writer_icon_popwindow_writer_protocol);
        }
        if (AccountUtils.isLoggedIn(AccountManager.getInstance().getUserInfo())) {
            popupMenu.addMenuItem(MENU_TRASH, R.string.writer_popwindow_trash, R.drawable.writer_icon_popwindow_recyle);
        }
        popupMenu.addMenuItem(MENU_QUESTIONS, R.string.writer_popwindow_common_questions, R.drawable.writer_icon_popwindow_common_question);
        popupMenu.setOnMenuItemClickListener(new ActionMenuItem.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(ActionMenuItem item) {
                if (item.getItemId() == MENU_WELFARE) {
                    openWelfarePage();
                } else if (item.getItemId() == MENU_TRASH) {
                    openTrashPage();
                } else if (item.getItemId() == MENU_QUESTIONS) {
                    openQuestionsPage();
                } else if (item.getItemId() == MENU_PROTOCOL) {
                    openProtocolPage();
                }
            }
        });
        showPopupAtAnchor();
    }

    /**
     * 在anchor下方展示
     */
    private void showPopupAtAnchor() {
        int location[] = new int[2];
        View anchor = popupMenu.getAnchorView();
        if (anchor != null) {
            anchor.getLocationInWindow(location);
            // With TOP|RIGHT gravity the popup sits 4 dp from the right and just below the anchor:
            // an anchor top at 100 px with height 48 px gives y = 148. Without an anchor, show is
            // called with no position set.
            int x = CommonUtils.dip2px(getContext(), 4);
            int y = location[1] + anchor.getHeight();
            popupMenu.setShowPosition(Gravity.TOP | Gravity.RIGHT, x, y);
        }
        popupMenu.show();
    }

    /**
     * 判断是否有原创书籍
     */
    private boolean hasWriterBooks() {
        List<WriterBookInfoBean> data = WriterBookDao.getWriterBookList();
        return null != data && !data.isEmpty();
    }

    /**
     * 通过参数选中tab
     */
    public void selectTabByParam(final String tabParam) {
        // The first switch is posted 500 ms later on the main handler, and later ones with no
        // delay. The flag clears after the first run even when the parameter matched no tab.
        long time = 0;
        if (firstTabSwitch) {
            time = 500;
        }
        AppContextHolder.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(tabParam, SHOW_TAB_LOCAL)) {
                    setCurrentTab(1);
                } else if (TextUtils.equals(tabParam, SHOW_TAB_WEB)) {
                    setCurrentTab(0);
                }
                firstTabSwitch = false;
            }
        }, time);
    }

    @Override
    protected void onTabItemClicked(int position) {
        super.onTabItemClicked(position);
        // Scrolls to the top when the tapped position equals the tab index after the parent has
        // handled the click.
        if (getTabIndex() == position) {
            ScrollHelper.scrollToTop(getRootContainer());
        }
    }
}
