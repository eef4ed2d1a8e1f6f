package com.norveza.net;

import com.norveza.base.model.store.AccountStore;
import com.norveza.base.request.BaseRequest;
import com.norveza.model.bean.gson.CheckPushAppInfo;

/**
 * Asks the server which app to suggest installing, and through which markets.
 */
public class CheckPushAppRequest extends BaseRequest<CheckPushAppInfo> {

    static final String PATH = "/andapi/pushapp/check";

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("andapi", PATH);
    }
}
