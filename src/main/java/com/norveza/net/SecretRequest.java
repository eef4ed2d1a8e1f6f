package com.norveza.net;

import com.norveza.android.net.RequestParams;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.common.NorvezaUrls;
import com.norveza.net.transaction.UpdateSecreteTransation.GetSecretInfo;

/**
 * Fetches the secret that signs comment submissions, with the same signed params and appid as
 * {@link com.norveza.net.transaction.UpdateSecreteTransation#requestSecret()}.
 */
public class SecretRequest extends com.norveza.base.request.BaseRequest<GetSecretInfo> {

    @Override
    protected RequestParams buildRequestParams() {
        RequestParams params = new RequestParams();
        params.addParams(SignHelper.getSignParams());
        params.addParam("appid", "10000");
        return params;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getServerUrls("account", NorvezaUrls.getSecretUrl());
    }
}
