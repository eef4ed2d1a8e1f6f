/*
 * Keeps one process-wide record of the bound audio book (book id, chapter id, cover URL, play
 * status) and adds, removes, hides or shows an AudioFloatView in whitelisted activities. bindAudio
 * must run first. It sets mRegistered and registers a receiver on the application context that
 * keeps mStatus in step with play, pause and close broadcasts. release undoes both. Each view
 * operation goes through isActivityAllowed, which checks the show mode, the binding and the
 * activity's simple class name. mHidden is kept across activities, so float views added after
 * hideFloatView start hidden.
 */
package com.norveza.y4.audio.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.app.AppContext;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.Singleton;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.y4.R;

import java.util.HashSet;
import java.util.Set;

/**
 * 听书浮层管理类
 */
public class AudioFloatManager {

    public final static String TAG = CommonUtils.makeLogTag("AudioFloatManager");

    public static final String KEY_SHOW_FLOAT_VIEW = "isShowFloatView";

    private final static String KEY_DEFAULT_HIDDEN = "configParams_defaultAudioFloatHidden";

    private final static String VALUE_HIDDEN = "1";

    /**
     * Builds the single instance lazily. It fills the whitelist of activity simple names and loads
     * the show mode and the default-hidden config from the "config" preferences.
     */
    private static final Singleton<AudioFloatManager>
            sInstanceHolder = new Singleton<AudioFloatManager>() {
        @Override
        protected AudioFloatManager createInstance(Object... args) {
            AudioFloatManager instance = new AudioFloatManager();
            instance.mActivityWhitelist.add("MainActivity");
            instance.mActivityWhitelist.add("BookCoverWebActivity");
            instance.mActivityWhitelist.add("BookRecommendActivity");
            instance.mActivityWhitelist.add("BrowserActivity");
            instance.mActivityWhitelist.add("AppWallWebActivity");
            instance.mActivityWhitelist.add("AuthorInteractWebActivity");
            instance.mActivityWhitelist.add("BookSearchActivity");
            instance.mActivityWhitelist.add("FeedBackActivity");
            instance.mActivityWhitelist.add("MonthlyPrivilegeActivity");
            instance.mActivityWhitelist.add("PayRdoWebActivity");
            instance.mActivityWhitelist.add("RewardListWebActivity");
            instance.mActivityWhitelist.add("SkinStoreWebActivity");
            instance.mActivityWhitelist.add("WriterContributeWebActivity");
            instance.mActivityWhitelist.add("WriterHonorActivity");
            instance.mActivityWhitelist.add("WriterIntegralWebActivity");
            instance.mActivityWhitelist.add("WriterProtocolActivity");
            instance.mActivityWhitelist.add("WriterReadActivity");
            // This replaces the field's initial 0. With no stored value it becomes -1, the default
            // mode, which defers to the default-hidden config.
            instance.mShowMode = PreferenceHelper.getInt("config", KEY_SHOW_FLOAT_VIEW, -1);
            instance.mDefaultHiddenConfig = PreferenceHelper.getString("config", KEY_DEFAULT_HIDDEN, "0");
            return instance;
        }
    };

    public static AudioFloatManager getInstance() {
        return sInstanceHolder.get();
    }

    // 设置白名单Activity。
    public final Set<String> mActivityWhitelist = new HashSet<>();

    /**
     * True between bindAudio and release. While false, isActivityAllowed and isFloatEnabled return
     * false and release does nothing.
     */
    private boolean mRegistered = false;
    // 0-关闭；1-开启；-1-默认
    private int mShowMode = 0;
    private String mImageUrl;
    private String mBookId;
    private String mCid;
    /**
     * Holds "close", "playing" or "pause". It is handed to each new float view so the icon's
     * rotation matches playback from the start.
     */
    private String mStatus = "close";
    /**
     * Set by hideFloatView and cleared by showFloatView. It also applies to float views added
     * later in other activities.
     */
    private boolean mHidden = false;
    /**
     * The same receiver object is registered in bindAudio and unregistered in release.
     */
    private AudioStatusReceiver mStatusReceiver = new AudioStatusReceiver();
    private String mDefaultHiddenConfig;

    /**
     * Adds the view on top of the activity's content root with the sq_audio_float id.
     * removeFloatView, hideFloatView and showFloatView find it by that id.
     */
    public void addFloatView(Activity activity, View.OnClickListener clickListener) {
        if (isActivityAllowed(activity)) {
            View contentView = activity.findViewById(android.R.id.content);
            if (contentView instanceof ViewGroup) {
                AudioFloatView floatView = new AudioFloatView(activity);
                floatView.setImageUrl(mImageUrl);
                floatView.setAudioStatus(mStatus);
                ViewGroup parent = (ViewGroup) contentView;
                // The view fills the content area so the icon can be dragged anywhere over it.
                // AudioFloatView keeps the icon inside its own bounds.
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                floatView.setId(R.id.sq_audio_float);
                parent.addView(floatView, lp);
                if (clickListener != null) {
                    floatView.setOnClickListener(clickListener);
                }
                // Honours an earlier hideFloatView, so a newly opened activity starts with the
                // icon hidden.
                if (mHidden) {
                    floatView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Removes the view only if the found view really is an AudioFloatView. It does nothing when
     * isActivityAllowed fails.
     */
    public void removeFloatView(Activity activity) {
        if (isActivityAllowed(activity)) {
            View contentView = activity.findViewById(android.R.id.content);
            if (contentView instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) contentView;
                View floatView = contentView.findViewById(R.id.sq_audio_float);
                if (floatView instanceof AudioFloatView) {
                    parent.removeView(floatView);
                }
            }
        }
    }

    /**
     * The flag is set before the allowed check, so it sticks even when this activity cannot show
     * the view.
     */
    public void hideFloatView(Activity activity) {
        mHidden = true;
        if (isActivityAllowed(activity)) {
            View contentView = activity.findViewById(R.id.sq_audio_float);
            if (contentView instanceof AudioFloatView) {
                contentView.setVisibility(View.GONE);
            }
        }
    }

    public void showFloatView(Activity activity) {
        mHidden = false;
        if (isActivityAllowed(activity)) {
            View contentView = activity.findViewById(R.id.sq_audio_float);
            if (contentView instanceof AudioFloatView) {
                contentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Acts only while bound. It removes the view from the given activity, clears the book data and
     * sets the status back to "close".
     */
    public void release(Activity activity) {
        if (mRegistered) {
            removeFloatView(activity);
            mRegistered = false;
            mBookId = null;
            mCid = null;
            mImageUrl = null;
            mStatus = "close";
            try {
                AppContext.getAppContext().unregisterReceiver(mStatusReceiver);
            } catch (IllegalArgumentException e) {
                LogUtils.error(TAG, e);
            }
        }
    }

    /**
     * If the same non-empty book is already bound, only a non-empty cid or image URL replaces the
     * stored one. No new registration is made. Example: bindAudio("b1","c1","u") registers the
     * receiver; a later bindAudio("b1","","") keeps "c1" and "u" and only sets "playing". Any
     * other book id, an empty one or the first call overwrites all fields and registers the
     * receiver.
     */
    public void bindAudio(String bookId, String cid, String imageUrl) {
        if (mRegistered && !TextUtils.isEmpty(bookId) && bookId.equals(mBookId)) {
            if (!TextUtils.isEmpty(cid)) {
                mCid = cid;
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                mImageUrl = imageUrl;
            }
            mStatus = "playing";
        } else {
            mRegistered = true;
            mBookId = bookId;
            mCid = cid;
            mImageUrl = imageUrl;
            mStatus = "playing";
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.norveza.controller.audio.action.PLAY");
            intentFilter.addAction("com.norveza.controller.audio.action.PAUSE");
            intentFilter.addAction("com.norveza.controller.audio.action.CLOSE");
            // Registered on the application context, so it outlives any single activity until
            // release.
            AppContext.getAppContext().registerReceiver(mStatusReceiver, intentFilter);
        }
    }

    /**
     * Rereads the default-hidden preference on each call, so a changed value applies to the next
     * view operation. The result is false for a null activity, mode 0, no binding, or mode -1 with
     * config "1". Example: mode 1 with config "1" still passes for a whitelisted activity.
     */
    private boolean isActivityAllowed(Activity activity) {
        mDefaultHiddenConfig = PreferenceHelper.getString("config", KEY_DEFAULT_HIDDEN, "0");
        if (activity == null || mShowMode == 0 || !mRegistered || (mShowMode == -1 && isDefaultHidden())) {
            return false;
        }
        // Matching uses the simple class name only, so the package is not checked.
        String name = activity.getClass().getSimpleName();
        return mActivityWhitelist.contains(name);
    }

    /**
     * Same conditions as isActivityAllowed without the activity checks. It uses the cached config
     * and does not reread the preference.
     */
    public boolean isFloatEnabled() {
        return mShowMode != 0 && mRegistered && !(mShowMode == -1 && isDefaultHidden());
    }

    public void setShowFloat(boolean isOpenFloat) {
        // Only 1 or 0 are set, so after this call the -1 mode and the default-hidden config no
        // longer apply. The value is not saved to preferences here.
        mShowMode = isOpenFloat ? 1 : 0;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getBookId() {
        return mBookId;
    }

    public String getCid() {
        return mCid;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setCid(String mCid) {
        this.mCid = mCid;
    }

    /**
     * 默认是否隐藏
     *
     * @return 默认隐藏为true，默认显示为false
     */
    public boolean isDefaultHidden() {
        // True only when the config is exactly "1". Null or any other value means the view is
        // shown by default.
        return VALUE_HIDDEN.equals(mDefaultHiddenConfig);
    }

    private class AudioStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the three registered actions change mStatus. Any other action leaves it as is.
            switch (intent.getAction()) {
                case "com.norveza.controller.audio.action.PLAY":
                    AudioFloatManager.this.mStatus = "playing";
                    break;
                case "com.norveza.controller.audio.action.PAUSE":
                    AudioFloatManager.this.mStatus = "pause";
                    break;
                case "com.norveza.controller.audio.action.CLOSE":
                    AudioFloatManager.this.mStatus = "close";
                    break;
                default:
                    break;
            }
        }
    }
}
