package com.norveza.msgcenter;

import android.support.annotation.ao;

import java.util.List;

public interface MsgDataSource<T extends MsgItem> {

    boolean hasCachedData();

    @ao
    List<T> getFirstPage();

    void bindAdapter(MsgAdapter<T> adapter);

    @ao
    public List<T> getRefreshData();

    @ao
    public List<T> getMoreData();

    boolean hasNetError();

    boolean hasMore();

    boolean isEmpty();
}
