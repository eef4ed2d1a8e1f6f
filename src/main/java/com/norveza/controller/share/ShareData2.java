/*
 * Mutable holder for one share request: text, link, image sources, the target platform or the
 * platform list offered in the picker, dialog options and the callbacks to notify. Callers fill it
 * through setters and pass it to the share activity, which reads the fields back and may also
 * write platform, title and sinaTextResId while sharing. The two listener lists are created once
 * and only appended to. Their getters return those same list objects.
 */
package com.norveza.controller.share;

import android.graphics.Bitmap;

import com.norveza.controller.share.PlatformConfig.PLATFORM;
import com.norveza.controller.share.api.PlatformSelectListener;
import com.norveza.controller.share.callback.PreShareCallback;
import com.norveza.controller.share.callback.ShareCallback;
import com.norveza.controller.share.api.ShareFinishListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享数据模型
 */
public class ShareData2 {

    /**
     * Sentinel for "no resource". imageResId starts at this value, and the activity compares the
     * resource-ID fields with 0 to decide whether to use them.
     */
    public static final int NONE_VALUE = 0;

    // 分享标题
    private String mTitle;
    // 分享正文
    private String mText;
    // 分享目标链接
    private String mTargetUrl;
    // 分享图片 URL
    private String mImageUrl;
    // 选择对话框标题
    private String dialogTitle;

    // 分享图片资源ID
    private int imageResId;
    // 分享文本格式资源ID
    private int textResId;
    // 分享到新浪微博的文本格式资源ID（不指定默认取textResId）
    private int sinaTextResId;
    // 分享平台
    private PLATFORM platform;
    // 是否使用夜间模式
    private boolean nightMode;
    // 是否显示对话框
    private boolean showDialog;
    // 分享图片（直接传递图片数据）
    private Bitmap imageBitmap;
    // 自定义分享列表
    private List<PLATFORM> platforms;
    // 分享结果回调接口
    private final List<ShareCallback> mListeners;
    // 分享选择平台监听器
    private final List<PlatformSelectListener> platformListeners;
    // 分享前回调接口
    private PreShareCallback preShareCallback;
    // 自定义分享结束监听
    private ShareFinishListener finishCallback;
    // 分享对话框提示语
    private String shareTip;
    // 对话框是否预览分享图片
    private boolean showCover;
    // 预览使用窄版
    private boolean narrowLayout;
    // 是否免费分享
    private boolean freeShare;

    /**
     * Defaults: no image resource, an empty platform list, empty listener lists and the dialog
     * shown. platform stays null, which the activity treats as "let the user pick". textResId and
     * sinaTextResId stay 0, meaning unset.
     */
    public ShareData2() {
        imageResId = NONE_VALUE;
        platforms = new ArrayList<>();
        mListeners = new ArrayList<>();
        platformListeners = new ArrayList<>();

        showDialog = true;
    }


    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public void setTargetUrl(String mTargetUrl) {
        this.mTargetUrl = mTargetUrl;
    }

    public PLATFORM getPlatform() {
        return platform;
    }

    public void setPlatform(PLATFORM platform) {
        this.platform = platform;
    }

    /**
     * Returns the live list rather than a copy, so adding to it has the same effect as
     * addListener.
     */
    public List<ShareCallback> getListeners() {
        return mListeners;
    }

    /**
     * Null entries are accepted and stored; the activity skips nulls when it reports results.
     */
    public void addListener(ShareCallback listener) {
        this.mListeners.add(listener);
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /**
     * A null argument is ignored, so platforms is never null. A non-null list is stored by
     * reference, so later changes the caller makes to it show up here.
     */
    public void setPlatforms(List<PLATFORM> platforms) {
        if (platforms != null) {
            this.platforms = platforms;
        }
    }

    public List<PLATFORM> getPlatforms() {
        return platforms;
    }

    public List<PlatformSelectListener> getPlatformListeners() {
        return platformListeners;
    }

    /**
     * The activity calls every entry in this list directly, without a null check, so each listener
     * added must be non-null.
     */
    public void addPlatformListener(PlatformSelectListener platformListener) {
        this.platformListeners.add(platformListener);
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    /**
     * A bitmap set here takes priority over imageUrl; the URL is loaded only when this is null.
     */
    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public PreShareCallback getPreShareCallback() {
        return preShareCallback;
    }

    public void setPreShareCallback(PreShareCallback preShareCallback) {
        this.preShareCallback = preShareCallback;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        // 0 (NONE_VALUE) means no resource. This ID is used only when neither a bitmap nor
        // imageUrl produced an image.
        this.imageResId = imageResId;
    }

    public ShareFinishListener getFinishCallback() {
        return finishCallback;
    }

    public void setFinishCallback(ShareFinishListener finishCallback) {
        this.finishCallback = finishCallback;
    }

    public int getTextResId() {
        return textResId;
    }

    public void setTextResId(int textResId) {
        this.textResId = textResId;
    }

    public int getSinaTextResId() {
        return sinaTextResId;
    }

    /**
     * When the platform is SINA and this is 0, the activity copies textResId into it. Set it only
     * when the Sina text must differ from the default format.
     */
    public void setSinaTextResId(int sinaTextResId) {
        this.sinaTextResId = sinaTextResId;
    }

    /**
     * Used as the title of the platform picker dialog.
     */
    public String getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    /**
     * Passed to the picker dialog through setTip.
     */
    public String getShareTip() {
        return shareTip;
    }

    public void setShareTip(String shareTip) {
        this.shareTip = shareTip;
    }

    public boolean isShowCover() {
        return showCover;
    }

    public void setShowCover(boolean showCover) {
        this.showCover = showCover;
    }

    public boolean isNarrowLayout() {
        return narrowLayout;
    }

    public void setNarrowLayout(boolean narrowLayout) {
        this.narrowLayout = narrowLayout;
    }

    public boolean isFreeShare() {
        return freeShare;
    }

    public void setFreeShare(boolean freeShare) {
        this.freeShare = freeShare;
    }
}
