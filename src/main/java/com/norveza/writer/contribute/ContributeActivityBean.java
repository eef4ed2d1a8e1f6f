package com.norveza.writer.contribute;

/** The call for papers a book was submitted to. */
public class ContributeActivityBean {

    private String activityName;

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
}
