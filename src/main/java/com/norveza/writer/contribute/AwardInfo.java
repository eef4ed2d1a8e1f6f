/*
 * Plain holder for an award delivery record; all four strings stay null until set, and none is
 * checked here.
 */
package com.norveza.writer.contribute;

/** Where an author's award is sent: the call, name, mobile and address. */
public class AwardInfo {

    private String activityId;
    private String name;
    private String mobile;
    private String address;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
