package com.norveza.msgcenter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of messages plus its paging state. The list starts empty and hasMore defaults to false.
 */
public class MsgPage<T extends MsgItem> {
    private String cacheKey;
    private boolean hasMore;
    private String nextPageKey;
    private List<T> mList = new ArrayList<T>();

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String key) {
        this.cacheKey = key;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getNextPageKey() {
        return nextPageKey;
    }

    public void setNextPageKey(String pageKey) {
        nextPageKey = pageKey;
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * The given list is stored as is, and later addItem calls append to it.
     */
    public void setList(List<T> list) {
        this.mList = list;
    }

    public void addItem(T newItem) {
        this.mList.add(newItem);
    }
}
