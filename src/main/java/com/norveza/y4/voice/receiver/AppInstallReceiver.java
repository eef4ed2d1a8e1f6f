/*
 * Watches package install, removal and replacement broadcasts and acts only when the package name
 * equals one hard-coded value. When that package is added, it deletes a fixed apk file under
 * AppPaths.APK_PATH on a background thread and records a statistics event. When that package is
 * removed and the removal is not part of an update, it calls onVoicePlugUninstall on the listener
 * passed to the constructor. Replacements and unknown actions are only logged.
 */
package com.norveza.y4.voice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.FileUtils;
import com.norveza.base.common.AppPaths;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.y4.voice.callback.VoiceCallbackListener;

import java.io.File;

public class AppInstallReceiver extends BroadcastReceiver{
    private static final String TAG = CommonUtils.buildTag("AppInslReceiver");
    /**
     * Set once by the constructor; the removal branch calls it without a null check, and the
     * creator in VoiceService only builds this receiver with a non-null listener.
     */
    private VoiceCallbackListener voiceCallback;

    public AppInstallReceiver(VoiceCallbackListener callback) {
        voiceCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.error(TAG, "intent.getAction()="+action);
        if(Intent.ACTION_PACKAGE_ADDED.equals(action)){//安装
            // For a "package:" data URI the scheme-specific part is the package name, so
            // "package:com.example" yields "com.example".
            String packageName = intent.getData().getSchemeSpecificPart();
            LogUtils.error(TAG, "安装成功" + packageName);

            if(!TextUtils.isEmpty(packageName) && "com.iflytek.vflynote".equals(packageName)){
                //删除yuji.apk的操作放在此处
                deleteFileAsync(AppPaths.APK_PATH + "yuji.apk");
                StatisticsAgent.onEvent("ReadActivity", "v_ips10");
            }

        }else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){//卸载
            String packageName = intent.getData().getSchemeSpecificPart();
            LogUtils.error(TAG, "卸载成功" + packageName);

            // EXTRA_REPLACING is true when the removal is the first half of an update that is
            // followed by an add, so an upgrade is not reported as an uninstall.
            if(!TextUtils.isEmpty(packageName) && "com.iflytek.vflynote".equals(packageName)
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)){
                try {
                    voiceCallback.onVoicePlugUninstall();
                } catch (RemoteException e) {
                    LogUtils.error(TAG, e.getMessage());
                }
            }
        }else if(Intent.ACTION_PACKAGE_REPLACED.equals(action)){//替换
            String packageName = intent.getData().getSchemeSpecificPart();
            LogUtils.error(TAG, "替换成功" + packageName);

        }else {
            LogUtils.error(TAG , "AppInstallReceiver is an Unknown Error .");
        }
    }

    /**
     * Starts a new thread on each call. A missing file makes the call a no-op, and the outcome of
     * the delete is not reported back.
     */
    private void deleteFileAsync(final String filePath) {
        Thread t = new Thread() {
            @Override
            public void run() {
                final File file = new File(filePath);
                if (file.exists()) {
                    FileUtils.deleteFile(file);
                }
            }
        };
        t.start();
    }
}
