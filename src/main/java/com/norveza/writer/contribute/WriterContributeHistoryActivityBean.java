package com.norveza.writer.contribute;

/** A call for papers in the contribution history: its id and banner. */
public class WriterContributeHistoryActivityBean implements java.io.Serializable {

    private String activityId;
    private String banner;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }
}
