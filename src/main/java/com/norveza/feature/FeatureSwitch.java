package com.norveza.feature;

import android.os.Environment;

/**
 * Which optional features the device can offer: the book bag lives on the SD card.
 */
public class FeatureSwitch {
    private static final FeatureSwitch INSTANCE = new FeatureSwitch();

    public static FeatureSwitch getInstance() {
        return INSTANCE;
    }

    public boolean isBookBagEnabled() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
