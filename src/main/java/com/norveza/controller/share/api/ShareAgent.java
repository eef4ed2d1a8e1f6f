/*
 * Builder-style front end for sharing: each setter writes into one ShareData2 and returns the
 * agent for chaining, and share() ends the chain. Pre-share callbacks and finish listeners are
 * kept in the agent's own lists. They are turned into one fan-out callback each only when share()
 * runs, and then the data goes to UMShareActivity.start. Several setters are aliases of one
 * another, so within an alias group the last call wins.
 */
package com.norveza.controller.share.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.norveza.android.AndroidConfig;
import com.norveza.controller.share.PlatformConfig.PLATFORM;
import com.norveza.controller.share.ShareData2;
import com.norveza.controller.share.UMShareActivity;
import com.norveza.controller.share.callback.PreShareCallback;
import com.norveza.controller.share.callback.ShareCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what is to be shared into a {@link ShareData2} and opens {@link UMShareActivity} with
 * it. Several pre-share callbacks and finish listeners may be added; they run in the order added.
 */
public class ShareAgent {

    /**
     * Read once, when the class is initialized.
     */
    public static final boolean DEBUG = AndroidConfig.DEBUG;

    private final Context mContext;
    /**
     * One instance for the agent's lifetime; share() passes this same object each time it is
     * called, so a second call carries every value and listener set before it.
     */
    private final ShareData2 mShareData = new ShareData2();
    private final List<PreShareCallback> mPreShareCallbacks = new ArrayList<PreShareCallback>();
    private final List<ShareFinishListener> mFinishListeners = new ArrayList<ShareFinishListener>();

    public ShareAgent(Context context) {
        mContext = context;
    }

    public ShareAgent setTitle(String title) {
        mShareData.setTitle(title);
        return this;
    }

    public ShareAgent setText(String text) {
        mShareData.setText(text);
        return this;
    }

    /** The share's text; the same as {@link #setText}. */
    public ShareAgent setContent(String content) {
        // Writes the same text field as setText, so whichever of the two is called last wins, e.g.
        // setText("a").setContent("b") shares "b".
        mShareData.setText(content);
        return this;
    }

    /** Format resources applied to title and text: one for all platforms, one for Sina. */
    public ShareAgent setContentFormat(int textResId, int sinaTextResId) {
        mShareData.setTextResId(textResId);
        mShareData.setSinaTextResId(sinaTextResId);
        return this;
    }

    public ShareAgent setTargetUrl(String url) {
        mShareData.setTargetUrl(url);
        return this;
    }

    public ShareAgent setUrl(String url) {
        return setTargetUrl(url);
    }

    public ShareAgent setImageUrl(String imageUrl) {
        mShareData.setImageUrl(imageUrl);
        return this;
    }

    public ShareAgent setBitmap(Bitmap bitmap) {
        mShareData.setImageBitmap(bitmap);
        return this;
    }

    public ShareAgent setImage(Bitmap bitmap) {
        return setBitmap(bitmap);
    }

    /** A preset platform skips the selection dialog. */
    public ShareAgent setPlatform(PLATFORM platform) {
        mShareData.setPlatform(platform);
        return this;
    }

    public ShareAgent setShareTip(String tip) {
        mShareData.setShareTip(tip);
        return this;
    }

    public ShareAgent setShowCover(boolean showCover) {
        mShareData.setShowCover(showCover);
        return this;
    }

    public ShareAgent setNarrowLayout(boolean narrowLayout) {
        mShareData.setNarrowLayout(narrowLayout);
        return this;
    }

    public ShareAgent setFreeShare(boolean freeShare) {
        mShareData.setFreeShare(freeShare);
        return this;
    }

    /**
     * Adds, never replaces: setShareCallback, setCallback and setListener all route here, so
     * calling two of them registers both callbacks.
     */
    public ShareAgent addShareCallback(ShareCallback callback) {
        mShareData.addListener(callback);
        return this;
    }

    public ShareAgent setShareCallback(ShareCallback callback) {
        return addShareCallback(callback);
    }

    public ShareAgent setCallback(ShareCallback callback) {
        return addShareCallback(callback);
    }

    public ShareAgent setListener(ShareCallback callback) {
        return addShareCallback(callback);
    }

    public ShareAgent addPlatformSelectListener(PlatformSelectListener listener) {
        mShareData.addPlatformListener(listener);
        return this;
    }

    public ShareAgent addPreShareCallback(PreShareCallback callback) {
        mPreShareCallbacks.add(callback);
        return this;
    }

    /**
     * Like addPreShareCallback this appends, and an earlier callback stays registered.
     */
    public ShareAgent setPreShareCallback(PreShareCallback callback) {
        return addPreShareCallback(callback);
    }

    public ShareAgent addShareFinishListener(ShareFinishListener listener) {
        mFinishListeners.add(listener);
        return this;
    }

    public ShareAgent setShareFinishListener(ShareFinishListener listener) {
        return addShareFinishListener(listener);
    }

    public void share() {
        // With no pre-share callbacks, this agent sets no pre-share callback on the data at all.
        if (!mPreShareCallbacks.isEmpty()) {
            // The wrapper iterates the agent's live list each time an event fires, so callbacks
            // added after share() but before that event also run.
            mShareData.setPreShareCallback(new PreShareCallback() {
                @Override
                public void onStart() {
                    for (PreShareCallback callback : mPreShareCallbacks) {
                        callback.onStart();
                    }
                }

                @Override
                public void onPrepare(ShareData2 shareData) {
                    // Each callback gets the same ShareData2 in turn, so a later one sees the
                    // edits of an earlier one. Through the default onPrepare, callbacks that
                    // implement only onPreShare are reached too.
                    for (PreShareCallback callback : mPreShareCallbacks) {
                        callback.onPrepare(shareData);
                    }
                }

                @Override
                public void onComplete() {
                    for (PreShareCallback callback : mPreShareCallbacks) {
                        callback.onComplete();
                    }
                }
            });
        }
        if (!mFinishListeners.isEmpty()) {
            // One wrapper stands in for all finish listeners and calls them in the order they were
            // added.
            mShareData.setFinishCallback(new ShareFinishListener() {
                @Override
                public void onFinish() {
                    for (ShareFinishListener listener : mFinishListeners) {
                        listener.onFinish();
                    }
                }
            });
        }
        UMShareActivity.start(mContext, mShareData);
    }
}
