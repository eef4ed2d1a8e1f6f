/*
 * A seven-column grid whose items stay empty until first shown. show calls initPages, which wraps
 * every emoji from EmojiManager in an EmojiItem, appends one delete entry with null text, and
 * installs an adapter over that list. A tap looks up the item at the tapped position and passes it
 * to the listener. dismiss only hides the grid.
 */
package com.norveza.android.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The emoji panel: a grid of the emoji of {@link EmojiManager} and a delete key at the end. */
public class EmojiSlidePageView extends GridView {

    public interface OnItemClickedListener {
        void onItemClicked(EmojiItem item);
    }

    private static final String DELETE_LABEL = "\u232B";

    /**
     * Grid positions are indices into this list, which the adapter and the click handler share.
     * The last entry is the delete key.
     */
    private final List<EmojiItem> items = new ArrayList<EmojiItem>();
    private OnItemClickedListener listener;

    public EmojiSlidePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(7);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClicked(items.get(position));
                }
            }
        });
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    /** Fills the panel with the emoji; later calls change nothing. */
    public void initPages() {
        // A non-empty list means the panel is already filled, so repeated show calls don't append
        // the emoji a second time.
        if (!items.isEmpty()) {
            return;
        }
        for (String emoji : EmojiManager.getInstance().getEmojis()) {
            items.add(new EmojiItem(emoji, false));
        }
        items.add(new EmojiItem(null, true));
        setAdapter(new BaseAdapter() {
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
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when it is a TextView and makes a new one otherwise. The
                // delete entry shows DELETE_LABEL because its emoji text is null.
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                view.setGravity(Gravity.CENTER);
                // By default TextView reads this size in scaled pixels.
                view.setTextSize(22);
                EmojiItem item = items.get(position);
                view.setText(item.isDelete() ? DELETE_LABEL : item.getEmojiText());
                return view;
            }
        });
    }

    public void show() {
        initPages();
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
