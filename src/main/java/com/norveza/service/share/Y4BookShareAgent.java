/*
 * Shares a book described by a Y4BookInfo. share() fills the title, image and text from the book,
 * falling back to caller-supplied text truncated to a 100 limit when the book has no description.
 * It swaps in a download link for books that need one, and replaces the title and text with fixed
 * strings for audio books. A pre-share callback then reshapes the text for SINA and the title for
 * WEIXIN_CIRCLE. A separate static helper fetches a server-issued target URL for a book and
 * platform with a blocking request.
 */
package com.norveza.service.share;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.activity.bookcoverweb.share.ShareCodeMap;
import com.norveza.activity.bookcoverweb.share.ShareUrlRequest;
import com.norveza.activity.bookcoverweb.share.ShareUrlResult;
import com.norveza.android.net.NetResponse;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;
import com.norveza.controller.share.PlatformConfig;
import com.norveza.controller.share.ShareData2;
import com.norveza.controller.share.callback.PreShareCallback;
import com.norveza.controller.share.helper.PlatformConverter;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.model.domain.Y4BookInfo;

public class Y4BookShareAgent extends ShareAgent {

    /**
     * Kept for string lookups in share() and its callback; ScreenshotShareAgent uses the
     * application context instead.
     */
    private Context mContext;

    /**
     * Read only when the book's description is empty or null.
     */
    private String mText;

    private Y4BookInfo mY4BookInfo;

    private final String downloadUrl = "http://reader.example/#!/ac/in/ct/download";

    public Y4BookShareAgent(Context context) {
        super(context);
        mContext = context;
    }

    public Y4BookShareAgent setY4BookInfo(Y4BookInfo y4BookInfo) {
        mY4BookInfo = y4BookInfo;
        return this;
    }

    // Stores the fallback text used when the book has no description
    @Override
    public Y4BookShareAgent setText(String text) {
        mText = text;
        return this;
    }

    /*
     * Replaces the share target URL with one fetched from the server for the platform's code
     * */
    public static void fetchShareUrl(String bookId, ShareData2 shareData) {
        if (shareData != null) {
            // A missing mapping or the code "0" means no URL is requested for that platform.
            String key = ShareCodeMap.PLATFORM_CODES.get(shareData.getPlatform());
            if (!TextUtils.isEmpty(key) && !TextUtils.equals(key, "0")) {
                ShareUrlRequest request = new ShareUrlRequest(bookId, key);
                // execute() returns the response directly, so the calling thread waits for the
                // network round trip.
                NetResponse<ShareUrlResult> response = request.execute();
                // Any status other than 200, a null result or an empty URL leaves the existing
                // target URL unchanged.
                if (response.getResultCode() == 200) {
                    ShareUrlResult result = response.getResult();
                    if (result != null) {
                        String shareUrl = result.getShareUrl();
                        if (!TextUtils.isEmpty(shareUrl)) {
                            shareData.setTargetUrl(shareUrl);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void share() {

        // Without book info nothing is set and no share starts.
        if (mY4BookInfo != null) {
            String title = mY4BookInfo.getBookName();
            String pic = mY4BookInfo.getImageUrl();
            String text = mY4BookInfo.getBookDesc();
            // A non-empty description is used as is; otherwise mText is truncated by
            // PlatformConverter to a 100 limit with a "..." suffix.
            text = TextUtils.isEmpty(text) ? PlatformConverter.truncateWithSuffix(mText, 100, "...") : text;
            // super.setText is required because this class's setText only records the fallback
            // text.
            super.setText(text).setTitle(title).setImageUrl(pic);
            if (BookTypeUtils.needDownloadUrl(mY4BookInfo)) {
                setTargetUrl(downloadUrl);
            }
            // Runs after the book fields are set, so for audio books these fixed strings overwrite
            // the text and title chosen above.
            if (BookTypeUtils.isAudioBook(mY4BookInfo.getBookSubType())) {
                LogUtils.debug(TAG, "听书类型设置新的title和text");
                super.setText(mContext.getString(R.string.close_eye)).setTitle(mContext.getString(R.string.not_think));
            }
            // Registered before super.share() so the platform-specific rewrite is in place when
            // the share data is prepared.
            addPreShareCallback(new PreShareCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onPrepare(ShareData2 shareData) {
                    if (shareData != null) {
                        if (PlatformConfig.PLATFORM.SINA == shareData.getPlatform()) {
                            String orignalText = shareData.getText();
                            // Audio books use a format that takes only the book name and drops the
                            // prepared text; other books combine the name with the text already on
                            // the share data.
                            boolean isAudio = BookTypeUtils.isAudioBook(mY4BookInfo.getBookSubType());
                            String sharedText = isAudio ? mContext.getString(R.string.share_content_audion_format_book, mY4BookInfo.getBookName())
                                    : mContext
                                    .getString(R.string.share_weibo_format, mY4BookInfo.getBookName(), orignalText);
                            shareData.setText(sharedText);
                        } else if (PlatformConfig.PLATFORM.WEIXIN_CIRCLE == shareData.getPlatform()) {
                            // Audio books keep their title on this platform; other books get the
                            // title combined with a brief of the text, truncated to a 50 limit
                            // with "..." and then trimmed.
                            if (!BookTypeUtils.isAudioBook(mY4BookInfo.getBookSubType())) {
                                String orignalTitle = shareData.getTitle();
                                String orignalText = shareData.getText();
                                orignalText = PlatformConverter.truncateWithSuffix(orignalText, 50, "...");
                                String brief = orignalText.trim();
                                String title = mContext.getString(R.string.share_weixin_circle_format, orignalTitle, brief);
                                shareData.setTitle(title);
                            }
                        }
                    }
                }

                @Override
                public void onComplete() {
                }
            });
            super.share();
        }
    }
}
