package com.norveza.msgcenter;

/**
 * MsgAdapter reads getMessageId for its first and last message ids. Unset fields stay null or 0.
 */
public class MsgItem {
    private String messageId;
    private long timeStamp;
    private String status;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
