/*
 * Android Service base for speech playback that keeps the current playback phase in a swappable
 * VoiceState object, which starts as stopped, and reports to a bound client through
 * VoiceCallbackListener. Commands arrive from subclass binder calls, from notification broadcasts
 * handled by VoiceReceiver, and from NotificationController callbacks, and all of them go through
 * play, pause, close and the page navigation methods. updateNotification keeps the service in the
 * foreground while a notification is shown and leaves the foreground on "close". onCreate
 * registers the receiver and the controller, and onDestroy unregisters both, so subclasses call
 * super in each and must create countDownManager before destruction.
 */
package com.norveza.y4.voice.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.StorageUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.y4.R;
import com.norveza.y4.voice.bean.VoiceNotificationBean;
import com.norveza.y4.voice.bean.VoicePageContentData;
import com.norveza.y4.voice.callback.VoiceCallbackListener;
import com.norveza.y4.voice.manager.CountDownManager;
import com.norveza.y4.voice.manager.CountDownManager.CountDownListener;
import com.norveza.y4.voice.manager.NotificationController;
import com.norveza.y4.voice.manager.NotificationHelper;
import com.norveza.y4.voice.state.StateEnum;
import com.norveza.y4.voice.state.StoppedState;
import com.norveza.y4.voice.state.VoiceState;

/**
 * 播放服务基类
 *
 */
public abstract class BaseVoiceService extends Service implements CountDownListener, VoiceStateContext {
    public static final String TAG = CommonUtils.buildTag( "BaseVoiceService");
    protected VoiceNotificationBean notificationBean;
    protected VoiceCallbackListener voiceCallback;
    protected String statPage;
    /**
     * 播放状态。初始为停止状态
     */
    protected VoiceState voiceState = new StoppedState();

    /**
     * 一个控制器。开启状态栏的时候，可以控制播放器的播放状态或切换页面
     */
    private NotificationController notificationController = new NotificationController(new NotificationController.ControllerCallback() {
        // Suspend and resume go to the subclass hooks, which guard themselves with suspendAllowed
        // and suspendedTemporarily, so repeated suspend or resume events do nothing.
        @Override
        public void onSuspend() {
            suspendTemporarily();
        }

        @Override
        public void onResume() {
            resumeFromSuspend();
        }

        @Override
        public void onPauseRequest() {
            voiceState.pause(BaseVoiceService.this);
            updateNotification(notificationBean, "pause");
        }

        // play(null) reuses the last pageContent, so the toggle does nothing when no content has
        // been loaded yet.
        @Override
        public void onTogglePlay() {
            if (isVoicePlaying()) {
                pause();
            } else {
                play(null);
            }
        }

        // Forwards onPlayError to the client only while playing, and previous forwards
        // onBufferStart whenever a client is bound.
        @Override
        public void next() {
            try {
                if (voiceCallback != null && isVoicePlaying()) {
                    voiceCallback.onPlayError();
                }
            } catch (RemoteException e) {
                LogUtils.error(TAG, e.getMessage());
            }
        }

        @Override
        public void previous() {
            try {
                if (voiceCallback != null) {
                    voiceCallback.onBufferStart();
                }
            } catch (RemoteException e) {
                LogUtils.error(TAG, e.getMessage());
            }
        }


    });

    /**
     * Gates every notification change in updateNotification; no code in this class sets it to
     * false.
     */
    private boolean notificationEnabled = true;
    /**
     * 是否中断
     */
    protected boolean interrupted = false;

    /**
     * 临时挂起
     */
    protected boolean suspendedTemporarily = false;
    /**
     * 允许临时挂起
     */
    protected boolean suspendAllowed = true;
    /**
     * Written by suspendTemporarily and read by resumeFromSuspend to decide whether to restart
     * speech.
     */
    protected boolean wasPlayingBeforeSuspend = false;

    /**
     * 临时挂起
     */
    protected abstract void suspendTemporarily();
    /**
     * 挂起结束，恢复播放
     */
    protected abstract void resumeFromSuspend();

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册广播接收器
        registerControlReceiver();
        notificationController.register();
    }

    /**
     * 重写这个函数，系统就不会去调用onRebind
     * @param intent
     * @return
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Clearing the callback makes every later client call skip through its null check instead
        // of calling an unbound client.
        voiceCallback = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Stops the countdown immediately, then unregisters the receiver and controller from
        // onCreate, then closes the notification, which also leaves the foreground.
        countDownManager.stop(true, this);
        unregisterReceiver(voiceReceiver);
        notificationController.unregister();
        updateNotification(notificationBean, "close");
    }

    private VoiceReceiver voiceReceiver;
    /**
     * Only these five actions reach VoiceReceiver, and each one is checked again for the marker
     * extra before it is acted on.
     */
    private void registerControlReceiver() {
        voiceReceiver = new VoiceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norveza.controller.intent.action.VOICE_PLAY");
        filter.addAction("com.norveza.controller.intent.action.VOICE_CLOSE");
        filter.addAction("com.norveza.controller.intent.action.VOICE_NEXT");
        filter.addAction("com.norveza.controller.intent.action.VOICE_PAUSE");
        filter.addAction("com.norveza.controller.intent.action.VOICE_JUMPTO");
        registerReceiver(voiceReceiver, filter);
    }

    /**
     * 通知栏的广播接收器
     */
    public class VoiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String value = intent.getStringExtra("com.norveza.controller.intent.action.VOICE_NOTIFATION_INTENT_KEY");
            LogUtils.info(TAG, "[VoiceReceiver] action="+action+",value="+value);
            // Any broadcast without the exact marker value in the extra is dropped, so a bare
            // intent with a matching action triggers nothing.
            if (TextUtils.isEmpty(value) || !"com.norveza.controller.intent.action.VOICE_NOTIFATION_INTENT_VALUE".equals(value)){
                return;
            }
            switch (action) {
                case "com.norveza.controller.intent.action.VOICE_PLAY":// 播放
                    try {
                        if (!isVoicePlaying()) {
                            // When this service is not playing but the client reports playing, the
                            // code shows an error toast instead of starting playback: the chapter
                            // error when StorageUtils.isAvailable is true, otherwise the network
                            // error.
                            if (voiceCallback != null && voiceCallback.isPlaying()) {
                                if (StorageUtils.isAvailable()) {
                                    ToastUtils.showToast(getString(R.string.chapter_error_reopen));
                                } else {
                                    ToastUtils.showToast(getString(R.string.net_error));
                                }
                            } else {
                                play(null);
                            }
                        }
                    } catch (RemoteException e) {
                        LogUtils.error(TAG, e.getMessage());
                    }
                    // The statistics event is recorded even when the play command changed nothing.
                    StatisticsAgent.onEvent(statPage, "v_n_p3");
                    break;
                case "com.norveza.controller.intent.action.VOICE_PAUSE":// 暂停
                    if (isVoicePlaying()) {
                        pause();
                    }
                    StatisticsAgent.onEvent(statPage,
                            "v_n_p2");
                    break;
                case "com.norveza.controller.intent.action.VOICE_NEXT":// 下一段落
                    playNextPage();
                    StatisticsAgent.onEvent(statPage, "v_n_n1");
                    break;
                case "com.norveza.controller.intent.action.VOICE_CLOSE":// 关闭
                    stopAndClose();
                    StatisticsAgent.onEvent(statPage, "v_n_c4");
                    break;
                case "com.norveza.controller.intent.action.VOICE_JUMPTO" :
                    jumpToPage();
                    break;
            }
        }
    }

    /**
     * 更新Notification
     *
     * @param bean
     */
    protected void updateNotification(VoiceNotificationBean bean, String state) {
        // For "close" the code leaves the foreground and removes the notification. For any other
        // state it builds a notification and enters the foreground only when none is shown yet.
        // The helper's updateNotification then runs for every state, "close" included. Example:
        // the first "playing" call creates the notification, starts the foreground with
        // NotificationHelper.ID, and then updates it to "playing". Any Throwable is logged at
        // debug level and ignored.
        try {
            if( notificationEnabled) {
                if( "close".equals(state)) {
                    stopForeground(true);
                } else if( !NotificationHelper.getInstance().isNotificationShown()) {
                    Notification notification = NotificationHelper.getInstance().createNotification(bean, state);
                    if (notification != null) {
                        startForeground(NotificationHelper.ID, notification);
                    }
                }
                NotificationHelper.getInstance().updateNotification(bean, state);
            }
        } catch (Throwable e) {
            LogUtils.debug(TAG, e.getMessage());
        }
    }

    /**
     * 播放内容
     *
     * @param content 提供的播放内容，可以为null，如null则用当前已准备好的内容进行播放
     */
    protected VoicePageContentData pageContent;
    /**
     * A non-null content replaces pageContent, and null keeps the previous one. If no content was
     * ever set, the method does nothing. The order is: tell the client speech starts, show
     * "playing" unless interrupted, request focus through the controller, run the state's play,
     * and finally re-arm suspension so the next suspend event is honoured.
     */
    protected void play(VoicePageContentData content) {
        if( content != null) {
            pageContent = content;
        }
        if( pageContent != null) {
            try {
                if (voiceCallback != null) {
                    voiceCallback.onSpeakStart();
                }
            } catch (RemoteException e) {
                LogUtils.error(TAG, e.getMessage());
            }
            if (!interrupted) { // 被中断时不发送播放
                updateNotification(notificationBean, "playing");
            }
            notificationController.requestFocus();
            voiceState.play(this, pageContent);
            suspendedTemporarily = false;
            suspendAllowed = true;
        }
    }

    /**
     * 暂停播放
     */
    protected void pause() {
            // Runs the state's pause whatever the current state is, so callers check
            // isVoicePlaying first when needed.
            voiceState.pause(this);
            updateNotification(notificationBean, "pause");
    }

    /**
     * 停止播放并关闭播放器
     */
    protected void stopAndClose() {
        try {
            if (voiceCallback != null) {
                // The client hears onPlayComplete before close runs, and in VoiceService close
                // also stops the service.
                voiceCallback.onPlayComplete();
            }
        } catch (RemoteException e) {
            LogUtils.error(TAG, e.getMessage());
        }
        close();
    }

    /**
     * 关闭播放器
     */
    protected void close() {
        voiceState.close(this);
        updateNotification(notificationBean, "close");
    }

    /**
     * 语音是否正在播放
     */
    protected boolean isVoicePlaying() {
        // True only for StateEnum.PLAY, so a paused or stopped state both count as not playing.
        return voiceState.getState() == StateEnum.PLAY ? true : false;
    }

    /**
     * jumpToPage only forwards onPlayFinish to the client, and playNextPage below only forwards
     * onPlayError; neither touches the player here.
     */
    protected void jumpToPage() {
        try {
            if (voiceCallback != null) {
                voiceCallback.onPlayFinish();
            }
        } catch (RemoteException e) {
            LogUtils.error(TAG, e.getMessage());
        }
    }

    protected void playNextPage() {
        try {
            if (voiceCallback != null) {
                voiceCallback.onPlayError();
            }
        } catch (RemoteException e) {
            LogUtils.error(TAG, e.getMessage());
        }
    }

    @Override
    public void onCountDownEnd() {
        // Only shows a toast here; nothing in this class stops playback when the countdown ends.
        ToastUtils.showToast(getString(R.string.audio_timer_end));
    }

    protected CountDownManager countDownManager;
    protected Handler mHandler;

    @Override
    public void onStop(boolean immediately) {
        LogUtils.debug(TAG, "AudioService onStop immediately: " + immediately);
    }

    /**
     * Returns the client's answer, or false when no client is bound or the remote call throws.
     */
    @Override
    public boolean onKeyEvent(int keyCode, int action) {
        try {
            if( voiceCallback != null) {
                return voiceCallback.onKeyEvent(keyCode, action);
            }
        } catch (RemoteException e) {
            LogUtils.error(TAG, e.getMessage());
        }
        return false;
    }
}
