package com.norveza.msgcenter.msgreply;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.controller.main.R;

/**
 * The action row under a reply: 0 reply, 1 praise, 2 top, 3 essence, 4 highlight. Reply shows
 * for replies that take one; top, essence and highlight only on the user's own threads. A
 * selected action is drawn in the accent colour.
 */
public class MsgReplyFuncView extends LinearLayout {

    public interface MsgReplyFuncListener {
        void onFuncClick(int funcType);
    }

    private static final int[] LABELS = {R.string.msg_func_reply, R.string.msg_func_praise, R.string.msg_func_top,
            R.string.msg_func_essence, R.string.msg_func_highlight};
    private static final int COLOR_NORMAL = Color.parseColor("#FF666666");
    private static final int COLOR_SELECTED = Color.parseColor("#FF1E9E6E");

    private final TextView[] funcs = new TextView[LABELS.length];
    private MsgReplyFuncListener listener;

    public MsgReplyFuncView(Context context) {
        this(context, null);
    }

    public MsgReplyFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.RIGHT);
        for (int i = 0; i < LABELS.length; i++) {
            final int type = i;
            TextView func = new TextView(context);
            func.setText(LABELS[i]);
            func.setTextColor(COLOR_NORMAL);
            func.setPadding(20, 10, 20, 10);
            func.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFuncClick(type);
                    }
                }
            });
            funcs[i] = func;
            addView(func);
        }
    }

    public void initFuncs(boolean showReply, boolean showTop) {
        funcs[0].setVisibility(showReply ? VISIBLE : GONE);
        for (int i = 2; i < funcs.length; i++) {
            funcs[i].setVisibility(showTop ? VISIBLE : GONE);
        }
    }

    public void setFuncEnabled(int funcType, boolean enabled) {
        funcs[funcType].setEnabled(enabled);
    }

    public void setFuncSelected(int funcType, boolean selected) {
        funcs[funcType].setSelected(selected);
        funcs[funcType].setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
    }

    public void setOnFuncClickListener(MsgReplyFuncListener listener) {
        this.listener = listener;
    }
}
