package com.norveza.msgcenter.msgreply;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.msgcenter.MsgAdapter;

/**
 * The reply list: one MsgReplyItemView a row, each telling the listener when its reply button is
 * tapped.
 */
public class MsgReplyItemAdapter extends MsgAdapter<MsgReplyData> {

    private final Context mContext;
    private MsgReplyItemView.ReplyListener mReplyListener;

    public MsgReplyItemAdapter(Context context) {
        mContext = context;
    }

    public void setOnReplyListener(MsgReplyItemView.ReplyListener listener) {
        mReplyListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgReplyItemView view = convertView instanceof MsgReplyItemView ? (MsgReplyItemView) convertView
                : new MsgReplyItemView(mContext);
        view.setOnReplyListener(mReplyListener);
        view.bindItem(getItemAt(position), position == 0, position == getCount() - 1);
        return view;
    }
}
