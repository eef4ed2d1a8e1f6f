/*
 * A read-only holder of a claim answer: nothing in the class assigns its fields, so each getter
 * returns null, or zero for the count, until they are filled from outside.
 */
package com.norveza.model.parse.parser;

import com.norveza.activity.bookshelf.recommend.RecommendBookInfo;

/**
 * The answer to a batch dou-ticket claim: state, and how many claims failed with the book
 * recommended afterwards.
 */
public class ReceiveBeanInfo {

    private String state;
    /**
     * Stays null when the answer has no data part, so check getData before reading any of Data's
     * fields.
     */
    private Data data;

    public String getState() {
        return state;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int failCount;
        private String rid;
        private String promt;
        private String title;
        private RecommendBookInfo bookInfo;

        public int getFailCount() {
            return failCount;
        }

        public String getRid() {
            return rid;
        }

        public String getPromt() {
            return promt;
        }

        public String getTitle() {
            return title;
        }

        public RecommendBookInfo getBookInfo() {
            return bookInfo;
        }
    }
}
