package com.norveza.data.model;

import java.util.List;

/** A page of a book's chapter-purchase history. */
public class PayChapterHistoryInfo {
    private String pageIndex;
    private List<PayChapterHistoryItem> items;

    public String getPageIndex() {
        return pageIndex;
    }

    public List<PayChapterHistoryItem> getItems() {
        return items;
    }
}
