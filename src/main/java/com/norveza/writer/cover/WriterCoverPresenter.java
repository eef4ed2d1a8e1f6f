/*
 * Lets the user pick a cover image by camera or album, crops it and hands the result to a
 * WriterCoverImageCallback. showCoverPicker shows a bottom action dialog, and the chosen row calls
 * takePhoto or pickPhoto. These go through ImageSelectHelper and pass the selected bitmap to
 * cropBitmap. MODE_ORIGINAL crops to sizes taken from dimension resources. MODE_LARGE and
 * MODE_SMALL crop freely and then scale to 640 or 250 square. The target size is held in the
 * cropWidth and cropHeight fields, which every call on one instance shares.
 */
package com.norveza.writer.cover;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;

import com.norveza.activity.ImageCropActivity;
import com.norveza.activity.image.ImagePickCallbacks;
import com.norveza.activity.image.ImageSelectHelper;
import com.norveza.android.app.BaseApplication;
import com.norveza.android.ui.dialog.action.ActionDialogBuilder;
import com.norveza.android.ui.dialog.action.ActionDialogItem;
import com.norveza.android.ui.dialog.action.ActionDialogListener;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.android.utils.BitmapUtils;
import com.norveza.controller.main.R;
import com.norveza.writer.edit.WriterEditActivity;

import java.util.ArrayList;
import java.util.List;

public class WriterCoverPresenter {

    public static final int MODE_ORIGINAL = 0;
    public static final int MODE_LARGE = 1;
    public static final int MODE_SMALL = 2;

    /**
     * These match the order in which initPickerItems adds the rows; the click switch uses the row
     * position, not the item id.
     */
    public static final int ITEM_CAMERA = 0;
    public static final int ITEM_PHOTO = 1;

    private static final String TAG = CommonUtils.getLogTag("WriterCoverPresenter");

    private Activity mActivity;
    private ImageSelectHelper imageLoader;

    private List<ActionDialogItem> pickerItems;

    /**
     * Both are 640 until a MODE_SMALL crop sets 250; any mode other than the three constants keeps
     * whatever values the last call left.
     */
    float cropWidth = 640;
    float cropHeight = 640;

    public WriterCoverPresenter(Activity activity, ImageSelectHelper imageSelectHelper) {
        this.imageLoader = imageSelectHelper;
        this.mActivity = activity;
    }

    public void showCoverPicker(final Context context, final WriterCoverImageCallback callback, final int mode) {
        // Rows are built once and cached, so their labels come from the context passed on the
        // first call.
        if (pickerItems == null) {
            initPickerItems(context);
        }
        new ActionDialogBuilder(context).setItems(pickerItems)
                .setOnItemClickListener(new ActionDialogListener() {
                    @Override
                    public void onItemClick(int position, ActionDialogItem item) {
                        switch (position) {
                            case ITEM_CAMERA:
                                takePhoto(callback, mode);
                                // The statistics event is sent only when the dialog was opened
                                // from a WriterEditActivity; the camera or album action runs for
                                // any context.
                                if (context instanceof WriterEditActivity) {
                                    StatisticsAgent.onEvent("WriterEditActivity", "wr_e_c15");
                                }
                                break;
                            case ITEM_PHOTO:
                                pickPhoto(callback, mode);
                                if (context instanceof WriterEditActivity) {
                                    StatisticsAgent.onEvent("WriterEditActivity", "wr_e_p14");
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).setCancelable(false).setGravity(Gravity.BOTTOM).show();
    }

    private void initPickerItems(Context context) {
        pickerItems = new ArrayList<>();
        // Both rows use id 1 and differ only in text and the last flag; the row position decides
        // the action.
        pickerItems.add(new ActionDialogItem(1, context.getString(R.string.camera), true));
        pickerItems.add(new ActionDialogItem(1, context.getString(R.string.photo), false));
    }

    public void takePhoto(final WriterCoverImageCallback callback, final int mode) {
        imageLoader.openCamera(new ImagePickCallbacks.OnImageSelectedListener() {

            @Override
            public void onImageSelected(Bitmap bitmap) {
                cropBitmap(bitmap, callback, mode);
            }
        });
    }

    public void pickPhoto(final WriterCoverImageCallback callback, final int mode) {
        imageLoader.openAlbum(new ImagePickCallbacks.OnImageSelectedListener() {

            @Override
            public void onImageSelected(Bitmap bitmap) {
                cropBitmap(bitmap, callback, mode);
            }
        });
    }


    private void cropBitmap(final Bitmap bitmap, final WriterCoverImageCallback callback, final int mode) {
        if (mode == MODE_ORIGINAL) {
            // Passes the false flag and the two resource sizes to ImageCropActivity; the cropped
            // bitmap goes to the callback without scaling.
            ImageCropActivity.startCrop(mActivity, bitmap, false, getDimensionSize(R.dimen.image_crop_width),
                    getDimensionSize(R.dimen.image_crop__height), new ImageCropActivity.OnCropListener() {
                        @Override
                        public void onCropped(Bitmap bitmap) {
                            callback.onCoverImage(bitmap);
                        }
                    });
        } else {
            // The size is written to the fields before the crop starts but read only when
            // onCropped runs, so a second cropBitmap call in between changes the size that this
            // crop is scaled to.
            if (mode == MODE_LARGE) {
                cropWidth = 640;
                cropHeight = 640;
            } else if (mode == MODE_SMALL) {
                cropWidth = 250;
                cropHeight = 250;
            }
            ImageCropActivity.startCrop(mActivity, bitmap, new ImageCropActivity.OnCropListener() {

                @Override
                public void onCropped(Bitmap bitmap) {
                    try {
                        // Scales to cropWidth by cropHeight, for example 250 by 250 for
                        // MODE_SMALL.
                        Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap, cropWidth, cropHeight);
                        callback.onCoverImage(scaledBitmap);
                    } catch (OutOfMemoryError e) {
                        LogUtils.error(TAG, e);
                        System.gc();
                        callback.onCoverImage(bitmap);
                    }
                }
            });
        }
    }


    private int getDimensionSize(int id) {
        // getDimension returns pixels as a float and the cast drops the fraction, so 320.7 becomes
        // 320.
        return (int) BaseApplication.getAppContext().getResources()
                .getDimension(id);
    }
}
