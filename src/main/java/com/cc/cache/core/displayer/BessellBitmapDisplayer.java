/*
 * Returns the bitmap it is given and never touches the image view, so showing the result is left
 * to the caller.
 */
package com.cc.cache.core.displayer;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class BessellBitmapDisplayer implements BitmapDisplayer {

	public Bitmap display(Bitmap bitmap, ImageView imageView) {
		return bitmap;
	}
}
