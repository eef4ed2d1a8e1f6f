package com.norveza.msgcenter.msgreply;

import com.norveza.android.net.NetResponse;
import com.norveza.msgcenter.MsgAdapter;
import com.norveza.msgcenter.MsgCache;
import com.norveza.msgcenter.MsgDataSource;
import com.norveza.msgcenter.MsgPage;

import java.util.List;

/**
 * Where the reply list gets its pages: the first from the user's cache, a refresh from the
 * server (and cached), more pages from the server after the last page's key.
 */
public class MsgReplyAdapter implements MsgDataSource<MsgReplyData> {

    private MsgAdapter<MsgReplyData> adapter;
    private boolean netError;
    private boolean hasMore;
    private String nextPageKey;

    @Override
    public boolean hasCachedData() {
        return MsgCache.loadReplyData() != null;
    }

    @Override
    public List<MsgReplyData> getFirstPage() {
        return keep(MsgCache.loadReplyData());
    }

    @Override
    public void bindAdapter(MsgAdapter<MsgReplyData> adapter) {
        this.adapter = adapter;
    }

    @Override
    public List<MsgReplyData> getRefreshData() {
        String json = MsgReplyApi.requestPage(null);
        List<MsgReplyData> list = keep(json == null ? null : MsgReplyApi.parseResponse(json));
        if (list != null) {
            MsgCache.saveReplyData(json);
        }
        return list;
    }

    @Override
    public List<MsgReplyData> getMoreData() {
        String json = MsgReplyApi.requestPage(nextPageKey);
        return keep(json == null ? null : MsgReplyApi.parseResponse(json));
    }

    /** The page's list when the answer was good (and its paging kept), else null with netError. */
    private List<MsgReplyData> keep(NetResponse<MsgPage<MsgReplyData>> response) {
        MsgPage<MsgReplyData> page = response == null ? null : response.getResult();
        netError = page == null || response.getCode() == null || response.getCode() != 200;
        if (netError) {
            return null;
        }
        hasMore = page.isHasMore();
        nextPageKey = page.getNextPageKey();
        return page.getList();
    }

    @Override
    public boolean hasNetError() {
        return netError;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public boolean isEmpty() {
        return adapter == null || adapter.isEmpty();
    }
}
