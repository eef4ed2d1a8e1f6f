package com.norveza.model.bean.gson;

import java.io.Serializable;

/**
 * The user-extra-info answer: its data part.
 */
public class UserExtraInfo implements Serializable {

    private UserExtraData data;

    public UserExtraData getData() {
        return data;
    }
}
