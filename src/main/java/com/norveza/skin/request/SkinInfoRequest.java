package com.norveza.skin.request;

import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.request.BaseRequest;
import com.norveza.database.model.SkinInfo;

/**
 * Asks the server for one store skin's info (name, version, package URL). An answer without a
 * skin id means the skin is no longer offered: status 404.
 */
public class SkinInfoRequest extends BaseRequest<SkinInfo> {

    static final String PATH = "/andapi/skin/info";

    private String skinId;

    public void setSkinId(String skinId) {
        this.skinId = skinId;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("andapi", PATH);
    }

    @Override
    protected RequestParams buildRequestParams() {
        RequestParams params = new RequestParams();
        params.addParam("skinId", skinId);
        return params;
    }

    public NetResponse<SkinInfo> sendRequest() {
        NetResponse<SkinInfo> response = execute();
        if (response.getResult() != null && response.getResult().getSkinId() == 0) {
            response.setResult(null);
            response.setStatusCode(404);
        }
        return response;
    }
}
