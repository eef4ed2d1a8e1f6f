/*
 * Stand-in for the ad SDK's footer banner view (ad services are not rebuilt): an empty container
 * into which the stand-in loader puts no ad.
 */
package com.norveza.ad.banner;

import android.content.Context;
import android.widget.RelativeLayout;

public class FooterBannerBaseView extends RelativeLayout {

    public FooterBannerBaseView(Context context) {
        super(context);
    }
}
