/*
 * Stand-in for the ad SDK's banner body on the recommendation screen (ad services are not
 * rebuilt): an empty container into which the stand-in loader puts no ad.
 */
package com.norveza.ad.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class RecommendBaseView extends FrameLayout {

    public RecommendBaseView(Context context) {
        super(context);
    }
}
