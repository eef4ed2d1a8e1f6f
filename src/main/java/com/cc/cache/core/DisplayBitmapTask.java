/*
 * Shows a bitmap that is already loaded in an ImageView through the option's BitmapDisplayer, then
 * clears the view's display task in ImageLoader. The view is held weakly, and before drawing the
 * task checks that the view is still bound to the same memory cache key.
 */
package com.cc.cache.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cc.cache.core.displayer.BitmapDisplayer;

import java.lang.ref.WeakReference;

// 根据缓存的bitmap 和 imageLoadingStrategy 加载bitmap 到ImageView 上
final class DisplayBitmapTask implements Runnable {

	private final WeakReference<ImageView> imageView;
	private final Bitmap bitmap;
	private final String memoryCacheKey;
	private final BitmapDisplayer bitmapDisplayer;		// 将缓存的bitmap显示到image的displayer

	/**
	 * 创建一个 从缓存加载bitmap到imageView的任务
	 * @param bitmap 缓存的bitmap
	 * @param imageLoadingInfo 当前正在加载的任务
	 */
	public DisplayBitmapTask(Bitmap bitmap, ImageLoadingInfo imageLoadingInfo) {
		this.bitmap = bitmap;
		imageView = imageLoadingInfo.imageView;
		memoryCacheKey = imageLoadingInfo.memoryCacheKey;
		bitmapDisplayer = imageLoadingInfo.options.getDisplayer();
	}

    /**
     * 当前任务是否被重用，也就是说当前的ImageView 中当前的 URI 和当前请求的 URI是否相同
     */
	private boolean isViewWasReused() {
		// A key that differs from memoryCacheKey means the view now waits for another image, so
		// drawing this bitmap would show the wrong picture.
		String currentCacheKey = ImageLoader.getInstance().getLoadingUriForView(imageView.get());
		boolean imageViewWasReused = !memoryCacheKey.equals(currentCacheKey);
		return imageViewWasReused;
	}

	@Override
	public void run() {
		// An early return skips both the display and the cancelDisplayTask call below, leaving the
		// view's current entry to the newer request.
		if (isViewWasReused()) {
			// 被重用则什么也不做
			return;
		}

		if (imageView != null && imageView.get() != null){
			bitmapDisplayer.display(bitmap, imageView.get());		// 把bitmap、imageView传递给displayer进行显示处理
		}

		ImageLoader.getInstance().cancelDisplayTask(imageView.get());
	}
}
