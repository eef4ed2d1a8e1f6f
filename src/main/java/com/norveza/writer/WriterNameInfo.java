/*
 * Plain holder for a pen name and its review message, set and read through getters and setters
 * with no checks or logic.
 */
package com.norveza.writer;

/**
 * 写手笔名，等信息
 */

public class WriterNameInfo {

    /**
     * 笔名
     */
    private String writerName;

    /**
     * 审核提示信息
     */
    private String checkMessage;

    public String getWriterName() {
        return writerName;
    }

    public void setWriterName(String writerName) {
        this.writerName = writerName;
    }

    public String getCheckMessage() {
        return checkMessage;
    }

    public void setCheckMessage(String checkMessage) {
        this.checkMessage = checkMessage;
    }

}
