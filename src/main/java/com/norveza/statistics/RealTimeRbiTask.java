/*
 * Sends one log, as content and type params, to the /realtime path of the stat URLs from
 * AccountStore. request() runs the task at once on the caller's thread and returns the response.
 */
package com.norveza.statistics;

import com.norveza.android.net.NetRequestTask;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;

/**
 * Sends one log (e.g. a crash log) to the realtime statistics server at once.
 */
public class RealTimeRbiTask extends NetRequestTask<String> {

    private final String mContent;
    private final String mType;

    public RealTimeRbiTask(String content, String type) {
        mContent = content;
        mType = type;
    }

    public NetResponse<String> request() {
        return execute();
    }

    @Override
    protected int getMethod() {
        return 1;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("stat", "/realtime");
    }

    @Override
    protected RequestParams getRequestParams() {
        // The content and type values come from the constructor unchanged.
        RequestParams params = new RequestParams(false);
        params.put("content", mContent);
        params.put("type", mType);
        return params;
    }

    @Override
    protected String parseResult(String result, NetResponse<String> response) {
        // The server's text is returned as the result without parsing.
        return result;
    }
}
