package com.norveza.skin.callback;

/**
 * 换肤包下载回调
 */
public interface SkinDownloadCallback {

    /**
     * 下载成功
     */
    void onSuccess();

    /**
     * 下载失败
     */
    void onFailed();

    /**
     * 下载开始
     */
    void onStart();

}
