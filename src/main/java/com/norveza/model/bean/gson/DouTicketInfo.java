package com.norveza.model.bean.gson;

import java.io.Serializable;

/**
 * The answer to a dou-ticket list page: state, message and the page.
 */
public class DouTicketInfo implements Serializable {

    private int state;
    private String message;
    private DouTicketData data;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public DouTicketData getData() {
        return data;
    }
}
