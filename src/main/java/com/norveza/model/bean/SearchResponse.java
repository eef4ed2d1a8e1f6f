/*
 * Holds a favourites answer whose state and message are fixed by the constructor. The item list
 * starts empty and is filled through the list that getList hands out. FavoritItem is an immutable
 * entry with six string fields.
 */
package com.norveza.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites list the back end answers: its state, message and items.
 */
public class SearchResponse {

    private final String state;
    private final String message;
    private final List<FavoritItem> list = new ArrayList<FavoritItem>();

    public SearchResponse(String state, String message) {
        this.state = state;
        this.message = message;
    }

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the held list itself, not a copy, and this is the only way to add items because the
     * class has no setter for them.
     */
    public List<FavoritItem> getList() {
        return list;
    }

    /** One favourite: a book (type "1") or another entry reached by its link. */
    public static class FavoritItem {
        private final String bookId;
        private final String bookName;
        private final String author;
        private final String type;
        private final String link;
        private final String cover;

        /**
         * Arguments go in the order bookId, bookName, author, type, link, cover. All are strings,
         * so a wrong order compiles but mixes up the fields.
         */
        public FavoritItem(String bookId, String bookName, String author, String type, String link,
                String cover) {
            this.bookId = bookId;
            this.bookName = bookName;
            this.author = author;
            this.type = type;
            this.link = link;
            this.cover = cover;
        }

        public String getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getAuthor() {
            return author;
        }

        public String getType() {
            return type;
        }

        public String getLink() {
            return link;
        }

        public String getCover() {
            return cover;
        }
    }
}
