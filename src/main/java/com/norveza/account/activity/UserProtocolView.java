/*
 * A compound view that inflates view_protocol into itself and shows a title line with agreement
 * and privacy links. Each of the three constructors runs init, so the fields are ready before
 * setTitle or a click. A tap on either link opens BrowserActivity with that link's title and URL
 * from AppUrls, with the scrollbar shown.
 */
package com.norveza.account.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.common.AppUrls;
import com.norveza.controller.main.R;

/**
 * 用户注册协议说明.
 */
public class UserProtocolView extends RelativeLayout implements View.OnClickListener {
    private TextView agreementText;
    private TextView privacyText;
    private TextView titleText;

    /**
     * Kept from construction and used both for string lookups and to start the browser.
     */
    private Context mContext;

    public UserProtocolView(Context context) {
        super(context);
        init(context);
    }

    public UserProtocolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserProtocolView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化.
     */
    private void init(Context context) {
        this.mContext = context;
        // attachToRoot is true, so the layout's views become children of this RelativeLayout and
        // are found from rootView.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_protocol, this, true);
        agreementText = (TextView) rootView.findViewById(R.id.proxy_text2);
        privacyText = (TextView) rootView.findViewById(R.id.proxy_text_privacy);
        titleText =(TextView)rootView.findViewById(R.id.proxy_text1);
        // The title text gets no listener, so only the two links react to taps.
        agreementText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // proxy_text2 opens the agreement page; proxy_text_privacy opens the privacy page. Any
        // other id is ignored.
        if (resId == R.id.proxy_text2) {
            String title = mContext.getString(R.string.new_guide_last_item_agree_title);
            String url = AppUrls.getAgreementUrl();
            BrowserParams param = new BrowserParams(title, url);
            BrowserActivity.open(mContext, param.setShowScrollBar(true));
        } else if (resId == R.id.proxy_text_privacy) {
            String title = mContext.getString(R.string.about_protect);
            String url = AppUrls.getPrivacyUrl();
            BrowserParams param = new BrowserParams(title, url);
            BrowserActivity.open(mContext, param.setShowScrollBar(true));
        }
    }

    public void setTitle(String text)
    {
        // Replaces only the title line's text; the two link texts come from the layout.
        titleText.setText(text);
    }
}
