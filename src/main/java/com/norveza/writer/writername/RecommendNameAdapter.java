/*
 * Feeds a list of recommended pen-name strings into a ListView, one TextView row per string,
 * reusing rows through a holder kept in the row's tag. setRecommendNames only swaps the list
 * reference, so callers must call notifyDataSetChanged afterwards for the list to redraw.
 */
package com.norveza.writer.writername;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.controller.main.R;

import java.util.List;

/**
 * 推荐笔名的adapter
 *
 */
public class RecommendNameAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * Null until setRecommendNames is called; count and item lookups treat null as an empty list.
     */
    private List<String> recommendNames;

    public RecommendNameAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setRecommendNames(List<String> recommend) {
        this.recommendNames = recommend;
    }

    @Override
    public int getCount() {
        return recommendNames == null ? 0 : recommendNames.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendNames == null ? null : recommendNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = (View) mInflater.inflate(
                    R.layout.item_writer_recommend_name, null);
            viewHolder = new ViewHolder(convertView);
            // The holder is stored under a keyed tag, and recycled rows are read back with the
            // same key, so both calls must use the same id.
            convertView.setTag(R.id.writer_name_setting, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView
                    .getTag(R.id.writer_name_setting);
        }
        viewHolder.nameView.setText(recommendNames.get(position));
        return convertView;
    }

    private static final class ViewHolder {
        public TextView nameView;

        public ViewHolder(View convertView) {
            nameView = (TextView) convertView
                    .findViewById(R.id.writer_name_recommend_name);
        }
    }

}
