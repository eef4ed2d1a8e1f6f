/*
 * Composes a shareable image from a reader screenshot. The caller supplies a screenshot and book
 * details through chained setters. share() then builds a QR code from the digest type and key,
 * inflates a fixed-width layout holding the screenshot, QR code and a caption, renders it into a
 * new bitmap and passes that bitmap to the parent agent. The screenshot and QR bitmaps are
 * recycled as soon as the composite is drawn, and the composite itself is recycled when the share
 * finishes. Sina shares get extra text, and result code 1 records a statistics event with the book
 * id and platform name.
 */
package com.norveza.service.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.android.app.AppContext;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.controller.share.PlatformConfig;
import com.norveza.controller.share.ShareData2;
import com.norveza.controller.share.callback.PreShareCallback;
import com.norveza.controller.share.callback.ShareCallback;
import com.norveza.controller.share.api.ShareFinishListener;
import com.norveza.service.share.digest.common.DigestImageUtils;

import java.util.HashMap;

public class ScreenshotShareAgent extends ShareAgent {

    /**
     * Owned by this agent once set: createShareBitmap recycles it and clears the field, so a
     * second share() without a fresh setBitmap call shows the failure toast.
     */
    private Bitmap screenshot;

    /**
     * Built fresh on each share() and recycled right after the composite is drawn; when it is
     * null, the QR image view keeps whatever the layout defines.
     */
    private Bitmap qrCode;

    private int digestType;

    private String digestKey;

    /**
     * Selects between the 400 dp and 500 dp widths; the default is narrow.
     */
    private boolean narrowLayout = true;

    private static final int WIDTH_WIDE = 500;// 截图分享宽版DP宽度

    private static final int WIDTH_NARROW = 400;// 截图分享窄板DP宽度

    private String mBookName;
    private String mAuthor;
    private String mBookId;

    public ScreenshotShareAgent(Context context) {
        super(context);
    }

    public ScreenshotShareAgent setShareType(int digestType) {
        this.digestType = digestType;
        return this;
    }

    public ScreenshotShareAgent setShareUrl(String digestKey) {
        this.digestKey = digestKey;
        return this;
    }

    /**
     * Stores the source screenshot only; in share() the parent's bitmap is set to the composed
     * image instead.
     */
    @Override
    public ScreenshotShareAgent setBitmap(Bitmap screenshot) {
        this.screenshot = screenshot;
        return this;
    }

    public ScreenshotShareAgent setBookName(String bookName) {
        mBookName = bookName;
        return this;
    }

    public ScreenshotShareAgent setBookAuthor(String author) {
        mAuthor = author;
        return this;
    }

    public ScreenshotShareAgent setBookId(String bookId) {
        mBookId = bookId;
        return this;
    }

    /**
     * Recorded here and forwarded to the parent only when share() runs, because it also drives the
     * width chosen in createShareBitmap.
     */
    @Override
    public ScreenshotShareAgent setNarrowLayout(boolean narrowLayout) {
        this.narrowLayout = narrowLayout;
        return this;
    }

    @Override
    public void share() {
        final Context context = AppContext.getContext();
        final String failHint = context.getResources().getString(R.string.share_fail);
        // Null covers both a screenshot that was never set and one already recycled by an earlier
        // share().
        if (screenshot == null) {
            ToastUtils.showToast(failHint);
            return;
        }

        qrCode = DigestImageUtils.createQrCode(digestType, digestKey);
        // Returns null if allocating the composite ran out of memory, which leads to the failure
        // toast below.
        final Bitmap shareBitmap = createShareBitmap();
        if (shareBitmap != null) {
            super.setBitmap(shareBitmap);
            super.setNarrowLayout(narrowLayout);

            addPreShareCallback(new PreShareCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onPrepare(ShareData2 shareData) {
                    if (shareData != null) {
                        // Only Sina shares have their text replaced: a prefix string followed by
                        // the digest text for the same type and key used for the QR code.
                        if (PlatformConfig.PLATFORM.SINA == shareData.getPlatform()) {
                            String digest = DigestImageUtils.getShareText(digestType, digestKey);
                            shareData.setText(context.getResources().getString(R.string.share_digest_sina) + digest);
                        }
                    }
                }

                @Override
                public void onComplete() {
                }
            });

            addShareCallback(new ShareCallback() {
                @Override
                public void onShareStart(PlatformConfig.PLATFORM platform) {

                }

                @Override
                public void onShareResult(PlatformConfig.PLATFORM platform, int errCode, String message) {
                    // Only result code 1 is logged; the bookId entry is null if setBookId was
                    // never called.
                    if (errCode == 1) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("bookId", mBookId);
                        map.put("platform", platformName(platform));
                        StatisticsAgent.onCustomEvent("ReadActivity","screen_s_suc",map);
                    }
                }
            });

            addShareFinishListener(new ShareFinishListener() {
                @Override
                public void onFinish() {
                    // The composite belongs to this share and is freed only once the share
                    // finishes, not when share() returns.
                    shareBitmap.recycle();
                }
            });

            super.share();

        } else {
            ToastUtils.showToast(failHint);
        }

    }

    private Bitmap createShareBitmap() {

        Context context = AppContext.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the width is applied through explicit layout params and a
        // manual measure and layout pass below.
        View layout = inflater.inflate(R.layout.view_screenshot_share, null);

        int width;
        if (narrowLayout) {
            width = DisplayUtils.dip2px(context, WIDTH_NARROW);
        } else {
            width = DisplayUtils.dip2px(context, WIDTH_WIDE);
        }

        layout.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView screenImageView = (ImageView) layout.findViewById(R.id.screen_imageview);
        screenImageView.setImageBitmap(screenshot);

        if (qrCode != null) {
            ImageView qrImageView = (ImageView) layout.findViewById(R.id.qr_img);
            qrImageView.setImageBitmap(qrCode);
        }

        if (!TextUtils.isEmpty(mBookName)) {
            // Overwrites the field with the formatted name, so the caption below sees the
            // formatted form.
            mBookName = context.getString(R.string.book_name, mBookName);
        }

        // The caption picks, in order: name and author separated by a space, then name alone, then
        // author alone, then the app name when both are empty or null.
        String shareContent;
        if (!TextUtils.isEmpty(mBookName) && !TextUtils.isEmpty(mAuthor)) {
            shareContent = mBookName + " " + mAuthor;
        } else if (!TextUtils.isEmpty(mBookName)) {
            shareContent = mBookName;
        } else if (!TextUtils.isEmpty(mAuthor)) {
            shareContent = mAuthor;
        } else {
            shareContent = context.getResources().getString(R.string.app_name);
        }
        TextView appNameView = (TextView) layout.findViewById(R.id.qr_text1);
        appNameView.setText(shareContent);

        // The width is fixed exactly while the height is unspecified, so the view grows to fit the
        // screenshot and the caption.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        layout.measure(widthSpec, heightSpec);
        // Laying out at the measured size is what gives getWidth and getHeight their non-zero
        // values for the bitmap below.
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        Bitmap bitmap = null;
        try {
            // ARGB_8888 uses four bytes per pixel, so an 800 by 1600 px layout needs about 5.1 MB
            // (800 × 1600 × 4 bytes).
            bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            layout.draw(canvas);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } finally {
            ((ImageView) layout.findViewById(R.id.screen_imageview)).setImageBitmap(null);
            ((ImageView) layout.findViewById(R.id.qr_img)).setImageBitmap(null);
            // Runs after the views have dropped their references, whether drawing succeeded or
            // failed, so both source bitmaps are freed on every path.
            recycle();
        }

        return bitmap;
    }

    /**
     * The isRecycled checks make repeated calls harmless, and nulling the fields is how share()
     * detects a screenshot that has already been used.
     */
    private void recycle() {
        if (qrCode != null && !qrCode.isRecycled()) {
            qrCode.recycle();
            qrCode = null;
        }
        if (screenshot != null && !screenshot.isRecycled()) {
            screenshot.recycle();
            screenshot = null;
        }
    }
}
