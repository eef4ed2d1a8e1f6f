/*
 * Stand-in for the ad SDK's banner frame on the recommendation screen (ad services are not
 * rebuilt): it holds the banner body and a close button, and shows no ad.
 */
package com.norveza.ad.banner;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RecommendBannerView extends RelativeLayout {

    private final RecommendBaseView mBannerBaseView;
    private final TextView mCloseView;

    public RecommendBannerView(Context context) {
        super(context);
        mBannerBaseView = new RecommendBaseView(context);
        addView(mBannerBaseView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCloseView = new TextView(context);
        mCloseView.setText("×");
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        addView(mCloseView, closeParams);
    }

    public RecommendBaseView getBannerBaseView() {
        return mBannerBaseView;
    }

    public void setOnCloseListener(OnClickListener listener) {
        mCloseView.setOnClickListener(listener);
    }
}
