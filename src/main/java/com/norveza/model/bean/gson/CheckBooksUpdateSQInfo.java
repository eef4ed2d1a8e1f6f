package com.norveza.model.bean.gson;

import java.util.HashMap;
import java.util.List;

/**
 * The book update check's answer: the changed books by id, and the list of shelf updates.
 */
public class CheckBooksUpdateSQInfo {

    private HashMap<String, CheckBooksUpdateSQInfoData> data;
    private List<CheckBookUpdateInfo> list;

    public HashMap<String, CheckBooksUpdateSQInfoData> getData() {
        return data;
    }

    public List<CheckBookUpdateInfo> getList() {
        return list;
    }
}
