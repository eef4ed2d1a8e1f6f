package com.norveza.model.bean.gson;

import java.io.Serializable;

/**
 * The account part of the extra info: author state and identity info.
 */
public class UserAccountInfo implements Serializable {

    private String isAuthor;
    private String identityInfo;

    public String getIsAuthor() {
        return isAuthor;
    }

    public String getIdentityInfo() {
        return identityInfo;
    }
}
