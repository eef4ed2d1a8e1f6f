package com.norveza.common;

import android.text.TextUtils;

import com.norveza.model.download.SoftConfigSpUtils;

/**
 * Values of the server's soft config that several parts read.
 */
public class CommonConfig {

    /** Comma-separated ids of the books whose first chapter is not kept as a temp catalog. */
    public static final String KEY_EXCLUDED_BOOK_IDS = "configParams_excludedBookIds";

    /** The excluded book ids, or null when the config names none. */
    public static String[] getExcludedBookIds() {
        String ids = SoftConfigSpUtils.getString(KEY_EXCLUDED_BOOK_IDS, "");
        return TextUtils.isEmpty(ids) ? null : ids.split(",");
    }
}
