package com.norveza.browser;

/**
 * What a page offers to share from the browser's share menu.
 */
public class ShareData {
    /** The page wants the share menu shown. */
    public boolean showMenu;
    public String shareUrl;
    public String shareImgUrl;
    public String shareTitle;
    public String shareContent;
    /** Where the share started, handed back to the page with the result. */
    public String shareFrom;
}
