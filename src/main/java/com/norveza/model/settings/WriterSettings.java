package com.norveza.model.settings;

import com.norveza.android.utils.preference.PreferenceHelper;

/** The writer's settings kept on the device. */
public class WriterSettings {

    private static final String NAME = "writer";

    /** "1" when the server lets the writer set a pen name, else "0". */
    public static void setCanSetPenName(String canSet) {
        PreferenceHelper.putString(NAME, "canSetPenName", canSet);
    }
}
