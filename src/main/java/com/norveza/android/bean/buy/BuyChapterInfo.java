/*
 * Holds the chapters one purchase paid for as three plain fields with getters and setters.
 * payCount is kept on its own and is not derived from the list, so the two can differ.
 */
package com.norveza.android.bean.buy;

import java.io.Serializable;
import java.util.List;

/**
 * The chapters a purchase paid for: the chapter id, how many, and their ids.
 */
public class BuyChapterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cid;
    private int payCount;
    private List<String> payChapterList;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getPayCount() {
        return payCount;
    }

    public void setPayCount(int payCount) {
        this.payCount = payCount;
    }

    public List<String> getPayChapterList() {
        return payChapterList;
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setPayChapterList(List<String> payChapterList) {
        this.payChapterList = payChapterList;
    }
}
