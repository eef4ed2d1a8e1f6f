/*
 * Lets the user take a photo with a camera app or pick one through a content picker, decodes it at
 * reduced size and passes the Bitmap to the listener given in openCamera or openAlbum. Each open
 * call stores that listener, and for the camera also the output file, in fields that
 * onActivityResult reads later, so only the latest request's listener is told. decode reads the
 * image twice through read: first its bounds only, then its pixels with a power-of-two sample
 * size.
 */
package com.norveza.activity.image;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.norveza.activity.ActionBarActivity;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 可选图的界面：用系统相机拍照或系统相册选图，解码后交给监听者。
 */
public class ImagePickActivity extends ActionBarActivity implements ImageSelectHelper {

    /**
     * Request codes that onActivityResult matches; a result with any other code goes to the
     * superclass only.
     */
    static final int REQUEST_CAMERA = 3001;
    static final int REQUEST_ALBUM = 3002;
    /** Longest side a picked image is decoded to. */
    private static final int MAX_SIDE = 1280;

    private ImagePickCallbacks.OnImageSelectedListener mListener;
    /**
     * Where the camera is asked to write the full photo; whether this file exists afterwards
     * decides between it and the returned thumbnail.
     */
    private File mCameraFile;

    @Override
    public void openCamera(ImagePickCallbacks.OnImageSelectedListener listener) {
        mListener = listener;
        mCameraFile = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
                "pick_camera.jpg");
        // Removing any earlier photo keeps a stale file from being taken as this capture's result
        // when the camera writes nothing.
        mCameraFile.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        launch(intent, REQUEST_CAMERA);
    }

    @Override
    public void openAlbum(ImagePickCallbacks.OnImageSelectedListener listener) {
        mListener = listener;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        launch(intent, REQUEST_ALBUM);
    }

    private void launch(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // No app handles the intent, so the user sees a toast, no result arrives and the
            // stored listener is never called.
            ToastUtils.showToast(getString(R.string.image_pick_unavailable));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks end here quietly, with no toast.
        if ((requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) || resultCode != RESULT_OK) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CAMERA) {
            if (mCameraFile != null && mCameraFile.exists()) {
                bitmap = decode(Uri.fromFile(mCameraFile));
            } else if (data != null && data.getExtras() != null) {
                // Without EXTRA_OUTPUT honoured, the camera returns a thumbnail.
                Object thumb = data.getExtras().get("data");
                bitmap = thumb instanceof Bitmap ? (Bitmap) thumb : null;
            }
        } else if (data != null && data.getData() != null) {
            bitmap = decode(data.getData());
        }
        // A missing or undecodable image shows a toast; a picture with no listener set is dropped.
        if (bitmap == null) {
            ToastUtils.showToast(getString(R.string.image_pick_failed));
        } else if (mListener != null) {
            mListener.onImageSelected(bitmap);
        }
    }

    /** Decodes the image, sampled down so that its longest side is near MAX_SIDE. */
    Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, the call fills only outWidth and outHeight, so its
            // return value is not needed.
            read(uri, bounds);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            int side = Math.max(bounds.outWidth, bounds.outHeight);
            // inSampleSize starts at 0, read here as 1, and doubles while the sampled side is
            // above twice MAX_SIDE. For a 6000-pixel side: 6000 > 2560 gives 2, 3000 > 2560 gives
            // 4, and 1500 stops, so the bitmap is about 1500 pixels. A sampled result thus lands
            // between MAX_SIDE and twice it; a side of 2560 or less, or -1 when the bounds could
            // not be read, means no sampling.
            while (side / (opts.inSampleSize == 0 ? 1 : opts.inSampleSize) > MAX_SIDE * 2) {
                opts.inSampleSize = opts.inSampleSize == 0 ? 2 : opts.inSampleSize * 2;
            }
            return read(uri, opts);
        } catch (IOException e) {
            LogUtils.e("ImagePickActivity", "decode failed: " + e);
            return null;
        }
    }

    private Bitmap read(Uri uri, BitmapFactory.Options opts) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        // openInputStream can yield null; turning that into an IOException lets decode log it and
        // return null.
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            // The stream is closed even when decoding throws.
            in.close();
        }
    }
}
