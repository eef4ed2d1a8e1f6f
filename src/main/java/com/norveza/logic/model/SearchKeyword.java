package com.norveza.logic.model;

/** A word of the old search page's popup: a past search or a suggestion for the typed text. */
public class SearchKeyword {

    private final String keyword;
    private final boolean history;

    public SearchKeyword(String keyword, boolean history) {
        this.keyword = keyword;
        this.history = history;
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isHistory() {
        return history;
    }
}
