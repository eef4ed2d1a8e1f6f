/*
 * Shows a list of RewardTipItem entries in an AutoScrollView inflated from reward_tips_view. Both
 * constructors call init, which builds the adapter and attaches it; setData hands a new list to
 * that adapter, and getAutoScrollView exposes the view to callers.
 */
package com.norveza.reward;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norveza.android.ui.autoscroll.AutoScrollAdapter;
import com.norveza.android.ui.autoscroll.AutoScrollView;
import com.norveza.controller.main.R;
import com.norveza.reward.model.RewardTipItem;

import java.util.List;

public class RewardTipsView extends FrameLayout {

    private AutoScrollView autoScrollView;
    private AutoScrollAdapter<RewardTipItem> adapter;

    public RewardTipsView(@NonNull Context context,
                          @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RewardTipsView(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.reward_tips_view, this);
        autoScrollView = (AutoScrollView) findViewById(R.id.auto_scroll);
        // Rows are recycled: a row is inflated and its text views cached in a ViewHolder tag only
        // when convertView is null, and reused rows read the holder back. The nickname is
        // formatted into the reward_tips_item_nickname string.
        adapter = new AutoScrollAdapter<RewardTipItem>() {
            @Override
            public View getView(View convertView, int position, ViewGroup parent) {
                ViewHolder viewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(RewardTipsView.this.getContext()).inflate(R.layout.reward_tips_item, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                RewardTipItem item = getItem(position);

                viewHolder.nameView.setText(RewardTipsView.this.getContext().getString(R.string.reward_tips_item_nickname, item.getNickName()));
                viewHolder.title.setText(item.getTitle());
                return convertView;
            }


            class ViewHolder {
                TextView nameView;
                TextView title;
            }
        };
        autoScrollView.setAdapter(adapter);
    }

    /**
     * The list goes straight to the adapter, which exists because both constructors run init.
     */
    public void setData(List<RewardTipItem> beanList) {
        adapter.setData(beanList);
    }

    public AutoScrollView getAutoScrollView() {
        return autoScrollView;
    }
}
