package com.norveza.net;

import com.norveza.base.model.store.AccountStore;
import com.norveza.base.request.BaseRequest;
import com.norveza.model.bean.gson.GetGenerAndBannerInfo;

/**
 * Fetches the general activities and banners.
 */
public class GenerAndBannerRequest extends BaseRequest<GetGenerAndBannerInfo> {

    static final String PATH = "/andapi/activity/banner";

    @Override
    protected int getMethod() {
        return METHOD_GET;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("andapi", PATH);
    }
}
