/*
 * Callbacks a download controller uses to report progress and request a state refresh.
 */
package com.norveza.y4.voice;

import com.norveza.service.down.DownloadState2;

/**
 * 下载/安装组件监听
 * 
 */
public interface PlugInstallListener {

    void onDownloadUpdate(DownloadState2 downloadState);
    void refreshDownloadState();
    
}
