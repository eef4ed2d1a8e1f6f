package com.norveza.skin.utils;

import android.app.Activity;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.norveza.skin.manager.SkinConfig;
import com.norveza.skin.resource.SkinDrawables;

/**
 * Night mode dimming: a colour filter for drawables and views, and a dark mask colour.
 */
public class SkinColorFilters {

    /** Night mode keeps about half of each colour channel. */
    private static final ColorFilter NIGHT_FILTER = new LightingColorFilter(0xFF808080, 0);
    private static final int NIGHT_MASK_COLOR = 0x80000000;

    public static ColorFilter getColorFilter() {
        return SkinConfig.isColorFilterEnabled() ? NIGHT_FILTER : null;
    }

    public static int getMaskColor() {
        return NIGHT_MASK_COLOR;
    }

    /** A paint carrying the filter in use (none in day mode). */
    public static Paint getPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(getColorFilter());
        return paint;
    }

    /** Draws the view through the filter in night mode, and plainly in day mode. */
    public static void applyColorFilter(View view, boolean hardwareLayer) {
        if (SkinConfig.isColorFilterEnabled()) {
            view.setLayerType(hardwareLayer ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, getPaint());
        } else {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    public static void applyFilter(TextView textView) {
        applyColorFilter(textView, false);
    }

    public static void applyNightFilter(Activity activity, boolean hardwareLayer) {
        applyColorFilter(activity.getWindow().getDecorView(), hardwareLayer);
    }

    /** The app's drawable, filtered in night mode. */
    public static Drawable getFilteredDrawable(int drawableResId) {
        Drawable drawable = SkinDrawables.getDrawable(drawableResId);
        if (drawable != null) {
            drawable.setColorFilter(getColorFilter());
        }
        return drawable;
    }

    public static Drawable getSkinDrawable(int drawableResId) {
        return getFilteredDrawable(drawableResId);
    }

    public static Drawable getDrawable(int drawableResId) {
        return getFilteredDrawable(drawableResId);
    }
}
