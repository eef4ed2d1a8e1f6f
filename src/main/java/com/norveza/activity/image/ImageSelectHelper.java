/*
 * The two ways to start a pick; each takes the listener that later gets the decoded Bitmap.
 */
package com.norveza.activity.image;

/**
 * 能打开相机或相册选图的界面（{@link ImagePickActivity}）。
 */
public interface ImageSelectHelper {

    void openCamera(ImagePickCallbacks.OnImageSelectedListener listener);

    void openAlbum(ImagePickCallbacks.OnImageSelectedListener listener);
}
