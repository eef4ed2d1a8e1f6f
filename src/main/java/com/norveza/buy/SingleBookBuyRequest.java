package com.norveza.buy;

import com.norveza.android.net.RequestParams;
import com.norveza.base.request.BaseRequest;
import com.norveza.buy.singlebook.BuyBookInfo;

import java.util.Map;

/**
 * The signed purchase of a whole book: posts the parameters that the caller built and signed.
 */
public class SingleBookBuyRequest extends BaseRequest<BuyBookInfo> {

    private final String[] urls;
    private final Map<String, String> params;

    public SingleBookBuyRequest(String[] urls, Map<String, String> params) {
        this.urls = urls;
        this.params = params;
    }

    @Override
    protected String[] getUrls() {
        return urls;
    }

    @Override
    protected RequestParams buildRequestParams() {
        RequestParams requestParams = new RequestParams();
        requestParams.putAll(params);
        return requestParams;
    }

    /** The first server tried, for the statistics. */
    public String getRequestUrl() {
        return urls != null && urls.length > 0 ? urls[0] : null;
    }
}
