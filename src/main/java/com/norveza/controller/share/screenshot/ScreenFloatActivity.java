/*
 * Shows a small overlay with a thumbnail of a newly taken screenshot and lets the user share or
 * dismiss it. ScreenshotDetector starts it with the image path in the intent. onCreate finishes at
 * once if ScreenshotUtils rejects the intent; otherwise it reads the path and the detector's
 * callback. The thumbnail loads after SHOW_DELAY_MS and the overlay closes itself after
 * DISMISS_DELAY_MS unless the user acts first. onStart and onDestroy toggle the detector's shown
 * flag, which keeps the detector from stacking a second overlay.
 */
package com.norveza.controller.share.screenshot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.norveza.android.utils.ViewUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.share.R;

/**
 * 截屏浮层展示界面
 */
public class ScreenFloatActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "ScreenFloatActivity";

    private ScreenshotFloatView floatView;

    private Handler mHandler;

    private String imagePath;
    private ScreenshotDetector.ScreenshotCallback callback;
    private ScreenshotDetector detector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On an invalid intent, init never runs, so detector and mHandler stay null; the null
        // checks in onStart and onDestroy then make both do nothing.
        if (!ScreenshotUtils.isIntentValid(getIntent())) {
            finish();
        } else {
            floatView = new ScreenshotFloatView(this);
            setContentView(floatView);
            init();
            initView();
        }
    }

    private void init() {

        Intent intent = getIntent();
        imagePath = intent.getStringExtra(ScreenshotConstants.EXTRA_PATH);

        mHandler = new Handler();
        detector = ScreenshotDetector.getInstance();
        // The callback is read once here, so a callback set on the detector afterwards is not seen
        // by this overlay.
        callback = detector.getCallback();
    }

    private void initView() {

        floatView.setRealLayoutOnClickListener(this);
        floatView.setOtherAreaOnClickListener(this);

        // 避免用户没做出选择，界面一直在显示
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, ScreenshotConstants.DISMISS_DELAY_MS);

        final ImageView screenshotView = floatView.getScreenshotView();
        if (screenshotView != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadScreenshot(screenshotView);
                }
            }, ScreenshotConstants.SHOW_DELAY_MS);
        }
    }

    private void loadScreenshot(ImageView screenshotView) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Thumbnail decode: RGB_565 uses 2 bytes per pixel instead of 4. inSampleSize 4
            // divides each side by four, so a 1080x1920 screenshot decodes to 270x480, a sixteenth
            // of the pixels.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPreferQualityOverSpeed = false;
            options.inSampleSize = 4;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            // If processBitmap gives back null, for example when the file could not be decoded,
            // the placeholder drawable is shown instead.
            bitmap = processBitmap(bitmap);
            if (bitmap != null) {
                screenshotView.setImageBitmap(bitmap);
            } else {
                screenshotView.setImageResource(R.drawable.shortcut_dialog_bg);
            }
        } catch (OutOfMemoryError e) {
            LogUtils.error(TAG, "加载截屏图片时内存溢出");
            screenshotView.setImageResource(R.drawable.shortcut_dialog_bg);
            System.gc();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (detector != null) {
            // Keeps the detector's flag set while the overlay is up, so launchFloatActivity will
            // not start another one.
            detector.setActivityShown(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (detector != null) {
            // Clearing the flag lets the next screenshot open a new overlay.
            detector.setActivityShown(false);
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View view) {
        if (ViewUtils.isClickValid()) {
            int id = view.getId();
            // A tap on the card shares the screenshot; a tap on the surrounding root area only
            // dismisses.
            if (id == R.id.center_container_rl) {
                doShare();
            } else if (id == R.id.root_rl) {
                finish();
            }
        }
    }

    private void doShare() {
        // Without a callback, the tap does nothing and the overlay stays until the dismiss timer
        // finishes it.
        if (callback != null) {
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferQualityOverSpeed = false;
                options.inJustDecodeBounds = false;
                // Full-size decode with the default pixel config, unlike the sampled thumbnail;
                // this is the bitmap handed to the callback.
                bitmap = BitmapFactory.decodeFile(imagePath, options);
                bitmap = processBitmap(bitmap);
            } catch (OutOfMemoryError e) {
                LogUtils.error(TAG, "点击分享时，获取原截屏文件并剪裁时内存溢出");
                System.gc();
            }
            // Runs even after an OutOfMemoryError. bitmap is then null if decoding failed, or the
            // uncropped image if cropping failed, and the path is passed alongside in every case.
            callback.onScreenshot(bitmap, imagePath, this);
            finish();
        }
    }

    private Bitmap processBitmap(Bitmap bitmap) {
        // The callback's own crop takes priority; ScreenshotUtils.cropBitmap is used when there is
        // no callback or the callback returns null.
        Bitmap result = null;
        if (null != callback) {
            result = callback.cropScreenshot(bitmap);
        }
        if (null == result) {
            result = ScreenshotUtils.cropBitmap(bitmap);
        }
        return result;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Applies the fade animations when the overlay's window is attached; finish applies the
        // same pair when closing.
        overridePendingTransition(com.norveza.base.R.anim.anim_push_fade_in, com.norveza.base.R.anim.anim_push_fade_out);
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(com.norveza.base.R.anim.anim_push_fade_in, com.norveza.base.R.anim.anim_push_fade_out);
    }
}
