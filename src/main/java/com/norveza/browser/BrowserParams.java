/*
 * Carries the options that BrowserActivity.open copies into the intent extras: title, URL, menu
 * mode, title mode, and the scroll bar and scroll mask flags. The fields are public, and each
 * setter returns this so calls can chain, as in new BrowserParams(title,
 * url).setShowScrollBar(true). The class is Serializable, although open copies each field into its
 * own extra.
 */
package com.norveza.browser;

import java.io.Serializable;

/**
 * What BrowserActivity opens: page title, URL and the page's display options.
 */
public class BrowserParams implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public String url;
    /** "1": the page's menu state comes from the page (as the JS bridge passes it). */
    public String menuMode;
    public String titleMode;
    /**
     * Both flags default to false, the same default BrowserActivity uses when it reads an extra
     * that is absent.
     */
    public boolean showScrollBar;
    public boolean addMaskOnOpenScrollBackground;

    public BrowserParams() {
    }

    public BrowserParams(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public BrowserParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public BrowserParams setUrl(String url) {
        this.url = url;
        return this;
    }

    public BrowserParams setMenuMode(String menuMode) {
        this.menuMode = menuMode;
        return this;
    }

    public BrowserParams setTitleMode(String titleMode) {
        this.titleMode = titleMode;
        return this;
    }

    public BrowserParams setShowScrollBar(boolean showScrollBar) {
        this.showScrollBar = showScrollBar;
        return this;
    }

    public BrowserParams setAddMaskOnOpenScrollBackground(boolean addMask) {
        this.addMaskOnOpenScrollBackground = addMask;
        return this;
    }
}
