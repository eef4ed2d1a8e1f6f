package com.norveza.activity.personal.brightness;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

import com.norveza.skin.manager.SkinConfig;

/**
 * The screen brightness the user chose, one for day skins and one for night skins, applied to
 * the window of the screen on show. Automatic brightness hands the window back to the system.
 */
public class BrightnessSetView {

    private static final String PREFS = "brightness_setting";
    private static final String KEY_AUTO = "auto";
    private static final String KEY_DAY = "day";
    private static final String KEY_NIGHT = "night";
    private static final int DEFAULT_DAY = 50;
    private static final int DEFAULT_NIGHT = 20;

    /** Applies the brightness of the skin in use to the activity's window. */
    public static void applyBrightness(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        if (sp.getBoolean(KEY_AUTO, true)) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            boolean night = SkinConfig.isNightMode();
            int percent = sp.getInt(night ? KEY_NIGHT : KEY_DAY, night ? DEFAULT_NIGHT : DEFAULT_DAY);
            lp.screenBrightness = Math.max(percent, 1) / 100f;
        }
        ((Activity) context).getWindow().setAttributes(lp);
    }

    public static boolean isAutoBrightness(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AUTO, true);
    }

    /** The percent chosen for the skin in use. */
    public static int getBrightness(Context context) {
        boolean night = SkinConfig.isNightMode();
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt(night ? KEY_NIGHT : KEY_DAY, night ? DEFAULT_NIGHT : DEFAULT_DAY);
    }

    /** Saves the choice for the skin in use; applyBrightness then shows it. */
    public static void saveBrightness(Context context, boolean auto, int percent) {
        boolean night = SkinConfig.isNightMode();
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_AUTO, auto).putInt(night ? KEY_NIGHT : KEY_DAY, percent).apply();
    }

    /** After a skin change: the new skin's brightness. */
    public static void refreshBrightness(Context context) {
        applyBrightness(context);
    }
}
