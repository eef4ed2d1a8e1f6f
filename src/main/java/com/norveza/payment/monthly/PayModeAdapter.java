/*
 * Binds a list of BookBuyInfo pay modes to TextViews, labelling each by its mode id and colouring
 * the row at the selected index. A tap on a row stores its position, redraws the list and then
 * tells the optional OnModeClickListener.
 */
package com.norveza.payment.monthly;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.android.ui.BaseListAdapter;
import com.norveza.bean.BookBuyInfo;
import com.norveza.payment.R;

import java.util.List;

/**
 * The pay modes of the monthly dialog (Alipay "1", WeChat "4", QQ wallet "8"); the picked one is
 * highlighted and reported by position.
 */
public class PayModeAdapter extends BaseListAdapter<BookBuyInfo> {

    /** Told which mode was picked. */
    public interface OnModeClickListener {
        void onModeClick(int position);
    }

    private final Context mContext;
    private final boolean vertical;
    private OnModeClickListener listener;
    /**
     * Starts at 0, so the first mode is highlighted before any tap.
     */
    private int selected;

    public PayModeAdapter(Context context, boolean vertical, List<BookBuyInfo> modes) {
        mContext = context;
        this.vertical = vertical;
        setItems(modes);
    }

    public void setOnModeClickListener(OnModeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        String modeId = mList.get(position).getModeId();
        // Only "4" and "8" pick their own titles; any other id, null included, shows the Alipay
        // title.
        int title = "4".equals(modeId) ? R.string.pay_mode_weixin_title
                : "8".equals(modeId) ? R.string.pay_mode_qq_title : R.string.pay_mode_alipay_title;
        view.setText(title);
        view.setGravity(vertical ? Gravity.CENTER_VERTICAL : Gravity.CENTER);
        // setPadding takes pixels, so this is 16 px rather than 16 dp.
        view.setPadding(16, 16, 16, 16);
        view.setBackgroundColor(position == selected ? 0xFFFF8A00 : 0xFFF2F2F2);
        view.setTextColor(position == selected ? 0xFFFFFFFF : 0xFF333333);
        // A new listener is set on each bind so it captures this row's current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored and the list refreshed first, so the highlight moves even when no
                // listener is set.
                selected = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onModeClick(position);
                }
            }
        });
        return view;
    }
}
