/*
 * Builds the parameters for a batch-receive call. A caller sets batchIds, then the base request
 * calls buildRequestParams to sign and assemble the fields and getUrls to pick the endpoints. The
 * signature covers only the timestamp, user id, imei, sn and batchIds; the common parameters are
 * merged in after signing.
 */
package com.norveza.net.ticket;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.request.BaseRequest;
import com.norveza.common.NorvezaUrls;
import com.norveza.model.parse.parser.ReceiveBeanInfo;
import com.norveza.security.GeneralSignType;
import com.norveza.security.SecuritySigner;

import java.util.HashMap;
import java.util.Map;

public class BatchReceiveRequest extends BaseRequest<ReceiveBeanInfo> {


    /**
     * Sent as given. If setBatchIds is never called, null goes into both the signed map and the
     * sent map.
     */
    private String batchIds;

    public void setBatchIds(String batchIds) {
        this.batchIds = batchIds;
    }

    @Override
    protected RequestParams buildRequestParams() {
        RequestParams requestParams = new RequestParams(false);
        String userId = AccountUtils.getUserId();
        // The timestamp is read once so that the value that is signed and the value that is sent
        // are the same.
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("user_id", userId);
        paramsMap.put("imei", CommonParams.getImei());
        paramsMap.put("sn", CommonParams.getSN());
        paramsMap.put("batchIds", this.batchIds);

        // The signature is computed over paramsMap before any "sign" entry exists, so the
        // signature never covers itself.
        String sign = SecuritySigner.signParams(
                GeneralSignType.APPEND_BOOK_KEY_TYPE,
                paramsMap);

        // A second map carries the same five values plus the signature; this second map is the one
        // actually sent.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("timestamp", timestamp);
        params.put("imei", CommonParams.getImei());
        params.put("sn", CommonParams.getSN());
        params.put("sign", sign);
        params.put("batchIds", batchIds);

        // The common parameters are merged last. A common key with the same name as a signed field
        // would replace the sent value, so it would no longer match the signature.
        HashMap<String, String> commonParams = CommonParams.getCommonParams();
        if (commonParams != null && commonParams.size() > 0) {
            params.putAll(commonParams);
        }

        requestParams.addParams(params);
        return requestParams;
    }

    @Override
    protected String[] getUrls() {
        // Returns the endpoint list that AccountStore builds for the "andapi" group around the
        // batch-receive URL.
        return AccountStore.getInstance().getUrls("andapi", NorvezaUrls.getBatchReceiveUrl());
    }
}
