/*
 * Groups one activity's details with its submitted books in a serializable bean; each setter
 * stores its argument as given and each getter returns it, with no validation.
 */
package com.norveza.writer.contribute;

/** A call for papers the author took part in, with the books submitted. */
public class WriterContributeHistoryUserActivityBean implements java.io.Serializable {

    private String activityId;
    private String activityName;
    private int prizeType;
    private int prizePublishType;
    /**
     * The start time stays the string it was received as; nothing here parses or orders it.
     */
    private String activityStartTime;
    /**
     * getBookList hands back the stored list itself, so changes made through it alter this bean,
     * and it is null until setBookList is called. ArrayList and the element bean are both
     * Serializable, so the list serializes with the activity.
     */
    private java.util.ArrayList<WriterContributeHistoryBookListBean> bookList;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public int getPrizeType() {
        return prizeType;
    }

    public void setPrizeType(int prizeType) {
        this.prizeType = prizeType;
    }

    public int getPrizePublishType() {
        return prizePublishType;
    }

    public void setPrizePublishType(int prizePublishType) {
        this.prizePublishType = prizePublishType;
    }

    public String getActivityStartTime() {
        return activityStartTime;
    }

    public void setActivityStartTime(String activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public java.util.ArrayList<WriterContributeHistoryBookListBean> getBookList() {
        return bookList;
    }

    public void setBookList(java.util.ArrayList<WriterContributeHistoryBookListBean> bookList) {
        this.bookList = bookList;
    }
}
