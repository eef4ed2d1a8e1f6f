package com.norveza.msgcenter;

import android.support.annotation.Nullable;

import java.util.List;

public interface MsgDataSource<T extends MsgItem> {

    boolean hasCachedData();

    @Nullable
    List<T> getFirstPage();

    void bindAdapter(MsgAdapter<T> adapter);

    @Nullable
    public List<T> getRefreshData();

    @Nullable
    public List<T> getMoreData();

    boolean hasNetError();

    boolean hasMore();

    boolean isEmpty();
}
