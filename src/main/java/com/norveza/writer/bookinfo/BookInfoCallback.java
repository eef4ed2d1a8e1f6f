/*
 * Declares the events that book-info screen helpers report back to their host, such as refresh,
 * submit and cancel, cover picks, status and publish changes, loaded images and chosen URLs.
 */
package com.norveza.writer.bookinfo;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface BookInfoCallback {

    void onRefresh();
    void onSubmit();
    void onCancel();
    void onResult(int requestCode, String url, String type, String retMsg);
    void onCoverClick(int currentPosition);
    void onStatusChanged(int currentPosition);
    void onPublishStateChanged(boolean isPublishSuccess);
    void onOnlineChanged(boolean isOnline);
    void onDigestChanged(boolean isDigest);
    void onImageLoaded(Bitmap bitmap, Drawable drawable);
    void onUrlSelected(String url);

}
