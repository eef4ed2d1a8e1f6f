package com.norveza.browser;

import java.io.Serializable;
import java.util.List;

/**
 * What a {@link BrowserTabActivity} shows: its title, its tabs and the tab selected first.
 */
public class BrowserTabParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private List<TabInfo> tabList;
    private int position;
    private boolean tabHoverOnActionBar;

    public String getTitle() {
        return title;
    }

    public BrowserTabParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public List<TabInfo> getTabList() {
        return tabList;
    }

    public BrowserTabParams setTabList(List<TabInfo> tabList) {
        this.tabList = tabList;
        return this;
    }

    public int getPosition() {
        return position;
    }

    /** Whether the tabs stand over the action bar instead of below it. */
    public BrowserTabParams setTabHoverOnActionBar(boolean tabHoverOnActionBar) {
        this.tabHoverOnActionBar = tabHoverOnActionBar;
        return this;
    }
}
