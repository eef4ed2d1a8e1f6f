/*
 * Concrete speech service that hands a binder to clients, drives a VoicePlayer, and serves as the
 * VoiceControlListener that the player and state objects call back into. Binder calls on the
 * VoiceBinderStub built in onCreate become state changes and player calls. Player events arrive in
 * onReceiverCallBack by numeric code, and most are forwarded to the client callback. The two paths
 * share the pendingPause, autoPlayNext, interrupted, chapterSwitching and configChanged flags.
 * setCallback also swaps the AppInstallReceiver bound to the current client, and onDestroy
 * unregisters it before the base cleanup.
 */
package com.norveza.y4.voice.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.norveza.base.statistics.log.LogUtils;
import com.norveza.y4.audio.player.service.AudioService;
import com.norveza.y4.voice.bean.VoiceConfigBean;
import com.norveza.y4.voice.bean.VoiceNotificationBean;
import com.norveza.y4.voice.bean.VoicePageContentData;
import com.norveza.y4.voice.bean.VoiceParamsBean;
import com.norveza.y4.voice.bean.VoiceProgressBean;
import com.norveza.y4.voice.bean.VoiceSettingsBean;
import com.norveza.y4.voice.bean.VoiceSpeechItem;
import com.norveza.y4.voice.callback.VoiceCallbackListener;
import com.norveza.y4.voice.callback.VoiceListener;
import com.norveza.y4.voice.control.VoiceControlListener;
import com.norveza.y4.voice.manager.CountDownManager;
import com.norveza.y4.voice.player.VoicePlayer;
import com.norveza.y4.voice.receiver.AppInstallReceiver;
import com.norveza.y4.voice.state.PlayingState;
import com.norveza.y4.voice.state.StateEnum;
import com.norveza.y4.voice.state.VoiceState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 顺畅语音播放服务类
 *
 */

public class VoiceService extends BaseVoiceService implements VoiceControlListener {

    /**
     * This instance field hides the base class's static TAG, so log lines from this class and from
     * the inherited methods carry different tags.
     */
    private final String TAG = "VoiceService";
    private VoicePlayer voicePlayer;
    /**
     * Set whenever the player config is rewritten, and cleared when applyVoiceParams restarts
     * speech or when the listener side calls setConfigChanged.
     */
    private boolean configChanged = false;
    /**
     * Set by play type -4; only setChapterSwitching clears it.
     */
    private boolean chapterSwitching = false;
    private VoiceSettingsBean settingsBean;
    /**
     * When true, the next 20604 event pauses speech instead of reporting a start to the client;
     * only the binder play call clears it.
     */
    private boolean pendingPause = false;
    /**
     * Copied from the binder play call's autoPlay only when the content carries a content bean.
     * When it is true together with pendingPause, the 20604 event closes the service.
     */
    private boolean autoPlayNext = false;
    /**
     * The last playType passed to the binder play call, -1 before the first one, exposed through
     * getPlayType.
     */
    private int mPlayType = -1;
    private Binder binder;
    /** Tells the client when the speech plug-in's package is removed. */
    private AppInstallReceiver appInstallReceiver;

    @Override
    public void setVoiceState(VoiceState state) {
        // Lets state objects move the machine, and next, playPrevious and play type 0 force
        // PlayingState through it.
        voiceState = state;
    }

    /** 临时挂起前保存的音量 */
    private int savedVolume = 0;
    @Override
    public void onCreate() {
        super.onCreate();
        settingsBean = new VoiceSettingsBean();
        mHandler = new Handler();
        countDownManager = new CountDownManager();
        // voicePlayer is assigned a few lines below, still inside onCreate, so it exists before
        // onBind can hand this binder out.
        binder = new VoiceListener.VoiceBinderStub() {

            @Override
            public void setCallback(VoiceCallbackListener callback) {
                // A null callback clears the client and, through watchPlugIn, unregisters the
                // install receiver; the player is reset either way.
                voiceCallback = callback;
                watchPlugIn(callback);
                voicePlayer.reset();
            }

            @SuppressWarnings("TryWithIdenticalCatches")
            @Override
            public void play(VoicePageContentData content, int playType, int index, boolean autoPlay) throws RemoteException {
                // Null content, no current page, or different content takes the full path below;
                // play(null) then reuses pageContent. The same content only reports its draw index
                // to the client as progress, without restarting speech.
                if (content == null
                        || pageContent == null
                        || !content.isSameContent(pageContent)) {
                    interrupted = false;
                    if ((content != null ? content.getContentBean() : null) != null) {
                        autoPlayNext = autoPlay;
                        pendingPause = false;
                    }
                    mPlayType = playType;
                    // -2 arms pendingPause. -3 marks the playback as interrupted, which suppresses
                    // the "playing" notification, and arms the pause only if autoPlayNext is set.
                    // -4 loads the content for a chapter switch and returns without playing. 0
                    // sets the index, forces PlayingState and disarms the pause. Any other value
                    // plays as is. Example: -3 with autoPlay true gives interrupted=true and
                    // pendingPause=true, so at 20604 speech pauses and stopAndClose ends the
                    // service.
                    switch (playType) {
                        case -2:
                            pendingPause = true;
                            break;
                        case -3:
                            interrupted = true;
                            pendingPause = autoPlayNext;
                            break;
                        case -4:
                            chapterSwitching = true;
                            loadPageContent(content);
                            return;
                        case 0:
                            voicePlayer.setPlayIndex(index);
                            VoiceService.this.setVoiceState(new PlayingState());
                            pendingPause = false;
                            break;
                        default:
                    }
                    VoiceService.this.play(content);
                } else {
                    try {
                        if (voiceCallback != null) {
                            VoiceProgressBean progressBean = new VoiceProgressBean();
                            progressBean.setDrawIndex(content.getDrawIndex());
                            voiceCallback.onProgressUpdate(progressBean);
                        }
                    } catch (RemoteException e) {
                        LogUtils.error(TAG, e.getMessage());
                    }
                }
            }

            @Override
            public void next() throws RemoteException {
                VoiceService.this.next();
            }

            @Override
            public void previous() throws RemoteException {
                VoiceService.this.playPrevious();
            }

            @Override
            public void pause() throws RemoteException {
                VoiceService.this.pause();
            }

            @Override
            public void close() throws RemoteException {
                VoiceService.this.close();
            }

            @Override
            public void setVoiceParams(VoiceParamsBean voiceParamsBean)
                    throws RemoteException {
                // Only type and speed are passed on, so the volume branch of applyVoiceParams is
                // never reached from this binder call.
                String voiceName = voiceParamsBean.getType();
                int voiceSpeed = voiceParamsBean.getSpeed();
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", voiceName);
                params.put("speed", String.valueOf(voiceSpeed));
                VoiceService.this.applyVoiceParams(params);
            }

            @Override
            public void setNotificationBean(
                    VoiceNotificationBean notificationBean) throws RemoteException {
                VoiceService.this.notificationBean = notificationBean;
            }

            @Override
            public VoiceProgressBean getProgress(String seekToUrl)
                    throws RemoteException {
                // getProgress, getPageContent, isCurrentPage, isLoading, isBuffering and
                // isPrepared return fixed values and do not consult the player.
                return null;
            }

            @Override
            public VoicePageContentData getPageContent() throws RemoteException {
                return null;
            }

            @Override
            public VoiceParamsBean getVoiceParamsBean() throws RemoteException {
                return VoiceService.this.voicePlayer.getVoiceParamsBean();
            }

            @Override
            public List<VoiceSpeechItem> getSpeechList() throws RemoteException {
                return VoiceService.this.voicePlayer.getSpeechList();
            }

            @Override
            public boolean isVoicePlaying() throws RemoteException {
                return VoiceService.this.isVoicePlaying();
            }

            @Override
            public boolean isVoicePauseing() throws RemoteException {
                return VoiceService.this.isVoicePauseing();
            }

            @Override
            public boolean isCurrentPage(String pageName) throws RemoteException {
                return false;
            }

            @Override
            public void startCountDownRunnable(int time) throws RemoteException {
                VoiceService.this.startCountDownRunnable(time);
            }

            @Override
            public void stopTimeRunnable(boolean immediately) throws RemoteException {
                VoiceService.this.stopTimeRunnable(immediately);
            }

            @Override
            public boolean isTimeRunning() throws RemoteException {
                return VoiceService.this.isTimeRunning();
            }

            @Override
            public boolean isLoading() throws RemoteException {
                return false;
            }

            @Override
            public boolean isAutoPlayNextChapter() throws RemoteException {
                return VoiceService.this.isAutoPlayNextChapter();
            }

            @Override
            public boolean isBuffering() throws RemoteException {
                return false;
            }

            @Override
            public boolean isPrepared() throws RemoteException {
                return false;
            }
        };
        voicePlayer = new VoicePlayer(this, this);
        // statPage is set here so that the base class's notification receiver files its statistics
        // events under this page.
        AudioService.setLockScreenEnabled(this, false);
        statPage = "VoiceService";
    }

    @Override
    protected void suspendTemporarily() {
        // The suspend mutes speech by setting the volume to 0 rather than stopping the player.
        // Clearing suspendAllowed stops a second suspend from overwriting the saved volume with 0.
        // Example: at volume 50 a suspend saves 50 and sets 0, a repeat suspend returns early, and
        // the resume restores 50. Only play or resumeFromSuspend re-arms it.
        if (!suspendAllowed) {
            return;
        }
        suspendAllowed = false;
        suspendedTemporarily = true;
        VoiceConfigBean config = voicePlayer.getConfig();
        savedVolume = config.getVolume();
        config.setVolume(0);
        voicePlayer.setConfig(config);
        configChanged = true;
        // 当前是否在播放
        if (isVoicePlaying()) {
            wasPlayingBeforeSuspend = true;
            pause();
        }
        else {
            wasPlayingBeforeSuspend = false;
        }
    }

    @Override
    protected void resumeFromSuspend() {
        // Runs only after a real suspend. It sets PlayingState directly instead of calling play(),
        // so onSpeakStart and the focus request are not repeated.
        if (!suspendedTemporarily) {
            return;
        }
        // 恢复语音的音量和播放状态
        VoiceConfigBean config = voicePlayer.getConfig();
        config.setVolume(savedVolume);
        voicePlayer.setConfig(config);
        savedVolume = 0;
        // 挂起结束后，之前如果处在播放状态，那么接着播放
        if (wasPlayingBeforeSuspend
                || isVoicePlaying()) {
            voicePlayer.preparePlayer();
            voicePlayer.startSpeaking();
            voiceState = new PlayingState();
            updateNotification(notificationBean, "playing");
            try {
                if (voiceCallback != null) {
                    voiceCallback.onPlayResume();
                }
            } catch (RemoteException e) {
                LogUtils.error(TAG, e.getMessage());
            }
        }
        suspendedTemporarily = false;
        suspendAllowed = true;
    }

    private void applyVoiceParams(Map<String, String> params) {
        // An empty or null map leaves the config untouched. Unknown keys are ignored, and a
        // non-numeric volume or speed makes Integer.parseInt throw NumberFormatException out of
        // this method. Example: {type=x, speed=60} while playing sets both values, re-prepares the
        // player, restarts speech and clears configChanged. When nothing is playing, configChanged
        // stays true for the listener side to read.
        if (params == null || params.isEmpty()) {
            return;
        }
        configChanged = true;
        VoiceConfigBean config = voicePlayer.getConfig();
        for (String key : params.keySet()) {
            switch (key) {
                case "volume":
                    String volume = params.get(key);
                    if (!TextUtils.isEmpty(volume)) {
                        config.setVolume(Integer.parseInt(volume));
                    }
                    break;
                case "type":
                    String type = params.get(key);
                    if (!TextUtils.isEmpty(type)) {
                        config.setVoiceType(type);
                    }
                    break;
                case "speed":
                    String speed = params.get(key);
                    if (!TextUtils.isEmpty(speed)) {
                        config.setSpeed(Integer.parseInt(speed));
                    }
            }
        }
        voicePlayer.setConfig(config);
        // 如果正在播放，则应用这些参数到初始化函数并播放
        if (isVoicePlaying()) {
            voicePlayer.preparePlayer();
            voicePlayer.startSpeaking();
            configChanged = false;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    /**
     * Null content is ignored. Otherwise the page is stored and playback starts again from index 0
     * of the new content.
     */
    private void loadPageContent(VoicePageContentData content) {
        if (content != null) {
            this.pageContent = content;
            voicePlayer.setPlayIndex(0);
            voicePlayer.loadContent(content.getContentBean());
        }
    }

    private void next() {
        setVoiceState(new PlayingState());
        voicePlayer.playNext();
        updateNotification(notificationBean, "playing");
    }

    private void playPrevious() {
        setVoiceState(new PlayingState());
        voicePlayer.playPrevious();
        updateNotification(notificationBean, "playing");
    }

    @Override
    protected void close() {
        super.close();
        // 关闭服务
        stopSelf();
    }

    // 语音是否暂停中
    private boolean isVoicePauseing() {
        // True only for StateEnum.PAUSE, so stopped does not count as paused.
        return voiceState.getState() == StateEnum.PAUSE ? true : false;
    }

    @Override
    public boolean isConfigChanged() {
        return configChanged;
    }

    @Override
    public void setConfigChanged(boolean loadConfig) {
        this.configChanged = loadConfig;
    }

    @Override
    public int getPlayType() {
        return mPlayType;
    }

    @Override
    public boolean isInterrupted() {
        return interrupted;
    }

    @Override
    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    @Override
    public boolean isChapterSwitching() {
        return chapterSwitching;
    }

    @Override
    public void setChapterSwitching(boolean chapterSwitching) {
        this.chapterSwitching = chapterSwitching;
    }

    @Override
    public void notifySpeakEnd() {
        try {
            if (voiceCallback != null) {
                voiceCallback.onSpeakEnd();
            }
        } catch (RemoteException e) {
            LogUtils.error(TAG, e.getMessage());
        }
    }

    @Override
    public void loadChapter(VoicePageContentData content,
                  boolean needStopVoiceWhenSwitch) {
        // 加载章节，是否停止原章节
        voicePlayer.loadChapter(content.getContentBean(), needStopVoiceWhenSwitch);
    }

    @Override
    public void setPlayIndex(int position) {
        // 设置播放章节编号
        voicePlayer.setPlayIndex(position);
    }

    @Override
    public void resumeSpeaking() {
        voicePlayer.resumeSpeaking();
    }

    @Override
    public void updateStartPosition() {
        // 设置从哪里拆始播放
        voicePlayer.updateStartPosition();
    }

    @Override
    public void preloadChapters(List<String> preload) {
        // 预加载章节
        voicePlayer.preloadChapters(preload);
    }

    @Override
    public void preparePlayer() {
        // 初始化播放器
        voicePlayer.preparePlayer();
    }

    @Override
    public void startSpeaking() {
        // 开始播放语音
        voicePlayer.startSpeaking();
    }

    @Override
    public void stopSpeaking() {
        voicePlayer.stopSpeaking();
    }

    /**
     * 播放器事件回调，按事件码转发给客户端
     */
    @Override
    public void onReceiverCallBack(int eventId, Bundle params) {
        // Codes not listed in the switch are only logged. 20606 reads the draw index from the
        // "b_voice_draw_index" extra, which Bundle.getInt returns as 0 when the extra is absent.
        LogUtils.error(TAG, "[onCallBackCode] code=" + eventId);
        switch (eventId) {
            case 20600:
                try {
                    if (voiceCallback != null) {
                        voiceCallback.onPageContent(pageContent);
                    }
                } catch (RemoteException e) {
                    LogUtils.error(TAG, e.getMessage());
                }
                break;
            case 20601:
                voicePlayer.reset();
                break;
            case 20602:
                // 播放器初始化
                voicePlayer.init();
                break;
            case 20603:
                try {
                    if (voiceCallback != null) {
                        voiceCallback.onPlayStop();
                    }
                } catch (RemoteException e) {
                    LogUtils.error(TAG, e.getMessage());
                }
                break;
            case 20604:
                // pendingPause stays set after this branch, so every later 20604 also pauses until
                // the binder play call clears it.
                if (pendingPause) {
                    voicePlayer.pauseSpeaking();
                    if (autoPlayNext) {
                        stopAndClose();
                        autoPlayNext = false;
                    }
                    break;
                }
                try {
                    if (voiceCallback != null) {
                        voiceCallback.onPlayStart();
                    }
                } catch (RemoteException e) {
                    LogUtils.error(TAG, e.getMessage());
                }
                break;
            case 20605:
                voicePlayer.updateStartPosition();
                try {
                    if (voiceCallback != null) {
                        voiceCallback.onBufferEnd();
                    }
                } catch (RemoteException e) {
                    LogUtils.error(TAG, e.getMessage());
                }
                break;
            case 20606:
                // 播放进度
                if (params != null) {
                    int progress = params.getInt("b_voice_draw_index");
                    try {
                        if (voiceCallback != null) {
                            VoiceProgressBean progressBean = new VoiceProgressBean();
                            progressBean.setDrawIndex(progress);
                            voiceCallback.onProgressUpdate(progressBean);
                        }

                    } catch (RemoteException e) {
                        LogUtils.error(TAG, e.getMessage());
                    }
                }
                break;
            case 20607:
                try {
                    if (voiceCallback != null) {
                        // With auto-play off, skipToNextChapter first turns it back on through
                        // onKeyEvent and sends key 0/0 to the client, and then the pause or resume
                        // is reported.
                        if (!voicePlayer.isAutoPlayNextChapter()) {
                            skipToNextChapter();
                        }
                        voiceCallback.onPlayPause();
                    }
                } catch (RemoteException e) {
                    LogUtils.error(TAG, e.getMessage());
                }
                break;
            case 20608:
                try {
                    if (voiceCallback != null) {
                        if (!voicePlayer.isAutoPlayNextChapter()) {
                            skipToNextChapter();
                        }
                        voiceCallback.onPlayResume();
                    }
                } catch (RemoteException e) {
                    LogUtils.error(TAG, e.getMessage());
                }
                break;
            default:
                break;
        }
    }

    public void startCountDownRunnable(int time) {
        countDownManager.start(time, mHandler, this);

    }

    public void stopTimeRunnable(boolean immediately){
        countDownManager.stop(immediately, this);
    }

    public boolean isTimeRunning(){
        // True while a countdown runs, and also whenever auto-play of the next chapter is off.
        // Example: with no countdown and auto-play false, it still returns true.
        return countDownManager.isTimeRunning() || !isAutoPlayNextChapter();
    }

    @Override
    public void onStop(boolean immediately) {
        super.onStop(immediately);
        // The immediately flag becomes the player's auto-play-next setting.
        voicePlayer.setAutoPlayNextChapter(immediately);
    }

    @Override
    public boolean onKeyEvent(int keyCode, int action) {
        // Re-enables auto-play before passing the key to the client.
        if (!isAutoPlayNextChapter()) {
            voicePlayer.setAutoPlayNextChapter(true);
        }
        return super.onKeyEvent(keyCode, action);
    }

    private void skipToNextChapter() {
        onKeyEvent(0, 0);
    }

    private boolean isAutoPlayNextChapter() {
        return voicePlayer.isAutoPlayNextChapter();
    }


    /**
     * Unregisters any earlier receiver before creating a new one, so at most one is registered.
     * The "package" data scheme is required for package broadcasts to match the filter. A null
     * callback only unregisters.
     */
    private void watchPlugIn(VoiceCallbackListener callback) {
        if (appInstallReceiver != null) {
            unregisterReceiver(appInstallReceiver);
            appInstallReceiver = null;
        }
        if (callback != null) {
            appInstallReceiver = new AppInstallReceiver(callback);
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            registerReceiver(appInstallReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is released before the base onDestroy tears down the rest.
        watchPlugIn(null);
        super.onDestroy();
    }
}
