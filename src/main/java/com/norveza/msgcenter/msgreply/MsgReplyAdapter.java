package com.norveza.msgcenter.msgreply;

import com.norveza.android.net.NetResponse;
import com.norveza.msgcenter.MsgCache;
import com.norveza.msgcenter.MsgPage;
import com.norveza.msgcenter.MsgPageSource;

/**
 * Where the reply list gets its pages: the replies cached for the user, then the server's.
 */
public class MsgReplyAdapter extends MsgPageSource<MsgReplyData> {

    @Override
    protected NetResponse<MsgPage<MsgReplyData>> loadCache() {
        return MsgCache.loadReplyData();
    }

    @Override
    protected void saveCache(String json) {
        MsgCache.saveReplyData(json);
    }

    @Override
    protected String requestPage(String pageKey) {
        return MsgReplyApi.requestPage(pageKey);
    }

    @Override
    protected NetResponse<MsgPage<MsgReplyData>> parseResponse(String json) {
        return MsgReplyApi.parseResponse(json);
    }
}
