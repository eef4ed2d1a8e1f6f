package com.norveza.skin;

import com.norveza.skin.bean.SkinBean.SkinStateEnum;

/**
 * Hears a skin's state change and its download progress from {@link SkinDownloadController}.
 */
public interface SkinStateCallback {

    void onStateChanged(SkinStateEnum state);

    void onProgress(SkinStateEnum state, float progress);
}
