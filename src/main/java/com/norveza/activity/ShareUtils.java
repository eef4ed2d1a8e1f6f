package com.norveza.activity;

import android.app.Activity;

import com.norveza.service.share.ShareAgent;

/**
 * Shares a web page (its text, address, title and picture) through the app's share sheet.
 */
public class ShareUtils {

    public static void share(Activity activity, String content, String url, String title, String imageUrl) {
        new ShareAgent(activity)
                .setContent(content)
                .setTitle(title)
                .setUrl(url)
                .setImageUrl(imageUrl)
                .share();
    }
}
