/*
 * Sets text colours, background colours, backgrounds and tinted images on views from resource ids.
 * Many public methods only forward to setTextColor, setBackgroundColor, setBackground,
 * setTintedBackground, setTintedImage or applyDrawable. Each drawable is loaded through drawable()
 * and tinted(), so it is mutated before any tint is put on it.
 */
package com.norveza.skin.utils;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Puts the skin's colours and drawables on views. Resources come from the view's own context; the
 * first argument (the caller's context, activity or dialog) names the owner only. A resource id of 0
 * clears what it would set.
 */
public class SkinUtils {

    private static ColorStateList colors(View view, int colorResId) {
        // Has no check for id 0; every caller tests the colour id before it gets here.
        return view.getResources().getColorStateList(colorResId, null);
    }

    private static Drawable drawable(View view, int drawableResId) {
        // Returning null for id 0 lets setBackground and the image setters clear what is shown.
        if (drawableResId == 0) {
            return null;
        }
        Drawable drawable = view.getResources().getDrawable(drawableResId, null);
        // mutate gives this drawable its own state, so a tint set on it does not reach other
        // drawables loaded from the same resource.
        return drawable == null ? null : drawable.mutate();
    }

    private static Drawable tinted(View view, int drawableResId, int colorResId) {
        Drawable drawable = drawable(view, drawableResId);
        // A colour id of 0 leaves the drawable untinted; setDrawable relies on this.
        if (drawable != null && colorResId != 0) {
            drawable.setTintList(colors(view, colorResId));
        }
        return drawable;
    }

    private static void setLeftDrawable(TextView view, Drawable drawable) {
        // The other three compound drawables are set to null, so any top, right or bottom drawable
        // is removed.
        view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    // Text colours

    public static void setTextColor(Object owner, TextView view, int colorResId) {
        // Unlike the background setters, id 0 here keeps the current text colour.
        if (colorResId == 0) {
            return;
        }
        view.setTextColor(colors(view, colorResId));
    }

    public static void applyTextColor(Object owner, TextView view, int colorResId) {
        setTextColor(owner, view, colorResId);
    }

    // Background colours

    public static void setBackgroundColor(Object owner, View view, int colorResId) {
        if (colorResId == 0) {
            // Id 0 removes the background entirely rather than setting a transparent colour.
            view.setBackground(null);
            return;
        }
        Resources res = view.getResources();
        // Only one colour is set; for a colour state list resource, getColor gives its default
        // colour.
        view.setBackgroundColor(res.getColor(colorResId, null));
    }

    public static void applyColor(Object owner, View view, int colorResId) {
        setBackgroundColor(owner, view, colorResId);
    }

    public static void applySkin(Object owner, View view, int colorResId) {
        setBackgroundColor(owner, view, colorResId);
    }

    public static void setSkinBackgroundColor(Object owner, View view, int colorResId) {
        setBackgroundColor(owner, view, colorResId);
    }

    public static void setWindowBackground(Object owner, View decorView, int colorResId) {
        setBackgroundColor(owner, decorView, colorResId);
    }

    // Background drawables

    public static void setBackground(Object owner, View view, int drawableResId) {
        view.setBackground(drawable(view, drawableResId));
    }

    public static void setBackgroundDrawable(Object owner, View view, int drawableResId) {
        setBackground(owner, view, drawableResId);
    }

    public static void setBackgroundResource(Object owner, View view, int drawableResId) {
        setBackground(owner, view, drawableResId);
    }

    public static void setViewBackgroundDrawable(Object owner, View view, int drawableResId) {
        setBackground(owner, view, drawableResId);
    }

    public static void setTintedBackground(Object owner, View view, int drawableResId, int colorResId) {
        // A drawable id of 0 clears the background even when a colour id is given.
        view.setBackground(tinted(view, drawableResId, colorResId));
    }

    public static void setTintedBackgroundDrawable(Object owner, View view, int drawableResId, int colorResId) {
        setTintedBackground(owner, view, drawableResId, colorResId);
    }

    // Images: the image of an ImageView, the left drawable of a text view

    public static void setTintedImage(Object owner, View view, int drawableResId, int colorResId) {
        Drawable drawable = tinted(view, drawableResId, colorResId);
        // The target decides the slot: an ImageView gets its image, any TextView (a Button
        // included) gets the left drawable, and any other view gets the background.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else if (view instanceof TextView) {
            setLeftDrawable((TextView) view, drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    public static void setTintedImageDrawable(Object owner, View view, int drawableResId, int colorResId) {
        setTintedImage(owner, view, drawableResId, colorResId);
    }

    public static void applyTintedImage(Object owner, View view, int drawableResId, int colorResId) {
        setTintedImage(owner, view, drawableResId, colorResId);
    }

    public static void applyImageTint(Object owner, View view, int drawableResId, int colorResId) {
        setTintedImage(owner, view, drawableResId, colorResId);
    }

    public static void setDrawable(Object owner, View view, int drawableResId) {
        // A colour id of 0 puts the drawable in place untinted.
        setTintedImage(owner, view, drawableResId, 0);
    }

    public static void applyDrawable(Object owner, TextView view, int drawableResId) {
        setLeftDrawable(view, drawable(view, drawableResId));
    }

    public static void applyDrawable(Object owner, TextView view, int drawableResId, int colorResId) {
        setLeftDrawable(view, tinted(view, drawableResId, colorResId));
    }

    public static void setCompoundDrawableTinted(Object owner, TextView view, int drawableResId, int colorResId) {
        applyDrawable(owner, view, drawableResId, colorResId);
    }

    public static void applyDrawableAndColor(Object owner, TextView view, int drawableResId, int colorResId) {
        // The drawable is set first. A drawable id of 0 clears the left drawable, while a colour
        // id of 0 keeps the text colour.
        applyDrawable(owner, view, drawableResId);
        setTextColor(owner, view, colorResId);
    }
}
