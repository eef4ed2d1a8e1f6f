package com.norveza.common;

import com.norveza.account.manager.AccountUtils;
import com.norveza.base.common.CommonParams;

/**
 * Hands the request parameters the signed-in user's id.
 */
public class AppCallback implements CommonParams.Callback {

    @Override
    public String getUserId() {
        return AccountUtils.getUserId();
    }
}
