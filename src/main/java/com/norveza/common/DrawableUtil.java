package com.norveza.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;


/**
 * The splash picture: the one saved under the given preference (a file path), shown with its ad
 * view, else the app's default picture of the given name, with the ad view hidden.
 */
public class DrawableUtil {

    public static Drawable loadDrawable(Activity activity, String prefKey, String defaultName, ImageView adView) {
        String path = activity.getSharedPreferences("com.norveza.controller_preferences", Context.MODE_PRIVATE)
                .getString(prefKey, null);
        Drawable saved = path == null ? null : Drawable.createFromPath(path);
        if (saved != null) {
            adView.setVisibility(View.VISIBLE);
            return saved;
        }
        adView.setVisibility(View.GONE);
        int id = activity.getResources().getIdentifier(defaultName, "drawable", activity.getPackageName());
        return id != 0 ? activity.getResources().getDrawable(id) : null;
    }
}
