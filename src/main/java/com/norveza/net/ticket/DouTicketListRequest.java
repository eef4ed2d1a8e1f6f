/*
 * Builds the parameters for one page of the ticket list. The signature is a plain string made by
 * joining imei, sn, timestamp and user id in that order. It is sent with the page index, a fixed
 * page size and the timestamp. No user_id field is added here; pageIndex and pageCount are sent
 * but are not part of the signature.
 */
package com.norveza.net.ticket;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.request.BaseRequest;
import com.norveza.common.NorvezaUrls;
import com.norveza.model.bean.gson.DouTicketInfo;
import com.norveza.security.GeneralSignType;
import com.norveza.security.SecuritySigner;

import java.util.HashMap;

public class DouTicketListRequest extends BaseRequest<DouTicketInfo> {

    /**
     * Fixed page size, kept as a string because every parameter value is a string.
     */
    private static final String PAGE_COUNT = "20";

    /**
     * Pages start at 1 unless setPageIndex is called with another value.
     */
    private int pageIndex = 1; //当前页

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    protected RequestParams buildRequestParams() {
        RequestParams requestParams = new RequestParams(false);
        String userId = AccountUtils.getUserId();
        HashMap<String, String> paramsMap = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String imeiValue = CommonParams.getImei();
        String snValue = CommonParams.getSN();
        // The order of concatenation matters. For example, imei "A", sn "B", timestamp "1" and
        // user "U" sign the string "AB1U", and any other order gives a different signature.
        String sign = SecuritySigner.sign(
                GeneralSignType.APPEND_BOOK_KEY_TYPE,
                imeiValue +
                        snValue +
                        timestamp +
                        userId);
        paramsMap.put("pageIndex", String.valueOf(pageIndex));
        paramsMap.put("pageCount", PAGE_COUNT);
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("sign", sign);
        // The common parameters go in last, so they replace any key set above that has the same
        // name.
        paramsMap.putAll(CommonParams.getCommonParams());
        requestParams.addParams(paramsMap);
        return requestParams;
    }

    @Override
    protected String[] getUrls() {
        // Returns the endpoint list for the "andapi" group built around the ticket-list URL.
        return AccountStore.getInstance().getUrls("andapi", NorvezaUrls.getDouTicketListUrl());
    }
}
