/*
 * Binds a list of contributable books to rows of item_writer_callforpaper_book, one
 * ContributeBookItem per row. The caller supplies the list through setData and a listener through
 * setSubmitListener. getView recycles rows through a ViewHolder stored as the row's tag and
 * restyles each row from the item's status string, so every branch has to reset the fields a
 * recycled row may still carry. Tapping the submit button of a row whose status is "1" hands that
 * row's item to the listener; other statuses show a gray already-submitted label or the failure
 * reason.
 */
package com.norveza.writer.contribute;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;
import com.norveza.writer.contribute.ContributeBookListBean.ContributeBookItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 我要投稿的书籍列表
 */
public class WriterContributeAdapter extends BaseAdapter {

    /**
     * Receives the item whose submit button was tapped; only rows with status "1" get a click
     * listener that calls it.
     */
    public static interface ItemSubmitListener {
        void onItemSubmit(ContributeBookItem item);
    }

    private static final String TAG = "WriterContributeAdapter";

    /**
     * Starts empty, so getCount is 0 before setData is called; setData replaces this reference
     * rather than copying into it.
     */
    private List<ContributeBookItem> items = new ArrayList<ContributeBookItem>();
    private ItemSubmitListener submitListener;

    public WriterContributeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setSubmitListener(ItemSubmitListener listener) {
        this.submitListener = listener;
    }

    /**
     * A null list keeps the current items. The list is kept by reference and the adapter is not
     * notified here, so callers call notifyDataSetChanged() to redraw.
     */
    public void setData(List<ContributeBookItem> list) {
        if (list != null) {
            items = list;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is none to recycle; its child views are looked up
        // once and cached in the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_writer_callforpaper_book, null);
            holder.bookNameView = (TextView) convertView.findViewById(R.id.book_name_text);
            holder.bookSizeView = (TextView) convertView.findViewById(R.id.book_size_text);
            holder.failReasonView = (TextView) convertView.findViewById(R.id.fail_reason_text);
            holder.submitView = (TextView) convertView.findViewById(R.id.submit);
            holder.lineView = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ContributeBookItem item = items.get(position);

        holder.bookNameView.setText(NorvezaApplication.getContext().getString(R.string.book_name, item.getBookName()));
        // Hidden first so a recycled row does not keep the size of its previous item; shown again
        // only when this item has a non-empty size.
        holder.bookSizeView.setVisibility(View.GONE);
        String bookSize = item.getSize();
        if (!TextUtils.isEmpty(bookSize)) {
            holder.bookSizeView.setVisibility(View.VISIBLE);
            int WordNum = 0;
            // A size that is not a valid int, such as "12k", is logged and counted as 0 words, and
            // the row still shows a size.
            try {
                WordNum = Integer.parseInt(bookSize);
            } catch (Exception e) {
                LogUtils.e(TAG, "Integer.parseInt error");
            }
            bookSize = NetworkUtils.formatNumber(WordNum);
            // Falls back to "0" when formatNumber returns empty, so the label never reads only
            // "字".
            bookSize = TextUtils.isEmpty(bookSize) ? "0" : bookSize;
            holder.bookSizeView.setText(bookSize + "字");
        }

        String status = item.getStatus();
        // Status "1": black text, green button with the submit label, and a listener that reports
        // this item. The listener is set on every bind because the row view may have shown another
        // item before.
        if (TextUtils.equals("1", status)) {
            holder.bookNameView
                    .setTextColor(NorvezaApplication.getContext().getResources().getColor(R.color.writer_text_black));
            holder.bookSizeView
                    .setTextColor(NorvezaApplication.getContext().getResources().getColor(R.color.writer_text_black));
            holder.failReasonView.setVisibility(View.GONE);
            holder.submitView.setVisibility(View.VISIBLE);
            holder.submitView.setTextColor(NorvezaApplication.getContext().getResources().getColor(R.color.common_white));
            holder.submitView.setBackgroundResource(R.drawable.btn_common_green_ok);
            holder.submitView.setText(NorvezaApplication.getContext().getString(R.string.submit_writing));

            holder.submitView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (submitListener != null) {
                        submitListener.onItemSubmit(item);
                    }
                }
            });
        } else if (TextUtils.equals("2", status)) {
            // Status "2": same black text but a gray button with the already-submitted label; the
            // listener is cleared so a recycled row cannot report this item.
            holder.bookNameView
                    .setTextColor(NorvezaApplication.getContext().getResources().getColor(R.color.writer_text_black));
            holder.bookSizeView
                    .setTextColor(NorvezaApplication.getContext().getResources().getColor(R.color.writer_text_black));
            holder.failReasonView.setVisibility(View.GONE);
            holder.submitView.setVisibility(View.VISIBLE);
            holder.submitView.setTextColor(NorvezaApplication.getContext().getResources().getColor(R.color.text_gray));
            holder.submitView.setBackgroundResource(R.drawable.btn_common_gray);
            holder.submitView.setText(NorvezaApplication.getContext().getString(R.string.already_submit_writing));
            holder.submitView.setOnClickListener(null);
        } else {
            // Any other status, including null: text grayed, failure reason shown and the submit
            // button hidden.
            holder.bookNameView
                    .setTextColor(NorvezaApplication.getContext().getResources().getColor(R.color.writer_text_light_gray));
            holder.bookSizeView
                    .setTextColor(NorvezaApplication.getContext().getResources().getColor(R.color.writer_text_light_gray));
            holder.failReasonView.setVisibility(View.VISIBLE);
            holder.failReasonView.setText(item.getFailReason());
            holder.submitView.setVisibility(View.GONE);
        }

        // The divider is hidden only under the last row, e.g. with 3 items only position 2 hides
        // it; both cases set it because rows are recycled.
        if (position == (getCount() -1)) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row.
     */
    private final static class ViewHolder {
        public TextView bookNameView;
        public TextView bookSizeView;
        public TextView failReasonView;
        public TextView submitView;
        public View lineView;
    }

    /**
     * Set once in the constructor from the given Context and used by getView to inflate rows.
     */
    private LayoutInflater mInflater;

}
