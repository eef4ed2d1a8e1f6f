package com.norveza.model.bean.gson;

import com.norveza.service.down.bean.FontInfo;

import java.util.List;

/**
 * The font list answer: the server's state and message, and the fonts it lists.
 */
public class FontListData {

    private String state;
    private String message;
    private List<FontInfo> data;

    /** The server reports success as state "200". */
    public boolean isSuccess() {
        return "200".equals(state);
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<FontInfo> getData() {
        return data;
    }

    public void setData(List<FontInfo> data) {
        this.data = data;
    }
}
