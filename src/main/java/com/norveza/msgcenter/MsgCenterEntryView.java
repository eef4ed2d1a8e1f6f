package com.norveza.msgcenter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.msgcenter.msgnum.MsgNumStore;

/**
 * 消息中心入口
 *
 */
public class MsgCenterEntryView extends LinearLayout {
    /**
     * Shows a one-line summary of unread messages and opens the message center on tap.
     */
    private TextView entryTextView;

    public MsgCenterEntryView(Context context) {
        super(context);
        init(context);
    }

    public MsgCenterEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MsgCenterEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Inflating with this view as root attaches the layout here. The text view lookup below
        // needs that layout to contain message_center_entry_tv_entry.
        LayoutInflater.from(context).inflate(R.layout.view_msg_entry, this);
        entryTextView = (TextView) findViewById(R.id.message_center_entry_tv_entry);
        // Must follow the lookup above, since it writes to entryTextView.
        updateEntryText();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgCenterActivity.start(v.getContext());
                StatisticsAgent.onEvent("MsgCenterActivity", "msg_e_c");
                // The unread count is read at click time. The second event is logged only when
                // something was unread, and the first is always logged.
                if (MsgNumStore.getTotalNum() > 0) {
                    StatisticsAgent.onEvent("MsgCenterActivity", "msg_e_r_c");
                }
            }
        });
    }

    public void resetEntry() {
    }

    /**
     * The detail text shows only when the total is above 0 and the detail is non-empty. A total of
     * 3 with an empty detail still shows the empty-state text.
     */
    public void updateEntryText() {
        int totalNum = MsgNumStore.getTotalNum();
        boolean hasNew = totalNum > 0;
        String text = MsgNumStore.getDetail();
        if (!hasNew || TextUtils.isEmpty(text)) {
            entryTextView.setText(R.string.msg_center_empty_text);
        } else {
            entryTextView.setText(text);
        }
    }

    private static ObjectAnimator createAnimator(Object target,
                                                 String propertyName,
                                                 int duration,
                                                 float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, propertyName, values);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());//加速减速插补值
        animator.setDuration(duration);
        return animator;
    }

}
