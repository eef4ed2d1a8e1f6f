package com.norveza.msgcenter;

import com.norveza.android.net.NetResponse;

import java.util.List;

/**
 * Where a message list gets its pages: the first from the user's cache, a refresh from the
 * server (and cached), more pages from the server after the last page's key.
 */
public abstract class MsgPageSource<T extends MsgItem> implements MsgDataSource<T> {

    private MsgAdapter<T> adapter;
    private boolean netError;
    private boolean hasMore;
    private String nextPageKey;

    protected abstract NetResponse<MsgPage<T>> loadCache();

    protected abstract void saveCache(String json);

    /** The page's answer as it came (to cache), or null when the request failed. */
    protected abstract String requestPage(String pageKey);

    protected abstract NetResponse<MsgPage<T>> parseResponse(String json);

    @Override
    public boolean hasCachedData() {
        return loadCache() != null;
    }

    @Override
    public List<T> getFirstPage() {
        return keep(loadCache());
    }

    @Override
    public void bindAdapter(MsgAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public List<T> getRefreshData() {
        String json = requestPage(null);
        List<T> list = keep(json == null ? null : parseResponse(json));
        if (list != null) {
            saveCache(json);
        }
        return list;
    }

    @Override
    public List<T> getMoreData() {
        String json = requestPage(nextPageKey);
        return keep(json == null ? null : parseResponse(json));
    }

    /** The page's list when the answer was good (and its paging kept), else null with netError. */
    private List<T> keep(NetResponse<MsgPage<T>> response) {
        MsgPage<T> page = response == null ? null : response.getResult();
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
