package com.norveza.skin.resource;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.norveza.skin.ContextHolder;
import com.norveza.skin.data.apk.SkinRuntimeApk;

/**
 * Colours and drawables of the skin in use. The default skin takes them from the app's own
 * resources.
 */
public class SkinDrawables {

    private static Context context() {
        return ContextHolder.getAppContext();
    }

    public static int getColor(int colorResId) {
        return context().getResources().getColor(colorResId, null);
    }

    public static ColorStateList getColorStateList(int colorResId) {
        return context().getResources().getColorStateList(colorResId, null);
    }

    /** A drawable of its own (mutated), so filters set on it reach no other user. */
    public static Drawable getDrawable(int drawableResId) {
        Drawable drawable = context().getResources().getDrawable(drawableResId, null);
        return drawable == null ? null : drawable.mutate();
    }

    /** The app's drawable of that name, or null when there is none. */
    public static Drawable getDrawable(String name) {
        Context context = context();
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : getDrawable(id);
    }

    /** Tints the drawable with the colour and returns it. */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    /** The skin package's drawable of that name, or null when it has none. */
    public static Drawable getApkDrawable(String name, SkinRuntimeApk apk) {
        int id = apk.getResources().getIdentifier(name, "drawable", apk.getPackageName());
        return id == 0 ? null : apk.getResources().getDrawable(id, null);
    }
}
