package com.norveza.writer.label;

import com.norveza.android.utils.preference.PreferenceHelper;

/**
 * Drops the writer's label list kept by an older version, so that the labels are built again in
 * the current form.
 */
public class LabelDataHelper {

    static final String PREF_NAME = "writer_labels";

    public void upgradeLabels() {
        PreferenceHelper.clear(PREF_NAME);
    }
}
