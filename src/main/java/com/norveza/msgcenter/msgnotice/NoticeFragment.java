package com.norveza.msgcenter.msgnotice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.android.net.NetResponse;
import com.norveza.msgcenter.MsgAdapter;
import com.norveza.msgcenter.MsgBaseState;
import com.norveza.msgcenter.MsgCache;
import com.norveza.msgcenter.MsgDataSource;
import com.norveza.msgcenter.MsgPage;

import java.util.List;

/**
 * Notice tab of the message center: the user's notices, newest first, one line of text each.
 */
public class NoticeFragment extends MsgBaseState<NoticeItem> {

    @Override
    protected MsgAdapter<NoticeItem> createAdapter() {
        return new MsgAdapter<NoticeItem>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                view.setPadding(30, 24, 30, 24);
                view.setText(getItemAt(position).getText());
                return view;
            }
        };
    }

    @Override
    protected MsgDataSource<NoticeItem> createDataSource() {
        return new NoticeDataSource();
    }

    /** The first page from the user's cache, a refresh from the server (and cached), then more pages. */
    private static class NoticeDataSource implements MsgDataSource<NoticeItem> {
        private MsgAdapter<NoticeItem> adapter;
        private boolean netError;
        private boolean hasMore;
        private String nextPageKey;

        @Override
        public boolean hasCachedData() {
            return MsgCache.loadNoticeData() != null;
        }

        @Override
        public List<NoticeItem> getFirstPage() {
            return keep(MsgCache.loadNoticeData());
        }

        @Override
        public void bindAdapter(MsgAdapter<NoticeItem> adapter) {
            this.adapter = adapter;
        }

        @Override
        public List<NoticeItem> getRefreshData() {
            String json = NoticeApi.requestPage(null);
            List<NoticeItem> list = keep(json == null ? null : NoticeApi.parseResponse(json));
            if (list != null) {
                MsgCache.saveNoticeData(json);
            }
            return list;
        }

        @Override
        public List<NoticeItem> getMoreData() {
            String json = NoticeApi.requestPage(nextPageKey);
            return keep(json == null ? null : NoticeApi.parseResponse(json));
        }

        private List<NoticeItem> keep(NetResponse<MsgPage<NoticeItem>> response) {
            MsgPage<NoticeItem> page = response == null ? null : response.getResult();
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
}
