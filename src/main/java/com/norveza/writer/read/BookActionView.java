/*
 * Custom RelativeLayout that inflates an icon and a label and renders one ActionItem into them.
 * setData stores the item and redraws at once. applyCheckedState plays the press or release
 * animation on the icon and reads the item's text color for the floating +1 text, so setData must
 * come before any press.
 */
package com.norveza.writer.read;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.controller.main.R;

/**
 * 详情的赞&收藏&举报，UI显示控件。
 */
public class BookActionView extends RelativeLayout {
    private ImageView iconView;
    private TextView textView;
    private ActionItem data;

    public BookActionView(Context context) {
        super(context);
        initView(context);
    }

    public BookActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 初始化页面View
     */
    private void initView(Context context) {
        // Passing this view as the root attaches the layout's children directly here, so the
        // lookups below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_writer_action, this);
        iconView = (ImageView) findViewById(R.id.writer_read_action_icon);
        textView = (TextView) findViewById(R.id.writer_read_action_text);
    }

    public ActionItem getData() {
        return data;
    }

    /**
     * 设置动作数据并刷新显示
     */
    public void setData(ActionItem data) {
        this.data = data;
        refreshView();
    }

    /**
     * 设置按钮的显示样式，根据isPress是否处于按压状态，播放按压或取消的动画
     */
    public void applyCheckedState(boolean isPress) {
        if (isPress) {
            //点击效果，图标做放大动画
            ViewAnimationHelper.playActionFeedback(iconView, data.getTextColor());
        } else {
            ViewAnimationHelper.cancelAction(iconView);
        }
    }

    /**
     * 设置页面UI，包括字体颜色、图标布局
     */
    public void refreshView() {
        if (data != null) {
            iconView.setImageResource(data.getIcon());
            // Icon and label share the checked flag through the selected state, which lets
            // selector drawables and color lists switch together.
            iconView.setSelected(data.isChecked());
            textView.setSelected(data.isChecked());
            textView.setTextColor(data.getTextColor());
            // A count of zero or less shows the bare label; otherwise the count, formatted by
            // NetworkUtils.formatCount, follows after one space.
            if (data.getNum() <= 0) {
                textView.setText(data.getText());
            } else {
                textView.setText(
                        data.getText() + " " + NetworkUtils.formatCount(data.getNum()));

            }
        }
    }
}
