/*
 * Lists writer reward items, showing each item's sdou amount followed by a unit string, with the
 * number bold at 20 dp and the unit at 12 dp, and the item's content below. The list is supplied
 * through setList and read on each getView call. Rows reuse their views through a holder kept in
 * the view tag.
 */
package com.norveza.reward;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.controller.main.R;

import java.util.List;

public class WriterRewardListAdapter extends BaseAdapter {

    /**
     * May be null, in which case getCount returns 0.
     */
    private List<WriterRewardListItem> mList;
    private LayoutInflater inflater;

    private static class ItemViewHolder {

        public TextView title;
        public TextView content;
    }

    private Context mContext;

    /**
     * Text sizes in dp, since the spans are built with dip set to true.
     */
    private final int titleSize = 20;

    private final int contentSize = 12;

    private final String douUnit;

    public WriterRewardListAdapter(Context context) {
        mContext = context;
        douUnit = context.getString(R.string.payment_dou);
        inflater = LayoutInflater.from(context);
    }

    public void setList(List<WriterRewardListItem> mList) {
        this.mList = mList;
    }

    public List<WriterRewardListItem> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // A recycled row already carries its holder in the tag; a new row is inflated and given
        // one.
        if (convertView != null) {
            holder = (ItemViewHolder) convertView.getTag();
        } else {
            convertView = inflater
                    .inflate(R.layout.dialog_reward_list_item, parent, false);
            holder = new ItemViewHolder();
            holder.title = (TextView) convertView
                    .findViewById(R.id.dialog_reward_list_item_title);
            holder.content = (TextView) convertView
                    .findViewById(R.id.dialog_reward_list_item_content);
            convertView.setTag(holder);
        }
        WriterRewardListItem dat = mList.get(position);
        int sdou = dat.getSdou();
        String text = sdou + douUnit;
        SpannableString spanText = new SpannableString(text);
        // The span split is at the character count of sdou: sdou 150 gives serialLength 3, so
        // characters 0 to 3 are bold at 20 dp and the rest up to the text length are 12 dp. For a
        // negative value the minus sign is included in that count.
        int serialLength = String.valueOf(sdou).length();
        int length = text.length();
        spanText.setSpan(new AbsoluteSizeSpan(titleSize, true), 0, serialLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, serialLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new AbsoluteSizeSpan(contentSize, true), serialLength, length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.title.setText(spanText);
        holder.content.setText(dat.getContent());
        return convertView;
    }
}
