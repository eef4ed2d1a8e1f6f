package com.norveza.model.bean.gson;

import java.io.Serializable;

/**
 * Whether the user qualifies for a stay activity, and its id.
 */
public class NodeStayInfo implements Serializable {

    private String isQualified;
    private String actId;

    public String getIsQualified() {
        return isQualified;
    }

    public String getActId() {
        return actId;
    }
}
