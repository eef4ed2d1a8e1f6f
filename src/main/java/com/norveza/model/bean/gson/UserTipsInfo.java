/*
 * Carries three strings of one notice with getters only; each stays null when the source leaves it
 * out.
 */
package com.norveza.model.bean.gson;

import java.io.Serializable;

/**
 * The latest notice for the user.
 */
public class UserTipsInfo implements Serializable {

    private String msgId;
    private String msgType;
    private String message;

    public String getMsgId() {
        return msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getMessage() {
        return message;
    }
}
