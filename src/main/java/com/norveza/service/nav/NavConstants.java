package com.norveza.service.nav;

/**
 * The names of the pages that {@link Nav} opens.
 */
public class NavConstants {

    /**
     * Live-stream pages, the search page and the web page; each is the action of the screen that
     * shows it (the manifest declares those of the search and web page screens).
     */
    public static class NavTargets {
        public static final String CHANNEL_DETAIL = "com.norveza.live.action.CHANNEL_DETAIL";
        public static final String CHANNEL = "com.norveza.live.action.CHANNEL";
        public static final String SEARCH_PAGE = "com.norveza.action.SEARCH";
        public static final String CATEGORY_PAGE = "com.norveza.live.action.CATEGORY";
        public static final String START_PAGE = "com.norveza.live.action.START";
        public static final String WEB_PAGE = "com.norveza.action.WEB_PAGE";
    }

    /** The app's own pages. */
    public static class Pages {
        public static final String CHECKIN = "com.norveza.action.CHECKIN";
    }
}
