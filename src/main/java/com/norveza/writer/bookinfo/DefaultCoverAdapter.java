/*
 * Feeds a list of default cover images into an AdapterView, one network image per row, and
 * forwards taps to a BookInfoCallback with the tapped position. The cover list and the current
 * book are set separately after construction. The book's status is read at tap time, not at bind
 * time, to decide whether the tap is reported.
 */
package com.norveza.writer.bookinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norveza.android.ui.NetImageView;
import com.norveza.controller.main.R;
import com.norveza.writer.WriterConstants;
import com.norveza.writer.WriterUtils;
import com.norveza.writer.bean.WriterBookInfoBean;

import java.util.List;

public class DefaultCoverAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<WriterEditBookInfoResult.EditBookDefaultCover> coverList;

    private BookInfoCallback listener;

    private WriterBookInfoBean bookInfo;

    public DefaultCoverAdapter(Context context, BookInfoCallback listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Stores the reference without notifying observers, so a visible list redraws only after
     * notifyDataSetChanged.
     */
    public void setCoverList(List<WriterEditBookInfoResult.EditBookDefaultCover> coverList) {
        this.coverList = coverList;
    }

    /**
     * May stay null, in which case every tap is forwarded.
     */
    public void setWriterBookInfoBean(WriterBookInfoBean bookInfo) {
        this.bookInfo = bookInfo;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested before setCoverList.
        return coverList == null ? 0 : coverList.size();
    }

    @Override
    public Object getItem(int position) {
        return coverList == null ? 0 : coverList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder kept in the view tag, so findViewById runs once per
        // inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_writer_default_cover, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.coverView.setImageUrl(coverList.get(position).getCoverUrl());
        // A new listener is set on each bind and replaces the one from the row's previous
        // position, so a recycled row reports its current position.
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 状态103，或状态104且还没有书旗书号时，不能选择封面
                if (bookInfo != null
                        && (bookInfo.getStatus() == WriterConstants.STATE_REVIEWING || (bookInfo
                                .getStatus() == WriterConstants.STATE_PUBLISHED && WriterUtils
                                .isEmpty(bookInfo.getNorveZaBookId())))) {
                    return;
                }
                if (listener != null) {
                    // The position is the adapter index, which is also the index into coverList.
                    listener.onCoverClick(position);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        private NetImageView coverView;

        public ViewHolder(View view) {
            coverView = (NetImageView) view.findViewById(R.id.default_bookcover);
        }
    }

}
