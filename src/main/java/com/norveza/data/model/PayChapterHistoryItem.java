package com.norveza.data.model;

/** One bought chapter of a book: its name, price and time. */
public class PayChapterHistoryItem {
    private String chapterName;
    private String price;
    private String time;

    public String getChapterName() {
        return chapterName;
    }

    public String getPrice() {
        return price;
    }

    public String getTime() {
        return time;
    }
}
