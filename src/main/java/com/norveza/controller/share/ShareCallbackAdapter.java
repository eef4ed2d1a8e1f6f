/*
 * Receives the share SDK's end-of-share events for one share screen and relays them. Each of the
 * three callbacks picks a fixed code and a localized message. deliver then converts the SDK
 * platform, informs every listener and closes the activity.
 */
package com.norveza.controller.share;

import android.app.Activity;

import com.norveza.controller.share.PlatformConfig.PLATFORM;
import com.norveza.controller.share.callback.ShareCallback;
import com.norveza.controller.share.helper.PlatformConverter;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

/**
 * Turns the share SDK's result into the app's result codes (1 success, 0 failed, 2 cancelled)
 * for each listener, then closes the share screen.
 */
public class ShareCallbackAdapter implements UMShareListener {

    private final Activity mActivity;
    private final List<ShareCallback> mListeners;

    /**
     * Both references are kept as given, so the listener list is read at delivery time and entries
     * added to it later are seen.
     */
    public ShareCallbackAdapter(Activity activity, List<ShareCallback> listeners) {
        mActivity = activity;
        mListeners = listeners;
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        deliver(platform, 1, mActivity.getString(R.string.umeng_socialize_share_success));
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        deliver(platform, 0, mActivity.getString(R.string.umeng_socialize_share_fail));
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        deliver(platform, 2, mActivity.getString(R.string.umeng_socialize_share_cancel));
    }

    private void deliver(SHARE_MEDIA media, int result, String message) {
        PLATFORM platform = PlatformConverter.toPlatform(media);
        // Listeners run in list order; a null entry is skipped and does not stop the loop.
        for (ShareCallback callback : mListeners) {
            if (callback != null) {
                callback.onResult(platform, result, message);
            }
        }
        // Skips the call once the screen is already closing, for example after an earlier result
        // has finished it.
        if (!mActivity.isFinishing()) {
            mActivity.finish();
        }
    }
}
