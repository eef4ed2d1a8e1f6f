/*
 * Runs one share from launch to close. start() places the ShareData2 in ShareDataCache under a
 * fixed key and launches the activity, which reads the data back in onCreate. If a platform is
 * already set, it shares at once; otherwise it shows ShareDialog and waits for a pick. Each share
 * runs as a TaskManager chain: show the progress dialog on the UI thread, build the UMeng
 * ShareAction on a worker thread, then call share() back on the UI thread. Results go to the
 * caller's ShareCallback list, finish() notifies the finish listener, and onResume closes the
 * activity once a share has started.
 */
package com.norveza.controller.share;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.norveza.android.app.AppContext;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.ImageUtils;
import com.norveza.controller.share.PlatformConfig.PLATFORM;
import com.norveza.controller.share.api.PlatformSelectListener;
import com.norveza.controller.share.callback.PreShareCallback;
import com.norveza.controller.share.api.ShareAgent;
import com.norveza.controller.share.callback.ShareCallback;
import com.norveza.controller.share.api.ShareFinishListener;
import com.norveza.controller.share.dialog.ShareDialog;
import com.norveza.controller.share.dialog.ShareProgressDialog;
import com.norveza.controller.share.helper.PlatformConverter;
import com.norveza.controller.share.helper.ShareDataCache;
import com.norveza.controller.share.helper.ShareUtils;
import com.norveza.skin.base.SkinActivity;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.util.List;

/**
 * 分享 Activity
 * <p>流程：Activity 启动 -&gt; 显示平台选择 Dialog -&gt; 执行分享 -&gt; finish
 * <p>通过 ShareDataCache 传递分享数据
 */
public class UMShareActivity extends SkinActivity {

    private static final String TAG = "ShareAgent";
    private static final boolean DEBUG = ShareAgent.DEBUG;
    /**
     * There is a single cache slot, so a second start() before the first activity reads the data
     * replaces the first request.
     */
    private static final String SHARE_DATA_KEY = "shareData";

    private ShareData2 shareData;
    private ShareProgressDialog progressDialog;
    private ShareDialog shareDialog;
    private ShareCallbackAdapter shareCallback;
    /**
     * Set once share() has been called. onResume uses it to close the activity when the user comes
     * back from the target app.
     */
    private boolean hasShared;

    private List<ShareCallback> shareListeners;
    private List<PlatformSelectListener> platformListeners;
    private PreShareCallback preShareCallback;
    private ShareFinishListener finishCallback;

    /**
     * 启动分享 Activity
     * <p>通过 ShareDataCache 传递数据
     *
     * @param context 上下文
     * @param data    分享数据
     */
    public static void start(Context context, ShareData2 data) {
        ShareDataCache.remove(SHARE_DATA_KEY);
        ShareDataCache.put(SHARE_DATA_KEY, data);
        Intent intent = new Intent(context, UMShareActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSlideable(false);
        super.onCreate(savedInstanceState);
        // With no data the activity closes at once. finishCallback is still null at that point,
        // because startShareFlow has not run.
        this.shareData = (ShareData2) ShareDataCache.get(SHARE_DATA_KEY);
        if (shareData == null) {
            if (DEBUG) Log.e(TAG, "分享数据为空");
            finish();
            return;
        }

        // 延迟 50ms 后启动
        ShareUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // setupShareDialog must run first, because runShareAction shows progressDialog;
                // reversing the two calls would use a null dialog.
                setupShareDialog();
                startShareFlow();
            }
        }, 50);
    }

    /**
     * 配置进度 Dialog
     */
    private void setupShareDialog() {
        progressDialog = new ShareProgressDialog(this);
        // Stores the dialog in the library's static Config, which outlives this activity;
        // onDestroy sets Config.dialog back to null.
        Config.dialogSwitch = true;
        Config.dialog = progressDialog;
    }

    /**
     * 启动分享流程
     * <p>根据是否指定平台决定显示选择 Dialog 或直接分享
     */
    private void startShareFlow() {
        // The listener and callback references are copied from shareData once here; the dialog
        // handlers and tasks read these fields later.
        shareListeners = shareData.getListeners();
        preShareCallback = shareData.getPreShareCallback();
        platformListeners = shareData.getPlatformListeners();
        finishCallback = shareData.getFinishCallback();
        PLATFORM platform = shareData.getPlatform();

        // A null platform shows the picker. A preset platform skips it, so on this path no
        // PlatformSelectListener is called and no PreShareCallback is run.
        if (platform != null) {
            // 指定了平台，直接检查是否可用并分享
            if (PlatformConverter.isPlatformAvailable(platform)) {
                runShareAction(platform);
            } else {
                // 平台不可用
                for (ShareCallback callback : shareListeners) {
                    // Each non-null callback receives result code 3 with the failure string, and
                    // the activity then closes without attempting a share.
                    String msg = getResources().getString(R.string.umeng_socialize_share_fail);
                    if (callback != null) {
                        callback.onResult(platform, 3, msg);
                    }
                }
                finish();
            }
        } else {
            // 未指定平台，显示选择 Dialog
            try {
                showShareDialog();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 显示平台选择 Dialog
     */
    protected void showShareDialog() {
        shareDialog = new ShareDialog(this);
        shareDialog.setTitle(shareData.getDialogTitle());
        shareDialog.setPlatforms(shareData.getPlatforms());
        shareDialog.setTip(shareData.getShareTip());
        shareDialog.setNightMode(shareData.isNightMode());
        shareDialog.setShowDialog(shareData.isShowDialog());
        shareDialog.setOnPlatformClickListener(new ShareDialog.PlatformClickListener() {
            @Override
            public void onPlatformClick(PLATFORM platform, boolean isAdd) {
                onPlatformSelected(platform, isAdd);
            }
        });
        // On cancel, every non-null callback receives PLATFORM.NONE, result code 2 and the cancel
        // string, and the activity finishes 200 ms later rather than at once.
        shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // 取消回调
                for (ShareCallback callback : shareListeners) {
                    String msg = getResources().getString(R.string.umeng_socialize_share_cancel);
                    if (callback != null) {
                        callback.onResult(PLATFORM.NONE, 2, msg);
                    }
                }
                // 延迟关闭 Activity
                ShareUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }
        });
        shareDialog.show();
    }

    /**
     * 平台选择回调
     *
     * @param platform 选择的平台
     * @param isAdd    是否选中
     */
    private void onPlatformSelected(PLATFORM platform, boolean isAdd) {
        // Every select listener hears both selections and deselections. Only isAdd=true records
        // the platform and starts sharing.
        for (PlatformSelectListener listener : platformListeners) {
            listener.onPlatformSelected(platform, isAdd);
        }
        if (isAdd) {
            // Storing the platform is required: createShareAction reads it from shareData to
            // choose Sina text formatting and image handling.
            shareData.setPlatform(platform);
            if (preShareCallback != null) {
                runPreShare(platform);
            } else {
                runShareAction(platform);
            }
        }
    }

    /**
     * 执行分享前回调
     *
     * @param platform 平台
     */
    private void runPreShare(final PLATFORM platform) {
        if (preShareCallback != null) {
            // Three steps run in order: onStart on the UI thread; onPrepare(shareData) on a worker
            // thread, where the callback may fill in fields before createShareAction reads them;
            // then onComplete and the actual share back on the UI thread.
            new TaskManager("pre_share")
                    .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData taskData) {
                            preShareCallback.onStart();
                            return taskData;
                        }
                    })
                    .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData taskData) {
                            preShareCallback.onPrepare(shareData);
                            return taskData;
                        }
                    })
                    .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData taskData) {
                            preShareCallback.onComplete();
                            runShareAction(platform);
                            return taskData;
                        }
                    })
                    .execute();
        }
    }

    /**
     * 执行分享操作
     * <p>后台线程创建 ShareAction，主线程执行分享
     *
     * @param platform 目标平台
     */
    private void runShareAction(final PLATFORM platform) {
        // The progress dialog is shown first. The action, which may load an image from imageUrl,
        // is built off the UI thread and handed to the last step as element 0 of the taskData
        // results.
        new TaskManager("create_action")
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        progressDialog.show();
                        return taskData;
                    }
                })
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        // 后台线程创建 ShareAction
                        ShareAction action = createShareAction();
                        // Overrides the platform that createShareAction set from shareData. The
                        // two always match, because both call paths put the platform into
                        // shareData before reaching here.
                        action.setPlatform(PlatformConverter.toShareMedia(platform));
                        taskData.setResults(new Object[]{action});
                        return taskData;
                    }
                })
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        // UI 线程执行分享
                        ShareAction action = (ShareAction) taskData.getResults()[0];
                        progressDialog.dismiss();
                        action.share();
                        // hasShared is set only after share() returns, and the onStart callbacks
                        // run after that.
                        hasShared = true;
                        for (ShareCallback callback : shareListeners) {
                            if (callback != null) {
                                callback.onStart(platform);
                            }
                        }
                        if (DEBUG) Log.i(TAG, "onStart");
                        return taskData;
                    }
                })
                .execute();
    }

    /**
     * 创建 ShareAction
     *
     * @return 分享操作对象
     */
    @WorkerThread
    public ShareAction createShareAction() {
        final ShareData2 shareData2 = shareData;
        ShareAction mShareAction = new ShareAction(this);
        // Each built action gets a new adapter over the same listener list, and the adapter is
        // kept in a field.
        shareCallback = new ShareCallbackAdapter(this, shareData2.getListeners());
        String text = shareData2.getText();
        // With a format resource set, the final text is getString(format, title, text); without
        // one, the raw text is used. For SINA, sinaTextResId falls back to textResId, and the
        // title is then overwritten with a single space inside shareData, so a later share of the
        // same object sees the blank title.
        if (shareData2.getTextResId() != 0) {
            // 新浪微博使用特殊格式
            if (shareData2.getPlatform() == PLATFORM.SINA) {
                if (shareData2.getSinaTextResId() == 0) {
                    shareData2.setSinaTextResId(shareData2.getTextResId());
                }
                text = getString(shareData2.getSinaTextResId(), shareData2.getTitle(), text);
                shareData2.setTitle(" ");
            } else {
                text = getString(shareData2.getTextResId(), shareData2.getTitle(), text);
            }
        }
        mShareAction.withTitle(shareData2.getTitle())
                .withText(text)
                .withTargetUrl(shareData2.getTargetUrl())
                .setPlatform(PlatformConverter.toShareMedia(shareData2.getPlatform()))
                .setCallback(shareCallback);

        // For MORE, the target URL is appended with no separator: text "Read " and URL "abc" give
        // "Read abc". An image is attached only when the resulting text is empty.
        if (shareData2.getPlatform() != PLATFORM.MORE) {
            // 指定平台使用图片分享
            mShareAction.withMedia(buildShareImage());
        } else {
            // 更多：使用文本+URL
            if (!TextUtils.isEmpty(shareData2.getTargetUrl())) {
                text += shareData2.getTargetUrl();
                mShareAction.withText(text);
            }
            if (TextUtils.isEmpty(text)) {
                mShareAction.withMedia(buildShareImage());
            }
        }
        return mShareAction;
    }

    /**
     * 构建分享图片
     *
     * @return UMImage 对象
     */
    @WorkerThread
    private UMImage buildShareImage() {
        ShareData2 data2 = shareData;
        Bitmap bitmap = data2.getImageBitmap();
        String url = data2.getImageUrl();
        // Image priority is: the bitmap, then a bitmap loaded from imageUrl, then imageResId, then
        // the img_app drawable, so a UMImage is always returned.
        if (bitmap == null && !TextUtils.isEmpty(url)) {
            bitmap = ImageUtils.loadBitmap(url);
        }
        if (bitmap != null) {
            return scaleImageForPlatform(bitmap, data2.getPlatform());
        } else if (data2.getImageResId() != 0) {
            return new UMImage(AppContext.getContext(), data2.getImageResId());
        } else {
            return new UMImage(AppContext.getContext(), R.drawable.img_app);
        }
    }

    /**
     * 根据平台缩放图片
     *
     * @param bitmap   原始图片
     * @param platform 目标平台
     * @return 处理后的 UMImage
     */
    private UMImage scaleImageForPlatform(Bitmap bitmap, PLATFORM platform) {
        UMImage image = new UMImage(AppContext.getContext(), bitmap);
        // 新浪微博：超过 500KB 则缩小 2 倍
        if (platform == PLATFORM.SINA && image.asBinImage() != null && image.asBinImage().length > 512000) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
            image = new UMImage(AppContext.getContext(), bitmap);
        }
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to UMShareAPI after the default handling.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DEBUG) {
            Log.i(TAG, "onResume:hasShare " + hasShared + ", mShareDialog=null? " + (shareDialog == null));
        }
        // 如果已分享，且选择 Dialog 已关闭，则 finish
        if (hasShared && (shareDialog == null || !shareDialog.isShowing())) {
            // On the first resume hasShared is false, so the activity stays open. After a share,
            // returning with no picker showing closes it.
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the close animation. finishCallback runs on every finish path, including cancel
        // and an unavailable platform.
        overridePendingTransition(0, 0);
        if (finishCallback != null) {
            finishCallback.onFinish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases UMShareAPI for this activity and clears Config.dialog, so the static Config no
        // longer holds this activity's dialog.
        UMShareAPI.get(this).release();
        if (progressDialog != null) {
            progressDialog.dismiss();
            Config.dialog = null;
        }
    }

}
