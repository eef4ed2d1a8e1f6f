/*
 * Holds a start and end time as unparsed text; the accessor names drop the Text suffix of the
 * fields, and nothing checks format or order.
 */
package com.norveza.base.statistics.event;

public class TimeRange {

    private String startTimeText;

    private String endTimeText;

    public String getEndTime() {
        return endTimeText;
    }

    public void setEndTime(String endTime) {
        this.endTimeText = endTime;
    }

    public String getStartTime() {
        return startTimeText;
    }

    public void setStartTime(String startTime) {
        this.startTimeText = startTime;
    }

}
