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
import com.norveza.msgcenter.MsgPageSource;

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

    /** The notices cached for the user, then the server's. */
    private static class NoticeDataSource extends MsgPageSource<NoticeItem> {

        @Override
        protected NetResponse<MsgPage<NoticeItem>> loadCache() {
            return MsgCache.loadNoticeData();
        }

        @Override
        protected void saveCache(String json) {
            MsgCache.saveNoticeData(json);
        }

        @Override
        protected String requestPage(String pageKey) {
            return NoticeApi.requestPage(pageKey);
        }

        @Override
        protected NetResponse<MsgPage<NoticeItem>> parseResponse(String json) {
            return NoticeApi.parseResponse(json);
        }
    }
}
