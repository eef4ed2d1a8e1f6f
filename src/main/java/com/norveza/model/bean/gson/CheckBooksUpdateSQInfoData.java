package com.norveza.model.bean.gson;

/**
 * How one checked book changed: "1" new chapters, "2" catalog changed.
 */
public class CheckBooksUpdateSQInfoData {

    private String updateType;

    public String getUpdateType() {
        return updateType;
    }
}
