/*
 * Shared base for page drawers. The constructor stores the context, book and page size, loads the
 * ellipsis string and then calls initPaint, so a subclass has a WrapTextPaint ready before
 * drawPage runs. It also picks the intro text for a title page and decodes resource bitmaps
 * downsampled to a requested size.
 */
package com.norveza.y4.page;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.norveza.y4.R;
import com.norveza.y4.model.domain.Y4BookInfo;

public abstract class BasePageDrawer implements PageDrawer {

    protected Context mContext;

    protected Resources resources;

    protected String ellipsisText;

    protected int mWidth, mHeight;

    protected WrapTextPaint paint;

    protected boolean horizontal = false;

    protected Y4BookInfo bookInfo;

    public BasePageDrawer(Context context, Y4BookInfo bookInfo, int width, int height) {
        mContext = context;
        this.bookInfo = bookInfo;
        mWidth = width;
        mHeight = height;
        resources = mContext.getResources();
        ellipsisText = resources.getString(R.string.title_page_ellipsis);
        // Called last so initPaint sees every field above already set; an override in a subclass
        // runs before that subclass's own field initializers.
        initPaint();
    }


    @Override
    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    @Override
    public void initPaint() {
        paint = new WrapTextPaint(mContext);
    }


    /**
     * Prefers the title-page intro and falls back to the book description; returns null when the
     * book is null or both texts are empty.
     */
    public String getIntro() {
        String intro = null;
        if (bookInfo != null) {
            if (!TextUtils.isEmpty(bookInfo.getTitlePageIntro())) {
                intro = bookInfo.getTitlePageIntro();
            } else if (!TextUtils.isEmpty(bookInfo.getBookDesc())) {
                intro = bookInfo.getBookDesc();
            }
        }
        return intro;
    }

    /**
     * Works in two passes: the first, with inJustDecodeBounds, only reads the resource's size into
     * options; the second decodes at the chosen power-of-two sample size in RGB_565, two bytes per
     * pixel.
     */
    protected Bitmap decodeSampledBitmap(Resources res, int resId,
                                         int requestWidth, int requestHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, requestWidth,
                requestHeight);
        options.inJustDecodeBounds = false;
        // From API 21 on these two options are ignored by the platform, so they are set only below
        // it.
        if (Build.VERSION.SDK_INT < 21) {
            options.inPurgeable = true;
            options.inInputShareable = true;
        }
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Returns 1 unless the image exceeds the request; each doubling is taken only while both
     * halved dimensions divided by it stay above the request. Example: 800x600 for 100x100 gives
     * halves 400x300, then 2, then 4; at 4, 400/4=100 is not above 100, so 4 is returned and the
     * decode is 200x150.
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int requestWidth, int requestHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > requestHeight || width > requestWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > requestHeight
                    && (halfWidth / inSampleSize) > requestWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

}
