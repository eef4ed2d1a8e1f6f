package com.norveza.net;

import com.norveza.base.model.store.AccountStore;
import com.norveza.base.request.BaseRequest;
import com.norveza.model.bean.gson.GetIpEventInfo;

/**
 * Asks the server for the client's IP and region.
 */
public class IpEventRequest extends BaseRequest<GetIpEventInfo> {

    static final String PATH = "/andapi/ip/info";

    @Override
    protected int getMethod() {
        return METHOD_GET;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("andapi", PATH);
    }
}
