/*
 * Shows the user's collection as three tabs (books, booklists and writers) and routes the
 * activity's shared edit bar (edit toggle, select all, delete) to whichever page is current.
 * handleOnCreate builds the tabs, page states and their listeners. It can be rerun through
 * refreshTabs, which reuses the existing tab host after clearing its tabs and sets the content
 * view only the first time. selectedTab survives rebuilds so the same tab is reselected, and
 * currentPage is the page the edit callbacks act on. Pages reload on each tab switch and on each
 * resume after the first.
 */
package com.norveza.writer.collection;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.android.ui.state.StateViewFactory;
import com.norveza.android.ui.viewpager.PagerAdapterImpl;
import com.norveza.android.ui.viewpager.PagerTabHost;
import com.norveza.android.ui.viewpager.PagerTabItem;
import com.norveza.app.BaseTabState;
import com.norveza.app.EditableBaseActivity;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.model.sync.CollectionSync;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架页
 * 
 * 支持作者、书单和书籍的展示
 */
public class CollectionActivity extends EditableBaseActivity {

    private PagerTabHost tabHost;
    private FavoritBookState bookPage;
    private FavoriteWriterState writerPage;
    private FavoriteBooklistState booklistPage;
    /**
     * The page the edit-bar callbacks act on; set at the end of handleOnCreate and on each tab
     * switch.
     */
    private FavoritBaseState currentPage;

    /**
     * Order must match the tabs added to the tab host: index 0 books, 1 booklists, 2 writers.
     */
    private List<BaseTabState> pages = new ArrayList<BaseTabState>();
    private int selectedTab = 0;
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate, so they are in place while the base activity creates
        // itself.
        setHasNeedLogin(true);
        setTitle(getString(R.string.account_collection));
        super.onCreate(savedInstanceState);
    }

    /**
     * The empty body means super.onRestoreInstanceState is never called, so saved view state is
     * not restored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }
    
    @Override
    protected void handleOnCreate() {

        // True only on the first build; a rebuild through refreshTabs keeps the view that is
        // already attached.
        boolean needAttach = tabHost == null;
        
        // The user id is read from this without a null check, so a current user must exist; login
        // is required above.
        final UserInfo userInfo = AccountManager.getInstance().getCurrentUser();

        final PagerTabItem favoritTab = new PagerTabItem();
        favoritTab.setTitle(getResources().getString(R.string.account_favorit));

        final PagerTabItem writerTab = new PagerTabItem();
        writerTab.setTitle(getResources().getString(R.string.account_favorit_writer));
        
        final PagerTabItem booklistTab = new PagerTabItem();
        booklistTab.setTitle(getResources().getString(R.string.account_favorit_booklist));
        
        //有未同步的作者，标记在作者Tab上
        if (CollectionSync.hasUnsyncedData(userInfo.getUserId())) {
            writerTab.setShowDot(true);
        } else {
            writerTab.setShowDot(false);
        }
        
        // Each page listener refreshes its own tab's dot from the unsynced-data check. Only the
        // current page may toggle the shared edit button, so a page loading in the background
        // cannot show or hide it.
        bookPage = new FavoritBookState(this,new CollectionListener() {
            @Override
            public void onDataChanged() {
                //书架列表刷新后，如果有待同步的数据，打上标记，否则去除标记
                if (CollectionSync.hasUnsyncedData(userInfo.getUserId())) {
                    favoritTab.setShowDot(true);
                } else {
                    favoritTab.setShowDot(false);
                }
                tabHost.notifyTabsChanged();
            }
            
            @Override
            public void onAllSelectedChanged(boolean selectAll) {
                setAllSelectedBtnState(selectAll);
            }
            @Override
            public void onEditButtonVisibleChanged(boolean show) {
                if(getCurrentPage() instanceof FavoritBookState){
                    setEditButtonVisible(show);
                    
                }
            }

            @Override
            public void onActionButtonEnabledChanged(boolean visible) {
                setActionButtonEnabled(visible);
            }
        });
        
        writerPage = new FavoriteWriterState(this,new CollectionListener() {
            @Override
            public void onDataChanged() {
                if (CollectionSync.hasUnsyncedData(userInfo.getUserId())) {
                    writerTab.setShowDot(true);
                } else {
                    writerTab.setShowDot(false);
                }
                tabHost.notifyTabsChanged();
            }
            
            @Override
            public void onAllSelectedChanged(boolean selectAll) {
                setAllSelectedBtnState(selectAll);
            }
            @Override
            public void onEditButtonVisibleChanged(boolean show) {
                if(getCurrentPage() instanceof FavoriteWriterState){
                    setEditButtonVisible(show);
                }
            }

            @Override
            public void onActionButtonEnabledChanged(boolean visible) {
                setActionButtonEnabled(visible);
            }
        });

        // Data changes on the booklist page leave every tab dot as it is.
        booklistPage = new FavoriteBooklistState(this,new CollectionListener() {
            @Override
            public void onDataChanged() {
                
            }
            
            @Override
            public void onAllSelectedChanged(boolean selectAll) {
                setAllSelectedBtnState(selectAll);
            }
            @Override
            public void onEditButtonVisibleChanged(boolean show) {
                if(getCurrentPage() instanceof FavoriteBooklistState){
                    setEditButtonVisible(show);
                }
            }

            @Override
            public void onActionButtonEnabledChanged(boolean visible) {
                setActionButtonEnabled(visible);
            }
        });

        // Cleared first so a rebuild does not add a second set of pages to the list the adapter
        // reads.
        pages.clear();
        pages.add(bookPage);
        pages.add(booklistPage);
        pages.add(writerPage);
        
        final CollectionPagerAdapter adapter = new CollectionPagerAdapter(this, pages);

        // 标签
        if (tabHost == null) {
            tabHost = new PagerTabHost(this);
        } else if(tabHost.getPagerTabBar() != null){
            // On a rebuild the old tabs are removed before the three are added again.
            tabHost.getPagerTabBar().removeAllTabs();
        }
        
        tabHost.addTab(favoritTab);
        tabHost.addTab(booklistTab);
        tabHost.addTab(writerTab);

        // selectedTab keeps its value across rebuilds, so refreshTabs returns to the tab that was
        // open.
        tabHost.selectTab(selectedTab);
        tabHost.notifyTabsChanged();
        tabHost.setAdapter(adapter, selectedTab);
        
        // 标签切换
        tabHost.setTabChangeListener(new PagerTabHost.TabChangeListener() {
            @Override
            public void onPageSelected(int position) {
            	// Stores the position for later rebuilds and makes the new page the target of the
            	// edit bar.
            	CollectionActivity.this.selectedTab = position;
            	currentPage =((FavoritBaseState) getCurrentPage());
                // Switching tabs ends any edit session and turns edit mode off on the two pages
                // not shown.
                if (isEditable()) {
                    endEdit();
                    if (getCurrentPage() instanceof FavoritBookState) {
                        writerPage.setEditMode(false);
                        booklistPage.setEditMode(false);
                        
                    } else if (getCurrentPage() instanceof FavoriteWriterState) {
                        bookPage.setEditMode(false);
                        booklistPage.setEditMode(false);
                        
                    } else if(getCurrentPage() instanceof FavoriteBooklistState){
                        bookPage.setEditMode(false);
                        writerPage.setEditMode(false);
                    }
                }
                
                // The edit button appears only when the new page has an adapter with at least one
                // item.
                if (currentPage != null && currentPage.getAdapter() != null
                        && currentPage.getAdapter().getCount() != 0) {
                    setEditButtonVisible(true);
                } else {
                    setEditButtonVisible(false);
                }
                currentPage.loadData();
                // Positions map to statistics events in page order: books, booklists, writers.
                if (position == 0) {
                    StatisticsAgent.onEvent("ColletionActivity", "col_b_s");
                } else if (position == 1) {
                    StatisticsAgent.onEvent("ColletionActivity", "col_bl_s");
                } else if (position == 2) {
                   StatisticsAgent.onEvent("ColletionActivity", "wr_c_cwr49");
                }
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onTabClicked(int position) {
            }
        });

        // The tab-change listener fires only on a switch, so the initial current page is taken
        // straight from the list.
        currentPage = (FavoritBaseState) pages.get(selectedTab);
		if (needAttach) {
            setContentView(tabHost);
        }

        setActionButtonText(getResources().getString(R.string.my_favorit_delete_button_text));
        // Logs the books-tab event on every build, whichever tab is selected.
        StatisticsAgent.onEvent("ColletionActivity", "col_b_s");
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// The first resume is skipped; every later one, such as returning from another screen,
    	// reloads the current page.
    	if (!firstResume && currentPage != null) {
    		currentPage.loadData();
    	} 
    	firstResume = false;
    }
    
    // 重新绘制3个tab
    public void refreshTabs() {
        handleOnCreate();
    }
    
    
    @Override
    public void onSelectedAllClicked(boolean selected) {
        // Selecting all enables the delete button, and clearing the selection disables it.
        currentPage.getAdapter().setAllSelected(selected);
        setActionButtonEnabled(selected);
        super.onSelectedAllClicked(selected);
    }

    @Override
    public void onActionButtonClicked(View v) {
        // Deletes only the current page's selection before the base class handles the click.
        currentPage.deleteSelected();
        super.onActionButtonClicked(v);
    }

    @Override
    protected void onEditableChanged(boolean editable) {
        setEditMode(editable);
    }
    

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
        // Before the base class handles the menu item, the bar is set to show select-all and hide
        // the custom action button.
        setShowSelectAll(true);
        setShowCustomActionButton(false);
        super.onOptionsMenuItemSelected(item);
    }
    
    private void setEditMode(boolean isEdit) {
        currentPage.setEditMode(isEdit);
    }
    
    /**
     * Reads the tab host's current item rather than selectedTab, so it is correct even before the
     * listener has stored a position.
     */
    private BaseTabState getCurrentPage() {
        return pages.get(tabHost.getCurrentItem());
    }
    
    /**
     * Builds page views through StateViewFactory and never tears them down. It holds the
     * activity's own pages list, so the clear and re-add in handleOnCreate change its count.
     */
    static class CollectionPagerAdapter extends PagerAdapterImpl {
        private final Context mContext;
        private List<BaseTabState> pages;

        public CollectionPagerAdapter(Context context, List<BaseTabState> pages) {
            mContext = context;
            this.pages = pages;
        }

        @Override
        protected View createView(ViewGroup container, int position) {
            return StateViewFactory.createViewIfNeed(pages.get(position), container, mContext);
        }

        @Override
        protected void destroyView(View view, int position) {

        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }
}
