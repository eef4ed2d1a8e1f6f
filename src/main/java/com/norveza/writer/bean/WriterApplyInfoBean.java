/*
 * Holds the quality-book application state for one server book: the id and texts are strings, and
 * status and the digest flag are ints that stay 0 until set.
 */
package com.norveza.writer.bean;

import java.util.ArrayList;

/**
 * What the apply-for-quality-book screen shows: the server book, its apply state and texts.
 */
public class WriterApplyInfoBean {

    private String serverBookId;
    private int status;
    private String failInfo;
    private int isDigest;
    /**
     * Null until set; the getter hands back the same list that was set, so callers share it.
     */
    private ArrayList<String> applyTextList;

    public String getServerBookId() {
        return serverBookId;
    }

    public void setServerBookId(String serverBookId) {
        this.serverBookId = serverBookId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFailInfo() {
        return failInfo;
    }

    public void setFailInfo(String failInfo) {
        this.failInfo = failInfo;
    }

    public int getIsDigest() {
        return isDigest;
    }

    public void setIsDigest(int isDigest) {
        this.isDigest = isDigest;
    }

    public ArrayList<String> getApplyTextList() {
        return applyTextList;
    }

    public void setApplyTextList(ArrayList<String> applyTextList) {
        this.applyTextList = applyTextList;
    }

}
