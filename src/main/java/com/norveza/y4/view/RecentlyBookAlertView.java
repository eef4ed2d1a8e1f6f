/*
 * Custom view that inflates its alert layout into itself. Once, at construction, it styles the
 * icon, message and cancel button for night or day mode. It turns cancel and confirm clicks into
 * negative and positive callbacks, which are set after construction.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.controller.main.R;
import com.norveza.skin.manager.SkinConfig;

/**
 * @ClassName RecentlyBookAlertView
 * @Description 提示是否打开最近阅读的书籍的自定义弹窗
 */

public class RecentlyBookAlertView extends FrameLayout implements View.OnClickListener{

    /**
     * Context kept for inflation and resource lookups; it is the same object passed to super.
     */
    private android.content.Context mContext;
    private ImageView iconView;
    private View iconBackground;
    private TextView alertText;
    private TextView cancelButton;
    private TextView sureButton;
    private OnClickListener positiveListener;
    private OnClickListener negativeListener;

    public RecentlyBookAlertView(Context context) {
        super(context);
        mContext = context;
        init();
    }
    
    /**
     * The order matters: findViews must fill the fields before initView styles them and before the
     * buttons get this view as their click listener.
     */
    protected void init() {
        LayoutInflater.from(mContext).inflate(R.layout.dialog_open_recently_book_alert, this);
        findViews();
        initView();
        //设置监听
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }
    
    private void findViews() {
        iconView = (ImageView) findViewById(R.id.dialog_open_recently_book_icon);
        iconBackground = findViewById(R.id.dialog_open_recently_book_icon_bg);
        alertText = (TextView) findViewById(R.id.dialog_open_recently_book_alert_txt);
        cancelButton = (TextView) findViewById(R.id.dialog_open_recently_book_cancel);
        sureButton = (TextView) findViewById(R.id.dialog_open_recently_book_sure);
    }

    private void initView() {
        Resources resources = mContext.getResources();
        // The mode is read only once, here. A later night or day switch does not restyle a view
        // that already exists.
        if(SkinConfig.isNightMode()) {//夜间
            iconView.setImageResource(R.drawable.dialog_open_recently_book_icon_night);//icon
            iconBackground.setBackgroundColor(resources.getColor(R.color.y4_simple_mode_set_bg_night));

            alertText.setBackgroundColor(resources.getColor(R.color.y4_simple_mode_set_bg_night)); //窗体背景
            alertText.setTextColor(resources.getColor(R.color.y4_moreset_text_night)); //窗体提示文字
            // Night mode sets the message as plain text, with no coloured part.
            alertText.setText(R.string.recently_read_book_dialog_msg);

            cancelButton.setTextColor(resources.getColor(R.color.y4_moreset_text_night));//取消按钮字体颜色
            cancelButton.setBackgroundColor(resources.getColor(R.color.dialog_open_recently_book_cancel_bg_night));//取消按钮背景颜色
        }else {//白天
            iconView.setImageResource(R.drawable.dialog_open_recently_book_icon_day);
            iconBackground.setBackgroundColor(resources.getColor(R.color.y4_simple_mode_set_bg_day));

            alertText.setBackgroundColor(resources.getColor(R.color.y4_simple_mode_set_bg_day));

            alertText.setTextColor(resources.getColor(R.color.dialog_open_recently_book_text_color_day));
            // Day mode greys the message from the first "(" to the end. For a 20-character message
            // with "(" at index 12, characters 12 to 19 get the grey tips colour. With no "(", the
            // whole message keeps the day text colour.
            String alert = mContext.getString(R.string.recently_read_book_dialog_msg);
            // An empty message leaves the layout's own text untouched.
            if (!TextUtils.isEmpty(alert)) {
                SpannableString spannableStr = new SpannableString(alert);
                int index = alert.indexOf("(");

                int textColor = resources.getColor(R.color.dialog_open_recently_book_tips_grey);
                if (index >= 0) {
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the grey
                    // span.
                    spannableStr.setSpan(new ForegroundColorSpan(textColor), index,
                            alert.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                alertText.setText(spannableStr);
            }
            
            cancelButton.setTextColor(resources.getColor(R.color.dialog_open_recently_book_text_color_day));
            cancelButton.setBackgroundColor(resources.getColor(R.color.dialog_open_recently_book_cancel_bg_day));
        }
    }

    /**
     * Replaces any earlier listener; passing null makes confirm clicks do nothing.
     */
    public void setPositiveListener(OnClickListener listener) {
        this.positiveListener = listener;
    }

    public void setNegativeListener(OnClickListener listener) {
        this.negativeListener = listener;
    }

    /**
     * Routes clicks by view id. The listeners receive this alert view, not the tapped button, and
     * a missing listener makes the click do nothing.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.dialog_open_recently_book_cancel) {
            if (negativeListener != null) {
                negativeListener.onClick(this);
            }
        } else if (v.getId() == R.id.dialog_open_recently_book_sure) {
            if (positiveListener != null) {
                positiveListener.onClick(this);
            }
        }
    }
}
