package com.norveza.service.share.digest.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Background image at the top of the quote card: as wide as the card, its height following the
 * image's aspect.
 */
public class DigestShareImageView extends ImageView {

    public DigestShareImageView(Context context) {
        this(context, null);
    }

    public DigestShareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_XY);
    }
}
