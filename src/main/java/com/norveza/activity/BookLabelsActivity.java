package com.norveza.activity;

import android.app.Activity;
import android.text.TextUtils;

import com.norveza.common.AppUtils;

import java.util.List;

/**
 * A tag's books: the cover page's tag chips open the search page of the tag in the web screen.
 */
public class BookLabelsActivity {

    public static void openTagCategory(Activity activity, List<String> tags) {
        String tag = TextUtils.join(" ", tags);
        WebCommonActivity.launch(activity, tag, AppUtils.getSearchUrl(activity, tag));
    }
}
