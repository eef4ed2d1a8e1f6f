// Stand-in for the UMeng share SDK (sharing to other apps and signing in through them, not rebuilt): a share to one platform. Sharing to MORE opens the system's share sheet with the text and link;
// the other platforms' apps aren't here, so those shares end in an error.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private final Activity activity;
    private String title;
    private String text;
    private String targetUrl;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    /** The image is only shown by the platforms' apps, which aren't here. */
    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        final SHARE_MEDIA media = platform;
        final boolean sent = media == SHARE_MEDIA.MORE && sendToSystem();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (sent) {
                        callback.onResult(media);
                    } else {
                        callback.onError(media, new IllegalStateException("platform app not installed"));
                    }
                }
            });
        }
    }

    private boolean sendToSystem() {
        StringBuilder body = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            body.append(text);
        }
        if (!TextUtils.isEmpty(targetUrl) && body.indexOf(targetUrl) < 0) {
            body.append(' ').append(targetUrl);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, body.toString().trim());
        try {
            activity.startActivity(Intent.createChooser(send, title));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
