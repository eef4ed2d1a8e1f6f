/*
 * Callback type through which the picking screen hands over the decoded picture.
 */
package com.norveza.activity.image;

import android.graphics.Bitmap;

/**
 * 选图回调：相机拍照或相册选图得到的图片。
 */
public interface ImagePickCallbacks {

    interface OnImageSelectedListener {
        void onImageSelected(Bitmap bitmap);
    }
}
