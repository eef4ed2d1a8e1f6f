package com.norveza.model.bean.gson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One dou ticket: value, where it applies, its state (1 usable, 3 expired, 4 expiring, others used) and its
 * validity, with times in seconds.
 */
public class DouTicketDataItem implements Serializable {

    private String beanPrice;
    private String scenario;
    private String states;
    private String startTime;
    private String expiredTime;
    private String comment;

    public String getBeanPrice() {
        return beanPrice;
    }

    public String getScenario() {
        return scenario;
    }

    public String getStates() {
        return states;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public String getComment() {
        return comment;
    }

    public String getFromatStartTime() {
        return formatTime(startTime);
    }

    public String getFormatEndTime() {
        return formatTime(expiredTime);
    }

    /** Seconds as yyyy.MM.dd; a value that is no number is shown as it is. */
    private static String formatTime(String seconds) {
        try {
            long millis = Long.parseLong(seconds) * 1000L;
            return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(new Date(millis));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }
}
