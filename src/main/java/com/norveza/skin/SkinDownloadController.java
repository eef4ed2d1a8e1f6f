/*
 * Drives the download and use of one store skin for a single list row, keeping a bound SkinInfo in
 * step with NetSkinFileManager. bindSkin swaps the internal fileListener from the old skin's query
 * id to the new one and reports the derived state. handleSkinAction then pauses, starts, resumes
 * or applies the skin, depending on the state that SkinStateEnum.convert reads from the bound
 * SkinInfo. Progress returns through fileListener and downloadListener into the SkinStateCallback
 * supplied by the caller. Applying a skin reports through the shared SkinDownloadCallback. The
 * bound SkinInfo is shared state: the file listener writes its path and percent, and
 * startDownloadTask may replace it with a freshly fetched one. onDestroy detaches the listener and
 * drops the callback.
 */
package com.norveza.skin;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.activity.bookshelf.background.BookshelfBackgroundManager;
import com.norveza.android.app.AppContext;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.event.EventBus;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.SkinInfo;
import com.norveza.download.utils.DownloadKeyUtils;
import com.norveza.skin.bean.SkinBean;
import com.norveza.skin.bean.SkinBean.SkinStateEnum;
import com.norveza.skin.bean.SkinInfoHolder;
import com.norveza.skin.bean.SkinStatusBean;
import com.norveza.skin.callback.SkinChangeListener;
import com.norveza.skin.manager.NetSkinFileManager;
import com.norveza.skin.manager.NetSkinFileManager.FromTypeEnum;
import com.norveza.skin.manager.SkinConfig;
import com.norveza.skin.manager.SkinManager;
import com.norveza.skin.manager.SkinRequestBuilder;
import com.norveza.skin.request.SkinInfoRequest;

import java.lang.ref.WeakReference;

/**
 * {@code SkinDownloadController} 控制商城皮肤的下载与使用.<br/>
 * 包括以下功能：
 * <ol>
 *     <li>开始下载</li>
 *     <li>暂停下载</li>
 *     <li>下载状态回调</li>
 *     <li>使用已下载的皮肤</li>
 * </ol>
 */
public class SkinDownloadController implements SkinChangeListener {

    /**
     * 具体皮肤.
     */
    private SkinInfo skinInfo;
    /**
     * 皮肤下载状态监听器，回调前台展现.
     */
    private SkinStateCallback stateListener;
    /**
     * 内部用来监听皮肤文件下载状态的监听器.
     * <p>{@link #bindSkin}切换皮肤时，需要将其从旧皮肤上移除，再注册到新皮肤.
     */
    private com.norveza.skin.callback.SkinStateListener fileListener;
    /**
     * 是否在皮肤使用成功后，发送皮肤变更事件.
     * @see SkinInfoHolder
     */
    private boolean notifyOnSuccess = false;

    /**
     * 下载开始后的回调：刷新下载状态，并注册文件状态监听.
     */
    private SkinChangeListener downloadListener = new SkinChangeListener() {

        // Runs once NetSkinFileManager.startDownload has begun. It first shows DOWNLOADING with
        // the percent already stored on the skin, so a resumed download shows its old progress. It
        // then registers fileListener so that later progress reaches the row.
        @Override
        public void onSkinChanged() {
            if (stateListener != null) {
                stateListener.onProgress(SkinBean.SkinStateEnum.DOWNLOADING,
                        skinInfo.getPercent());
            }
            NetSkinFileManager.addFileListener(skinInfo, fileListener);
        }
    };

    /**
     * 皮肤使用结果的回调
     */
    private SkinDownloadCallback successCallback;

    /**
     * A single instance is created lazily by getSuccessCallback and shared by every apply call of
     * this controller.
     */
    private class SkinDownloadCallback implements com.norveza.skin.callback.SkinDownloadCallback {

        @Override
        public void onStart() {
            //nothing to do
        }

        /**
         * Marks the row as in use (HAS_RESER) with zero progress. The change event is posted only
         * when a state callback is still attached and the latest handleSkinAction asked for it;
         * SkinManagerActivity handles that event to move its in-use mark.
         */
        @Override
        public void onSuccess() {
            if (stateListener != null) {
                // 修改样式
                stateListener.onProgress(
                        SkinStateEnum.HAS_RESER, 0f);
                if (notifyOnSuccess) {
                    SkinInfoHolder holder = new SkinInfoHolder();
                    holder.markFinished();
                    holder.setSkinInfo(skinInfo);
                    EventBus.post(holder);
                }
            }
        }

        /**
         * Failure only shows a toast; the row state is not touched.
         */
        @Override
        public void onFailed() {
            //切换皮肤失败
            ToastUtils.showToast(AppContext.getContext().getString(R.string.skin_change_error));
        }
    }

    /**
     * The file listener is created here once, so the same instance can be removed by identity in
     * bindSkin and onDestroy.
     */
    public SkinDownloadController(SkinStateCallback stateListener) {
        this.stateListener = stateListener;
        initFileListener();
    }

    private void initFileListener() {
        if (fileListener == null) {
            //文件下载监听，如更改皮肤的下载状态描述
            fileListener = new com.norveza.skin.callback.SkinStateListener() {

                // A status with an empty path leaves any earlier download path in place. The
                // percent is written back to the skin only while a state callback is attached, so
                // after onDestroy the stored percent stops moving.
                @Override
                public void onStateChanged(SkinStatusBean status) {
                    if (status != null) {
                        if (!TextUtils.isEmpty(status.getPath())) {
                            skinInfo.setDownloadPath(status.getPath());
                        }
                        if (stateListener != null) {
                            skinInfo.setPercent(status.getPercent());
                            stateListener.onProgress(status.getState(),
                                    status.getPercent());
                        }
                    }
                }
            };
        }
    }

    /**
     * 绑定一个具体的{@link SkinInfo}.
     * <ol>
     *      <li>将旧{@link SkinInfo}的状态监听取消注册</li>
     *      <li>设置为新{@code SkinInfo}新的状态监听</li>
     *      <li>刷新当前状态，页面展示</li>
     * </ol>
     *
     * @param skinInfo
     *         具体皮肤
     */
    public void bindSkin(SkinInfo skinInfo) {
        // The old skin is kept before replacement because its query id is the key the listener was
        // registered under. Binding null replaces the field and does nothing else.
        SkinInfo old = this.skinInfo;
        this.skinInfo = skinInfo;
        if (this.skinInfo != null) {
            //先删除旧状态监听，再注册新的状态监听
            if (old != null && !TextUtils.isEmpty(old.getQueryId())) {
                NetSkinFileManager.removeFileListener(old.getQueryId(), fileListener);
            }
            if (!TextUtils.isEmpty(this.skinInfo.getQueryId())) {
                NetSkinFileManager.addFileListener(this.skinInfo, fileListener);
            }

            // The state is recomputed from the new SkinInfo, so a recycled row at once shows the
            // new skin's state instead of the previous one.
            SkinStateEnum state = SkinStateEnum.convert(this.skinInfo);
            if (stateListener != null) {
                stateListener.onStateChanged(state);
            }
        }
    }

    /**
     * 生命周期结束时取消文件状态监听.
     */
    public void onDestroy() {
        // Both the bound skin and the listener must exist for deregistration, which uses the
        // current query id.
        if (skinInfo != null && fileListener != null) {
            NetSkinFileManager.removeFileListener(skinInfo.getQueryId(), fileListener);
            fileListener = null;
        }

        stateListener = null;
    }

    /**
     * 根据{@link #skinInfo}当前的状态，处理逻辑.
     * <li>如果是已下载：使用该皮肤</li>
     * <li>如果是下载中：暂停</li>
     * <li>如果是暂停、失败或未开始：开始下载</li>
     *
     * @param context
     * @param isRestartIfPaused
     *         未开始下载时，是否先请求皮肤信息再下载
     * @param notifyOnSuccess
     *         是否在皮肤使用成功后，发送皮肤变更事件
     * @return 处于哪种状态<br/>
     */
    public SkinStateEnum handleSkinAction(
            Context context,
            boolean isRestartIfPaused,
            boolean notifyOnSuccess,
            NetSkinFileManager.FromTypeEnum fromType) {
        // Stored for the later onSuccess callback. The method returns the state seen before
        // acting: for example, a DOWNLOADING skin returns DOWNLOADING while it is paused. It
        // returns null when no skin is bound.
        this.notifyOnSuccess = notifyOnSuccess;
        SkinStateEnum state = null;
        if (skinInfo != null) {
            state = SkinStateEnum.convert(skinInfo);
            if (state == SkinStateEnum.DOWNLOADING) {
                //暂停下载
                DownloadKeyUtils.pauseDownload(skinInfo.getQueryId());
            } else if (state == SkinStateEnum.DOWNLOAD_PAUSED
                    || state == SkinStateEnum.DOWNLOAD_FAILED
                    || state == SkinStateEnum.NOT_START) {
                // A fresh skin-info request runs only when the flag is set and the skin has never
                // started. Paused and failed downloads, and NOT_START without the flag, go
                // straight to NetSkinFileManager.startDownload.
                if (isRestartIfPaused && state == SkinStateEnum.NOT_START) {
                    startDownloadTask(context, fromType);
                } else {
                    NetSkinFileManager.startDownload(context, skinInfo,
                            fromType, downloadListener);
                }
            } else if (state == SkinStateEnum.DOWNLOADED) {
                // A skin that SkinConfig does not treat as a net skin is applied by switching
                // SkinManager to the default request. On success, the NetSkinFileManager listeners
                // are notified.
                if (!SkinConfig.isNetSkin(this.skinInfo.getSkinId())) {
                    SkinManager.SkinLoadCallback callback = new SkinManager.SkinLoadCallback(null, true) {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            NetSkinFileManager.notifySkinChanged();
                        }
                    };
                    callback.setCallback(getSuccessCallback());
                    SkinManager.changeSkin(SkinRequestBuilder.buildDefault(), callback);
                } else {
                    // Passing this controller as the change listener makes onSkinChanged
                    // re-register fileListener after the skin is used.
                    NetSkinFileManager.useSkin(context,
                            skinInfo, fromType, this, getSuccessCallback());
                }
                // The bookshelf background is refreshed right after the change is requested, not
                // when it finishes.
                BookshelfBackgroundManager.getInstance().refreshBackground();
            }
        }
        return state;
    }

    private SkinDownloadCallback getSuccessCallback() {
        if (successCallback == null) {
            successCallback = new SkinDownloadCallback();
        }

        return successCallback;
    }

    /**
     * 下载前置条件检查通过后，请求皮肤信息并开始下载
     */
    private void startDownloadTask(Context context, FromTypeEnum typeKey) {
        // If the listener has been collected by the time the response arrives, no download is
        // started.
        final WeakReference<SkinChangeListener> listenerRef =
                new WeakReference<SkinChangeListener>(downloadListener);
        DownloadKeyUtils.checkAndRun(context, new Runnable() {
            @Override
            public void run() {
                // The skin may have been unbound before the checks passed.
                if (skinInfo == null) {
                    return;
                }
                if (stateListener != null) {
                    // Shows DOWNLOADING at 0 before the request, so the row reacts at once while
                    // the info is fetched.
                    stateListener.onProgress(SkinStateEnum.DOWNLOADING, 0f);
                }
                // The id is read on the calling thread, so the worker task does not read the
                // mutable skinInfo field.
                final int skinId = skinInfo.getSkinId();
                TaskManager tm = new TaskManager();
                // Two chained tasks: the first sends SkinInfoRequest on a worker thread and stores
                // its result in TaskData, and the second handles that result on the UI thread.
                tm.addTask(new Task(Task.RunningStatus.WORK_THREAD) {

                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        SkinInfoRequest request = new SkinInfoRequest();
                        request.setSkinId(
                                Integer.toString(skinId));
                        taskData.setResult(request.sendRequest());
                        return taskData;
                    }
                }).addTask(new Task(Task.RunningStatus.UI_THREAD) {

                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        if (skinInfo == null) {
                            return taskData;
                        }
                        // The state is read again on the UI thread. A response is acted on only if
                        // the skin is still NOT_START; otherwise it is dropped without any
                        // message.
                        SkinStateEnum state = SkinStateEnum.convert(skinInfo);
                        if (taskData.getResult() != null &&
                                taskData.getResult() instanceof NetResponse) {
                            NetResponse netResponse = (NetResponse) taskData.getResult();
                            if (netResponse != null && state == SkinStateEnum.NOT_START) {
                                // A 404 status shows DOWNLOAD_FAILED and the skin-unavailable
                                // toast instead of the network-error toast.
                                if (netResponse.getStatusCode().intValue() == 404) {
                                    if (stateListener != null) {
                                        stateListener.onProgress(SkinStateEnum.DOWNLOAD_FAILED, 0f);
                                    }
                                    ToastUtils.showToast(AppContext.getContext().getString(R.string.skin_download_unused));
                                } else {
                                    Object o = netResponse.getResult();
                                    if (o != null) {
                                        // The fetched SkinInfo replaces the bound one; its source
                                        // type is set before the download starts and
                                        // downloadListener registers fileListener.
                                        skinInfo = (SkinInfo) o;
                                        NetSkinFileManager
                                                .setFromType(skinInfo, typeKey);
                                        // The reference is checked again because the request may
                                        // have outlived the controller's listener.
                                        final SkinChangeListener listener = listenerRef.get();
                                        if (listener != null) {
                                            NetSkinFileManager.startDownload(context, skinInfo, typeKey, listener);
                                        }
                                    }
                                }
                                // Any NetResponse handled while NOT_START returns here, including
                                // a null result, which shows nothing.
                                return taskData;
                            }
                        }

                        // Reached when the result is missing or is not a NetResponse. A still
                        // NOT_START skin is then shown as failed, with a network-error toast.
                        if (state == SkinStateEnum.NOT_START) {
                            if (stateListener != null) {
                                stateListener.onProgress(SkinStateEnum.DOWNLOAD_FAILED, 0f);
                            }
                            //下载皮肤失败
                            ToastUtils.showToast(AppContext.getContext().getString(R.string.net_error));
                        }
                        return taskData;
                    }
                }).execute();
            }
        });
    }

    /**
     * Called through useSkin after a net skin is applied, so progress listening resumes for the
     * bound skin.
     */
    @Override
    public void onSkinChanged() {
        //重新注册文件状态监听
        NetSkinFileManager.addFileListener(skinInfo, fileListener);
    }

}
