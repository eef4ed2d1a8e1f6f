package com.uc.browser.competeincsdk;

/**
 * One entry of the search screen's grid: its title and the page that it opens in UC.
 */
class ListEntry {
    private final String title;
    private final String url;

    ListEntry(String title, String url) {
        this.title = title;
        this.url = url;
    }

    String getTitle() {
        return title;
    }

    String getUrl() {
        return url;
    }
}
