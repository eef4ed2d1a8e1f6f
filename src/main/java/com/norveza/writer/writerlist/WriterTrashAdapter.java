/*
 * Backs the trash list view: each row shows a recycled chapter's book name, chapter name and
 * formatted server time. The row's more icon passes that item to
 * WriterTrashActivity.onChapterSelected. Items come in through setItems, which only stores the
 * reference; the view refreshes only when the caller triggers an adapter update. The placeholder
 * texts for empty names are read from resources once, in the constructor.
 */
package com.norveza.writer.writerlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.android.utils.DateFormatUtils;
import com.norveza.common.utils.StringUtils;
import com.norveza.controller.main.R;

import java.util.List;

public class WriterTrashAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private WriterTrashActivity activity;
    private List<WriterTrashItem> items;
    private String noBookNameText;
    private String noChapterNameText;

    public WriterTrashAdapter(WriterTrashActivity activity) {
        mInflater = LayoutInflater.from(activity);
        this.activity = activity;
        noBookNameText = this.activity.getString(R.string.writer_book_no_bookname);
        noChapterNameText = this.activity.getString(R.string.no_chapter_name);
    }

    /**
     * Stores the caller's list reference; it sends no change notification.
     */
    public void setItems(List<WriterTrashItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list is set, or when the element at that position is null.
        return this.items != null && this.items.get(position) != null ? this.items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup root) {
        // Reuses recycled rows, and builds the ViewHolder only once per inflated view, caching it
        // in the view's tag.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.writer_trash_item, root, false);
        }
        ViewHolder holder = (ViewHolder)convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.bookNameView = (TextView) convertView.findViewById(R.id.trash_bookname_text);
            holder.chapterView = (TextView) convertView.findViewById(R.id.trash_chapter_text);
            holder.writeTimeView = (TextView) convertView.findViewById(R.id.trash_writeTime_text);
            holder.moreIcon = (ImageView)convertView.findViewById(R.id.action_more_icon);
            holder.gapShort = convertView.findViewById(R.id.gap_short);
            holder.gapLong = convertView.findViewById(R.id.gap_long);
            convertView.setTag(holder);
        }

        WriterTrashItem item = this.items.get(position);
        holder.bookNameView.setText(
                this.activity.getString(R.string.writer_book_name_cracked,
                        StringUtils.isEmpty(item.getBookName()) ? noBookNameText : item.getBookName()));
        holder.chapterView.setText(StringUtils.isEmpty(item.getChapterName()) ? noChapterNameText : item.getChapterName());
        // The server time is turned into a string before formatting.
        holder.writeTimeView.setText(DateFormatUtils.formatDate(String.valueOf(item.getServerTime())));
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the position, so the item is looked up in the current list
                // when the icon is clicked.
                WriterTrashAdapter.this.activity.onChapterSelected((WriterTrashItem)WriterTrashAdapter.this.getItem(position));
            }
        });

        // Both gap visibilities are set on every bind, because a recycled row may still carry the
        // other state; only the last row shows the long gap.
        if (position == this.items.size() - 1) {
            holder.gapShort.setVisibility(View.GONE);
            holder.gapLong.setVisibility(View.VISIBLE);
        } else {
            holder.gapShort.setVisibility(View.VISIBLE);
            holder.gapLong.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView bookNameView;
        TextView chapterView;
        TextView writeTimeView;
        ImageView moreIcon;
        View gapShort;
        View gapLong;
    }
}
