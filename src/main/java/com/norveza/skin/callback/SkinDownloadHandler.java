/*
 * Listens to the download manager for one skin package and turns its progress into skin state.
 * onDownloadUpdate ignores any update whose id differs from the one given to setDownloadId, so
 * that must be set before updates matter. A finished download records the package path,
 * unregisters this listener and, if the skin is the one pending for use and its file passes the
 * check, loads it through SkinManager; an error shows a toast unless the download runs in the
 * background. Every matching update is also forwarded to registered SkinStateListeners as a
 * SkinStatusBean.
 */
package com.norveza.skin.callback;

import android.text.TextUtils;

import com.aliwx.android.downloads.api.DownloadInfo;
import com.aliwx.android.downloads.api.DownloadListener;
import com.aliwx.android.downloads.api.DownloadManager;
import com.aliwx.android.downloads.api.DownloadState;
import com.norveza.activity.bookshelf.background.BookshelfBackgroundManager;
import com.norveza.android.app.AppContext;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.database.model.SkinInfo;
import com.norveza.model.manager.ModelCheck;
import com.norveza.skin.bean.SkinBean.SkinStateEnum;
import com.norveza.skin.bean.SkinStatusBean;
import com.norveza.skin.data.SkinUnit;
import com.norveza.skin.manager.NetSkinFileManager;
import com.norveza.skin.manager.NetSkinFileManager.FromTypeEnum;
import com.norveza.skin.manager.SkinConfig;
import com.norveza.skin.manager.SkinManager;
import com.norveza.skin.manager.SkinManager.SkinLoadCallback;
import com.norveza.skin.manager.SkinRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class SkinDownloadHandler implements DownloadListener {

    /**
     * Zero until setDownloadId is called; onDownloadUpdate compares each update's id against it.
     */
    private long downloadId;

    private final SkinInfo skinInfo;

    /**
     * Package path filled in when the download finishes; dispatchState attaches it to DOWNLOADED
     * beans.
     */
    private String mPath;

    private final FromTypeEnum fromType;

    /**
     * Created on the first addListener call, so every reader checks it for null.
     */
    private List<SkinStateListener> listeners;


    public SkinDownloadHandler(FromTypeEnum type, SkinInfo skinInfo_) {
        skinInfo = skinInfo_;
        fromType = type;
    }

    @Override
    public void onDownloadUpdate(DownloadInfo info) {
        int state = info.getStatus();
        long id = info.getId();
        float percent = info.getPercent();
        if (downloadId == id && skinInfo != null) {
            DownloadState.State result = DownloadState.toState(state);
            // Handled before dispatching so that mPath is already set when listeners receive the
            // DOWNLOADED state.
            handleDownloadResult(result, id, DownloadState.isError(state));
            dispatchState(result, percent);
        }
    }

    private void dispatchState(DownloadState.State state, float percent) {
        if (listeners != null && !listeners.isEmpty()) {
            SkinStateEnum ss = SkinStateEnum.convertState(state);
            for (SkinStateListener listener : listeners) {
                // Each listener gets its own bean, so one listener changing it does not affect the
                // next.
                SkinStatusBean bean = new SkinStatusBean();
                bean.setSkinState(ss);
                bean.setPercent(percent);
                if (ss == SkinStateEnum.DOWNLOADED) {
                    if (!TextUtils.isEmpty(mPath)) {
                        bean.setPath(mPath);
                    }
                }
                listener.onStateChanged(bean);
            }
        }
    }

    private void handleDownloadResult(DownloadState.State result, long id, boolean isErrorMsg) {
        if (result == DownloadState.State.DOWNLOADED) {
            //完成下载
            dispatchState(DownloadState.State.DOWNLOADING, 1);
            mPath = NetSkinFileManager.updateSkinPath(skinInfo
                    .getSkinId());
            DownloadManager.getInstance(AppContext.getContext()).unregisterListener(this);

            // 查询到下载路径
            skinInfo.setDownloadPath(mPath);
            if (fromType == FromTypeEnum.SKIN_SECOND_DOWNLOAD) {
                StatisticsAgent.onEvent("MainActivity", "s_s_v_df");
            }

            // The skin is applied only when it is the one NetSkinFileManager holds as pending and
            // its file passes checkSkinFile; otherwise nothing is applied here.
            if (NetSkinFileManager.getPendingSkinId() == skinInfo.getSkinId()
                    && NetSkinFileManager.checkSkinFile(skinInfo)) {
                // 下载完成之后，如果暂存的皮肤就是当前的皮肤
                applySkinUnit(skinInfo, NetSkinFileManager.isBackgroundDownload(fromType));
            }
        } else if (isErrorMsg) {
            // 如果不是后台静默下载
            if (!NetSkinFileManager.isBackgroundDownload(fromType)) {
                // 提示皮肤包下载失败
                ToastUtils.showToast(AppContext.getContext().getString(R.string.skin_download_error));
            }
        }
    }

    /**
     * 应用皮肤
     *
     * @param skinInfo_        皮肤信息
     * @param isBackgroundDown 是否是静默下载
     */
    private void applySkinUnit(SkinInfo skinInfo_, boolean isBackgroundDown) {
        // Foreground downloads always load the skin and toast on failure. Background downloads do
        // nothing while the skin is locked, load only when the skin is the current one or the
        // bookshelf background, and otherwise, for SKIN_FRAM_DOWNLOAD only, mark the new skin as
        // ready in ModelCheck.
        SkinUnit skinUnit = new SkinUnit(skinInfo_.getSkinId(), skinInfo_
                .getVersion());
        if (isBackgroundDown) {

            if (!SkinConfig.isSkinLocked()) {
                boolean isCurrent = SkinConfig.getCurrentSkinId() == skinUnit
                        .getSkinId(); // 是否是当前皮肤
                boolean isBG = BookshelfBackgroundManager.getInstance()
                        .getBackgroundSkinId() == skinUnit.getSkinId(); // 是否是当前背景
                if (isCurrent || isBG) {
                    // Final copy so the anonymous callback can read whether the background case
                    // triggered the load.
                    final boolean showBackground = isBG;
                    // 应用皮肤资源
                    SkinManager.load(
                            SkinRequestBuilder
                                    .build(skinUnit),
                            new SkinLoadCallback(null, true) {
                                @Override
                                public void onSuccess() {
                                    super.onSuccess();
                                    if (fromType == FromTypeEnum.SKIN_SECOND_DOWNLOAD) {
                                        StatisticsAgent.onEvent(
                                                "MainActivity",
                                                "s_s_v_dc");
                                    } else if (showBackground) {
                                        StatisticsAgent.onEvent(
                                                "MainActivity",
                                                "yd_c_do_su");
                                    }
                                    // applySkin tests isBackgroundDownload(fromType) again, the
                                    // same test that chose this branch, so here it does not
                                    // announce the change; listeners are still told the skin is in
                                    // use.
                                    applySkin();
                                    notifyReserved();
                                }
                            });
                } else {
                    if (fromType == FromTypeEnum.SKIN_FRAM_DOWNLOAD) {
                        ModelCheck.setNewSkinReady(true);
                        ModelCheck.setNewSkinId(skinInfo_.getSkinId());
                    }
                }
            }
        } else {
            // Built the same way as in the background branch; the base SkinLoadCallback onSuccess
            // and onFailed run before the extra steps here.
            SkinManager.SkinLoadCallback callback = new SkinLoadCallback(null, true) {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    if (fromType == FromTypeEnum.SKIN_SECOND_DOWNLOAD) {
                        StatisticsAgent
                                .onEvent("MainActivity",
                                        "s_s_v_dc");
                    } else if (fromType == FromTypeEnum.SKIN_DETAIL) {
                        StatisticsAgent
                                .onEvent("SkinDetailActivity",
                                        "s_d_c_a_u");
                    }
                    // Asks NetSkinFileManager to announce the change, then reports HAS_RESER to
                    // every listener.
                    applySkin();
                    notifyReserved();
                }

                @Override
                public void onFailed() {
                    super.onFailed();
                    //切换皮肤失败
                    ToastUtils.showMessage(AppContext.getContext().getString(R.string.skin_change_error));
                }
            };
            SkinManager.load(SkinRequestBuilder.build(skinUnit), callback);
        }
    }

    private void applySkin() {
        // Only downloads that are not background ones announce the change.
        if (!NetSkinFileManager.isBackgroundDownload(fromType)) {
            // 通知切换皮肤
            NetSkinFileManager.notifySkinChanged();
        }
    }

    public void setDownloadId(long id) {
        downloadId = id;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void addListener(SkinStateListener l) {
        if (listeners == null) {
            listeners = new ArrayList<SkinStateListener>();
        }

        // Duplicates are ignored, so a listener is notified at most once per state.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(SkinStateListener l) {
        if (listeners != null) {
            if (listeners.contains(l)) {
                listeners.remove(l);
            }
        }
    }

    /**
     * Reports HAS_RESER with a percent of 0 to each listener.
     */
    public void notifyReserved() {
        if (listeners != null) {
            for (SkinStateListener listener : listeners) {
                SkinStatusBean bean = new SkinStatusBean();
                bean.setSkinState(SkinStateEnum.HAS_RESER);
                bean.setPercent(0f);
                listener.onStateChanged(bean);
            }
        }
    }

    /**
     * Unlike notifyReserved, leaves the bean's percent unset.
     */
    public void notifyNotStarted() {
        if (listeners != null) {
            for (SkinStateListener listener : listeners) {
                SkinStatusBean bean = new SkinStatusBean();
                bean.setSkinState(SkinStateEnum.NOT_START);
                listener.onStateChanged(bean);
            }
        }
    }
}
