/*
 * Pairs a user id with a map of extra string values; the map is kept by reference, not copied.
 */
package com.norveza.base.statistics.model;

import java.util.Map;

public class UserExtras {

    private Map<String, String> extras;

    private String mUserId;

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

}
