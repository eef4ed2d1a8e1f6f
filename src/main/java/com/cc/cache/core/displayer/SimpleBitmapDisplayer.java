/*
 * Shows the bitmap in the image view and returns that same bitmap, after clearing the callback of
 * the drawable being replaced.
 */
package com.cc.cache.core.displayer;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class SimpleBitmapDisplayer implements BitmapDisplayer {

	public Bitmap display(Bitmap bitmap, ImageView imageView) {
		if (imageView != null && imageView.getDrawable() != null) {
			imageView.getDrawable().setCallback(null);
		}
		imageView.setImageBitmap(bitmap);
		return bitmap;
	}
}
