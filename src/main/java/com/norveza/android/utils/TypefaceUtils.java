/*
 * Loads the font once into a static field and applies it to each view passed in.
 */
package com.norveza.android.utils;

import android.graphics.Typeface;
import android.widget.TextView;

/** Gives titles the app's own font (assets/fonts/fzlth.ttf), loaded once. */
public class TypefaceUtils {

    private static Typeface sTypeface;

    public static void applyTypeface(TextView view) {
        if (sTypeface == null) {
            try {
                sTypeface = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/fzlth.ttf");
            } catch (RuntimeException e) {
                // On a load failure the view keeps its current font, and the next call tries
                // loading again.
                return;
            }
        }
        view.setTypeface(sTypeface);
    }
}
