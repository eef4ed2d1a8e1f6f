package com.norveza.y4.voice.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.norveza.y4.voice.bean.VoiceNotificationBean;
import com.norveza.y4.voice.bean.VoicePageContentData;
import com.norveza.y4.voice.bean.VoiceParamsBean;
import com.norveza.y4.voice.bean.VoiceProgressBean;
import com.norveza.y4.voice.bean.VoiceSpeechItem;

import java.util.List;

/**
 * The read-aloud service as its clients call it, through the binder that the service hands out
 * when bound in the same process.
 */
public interface VoiceListener {

    void setCallback(VoiceCallbackListener callback) throws RemoteException;

    void play(VoicePageContentData content, int playType, int index, boolean autoPlay) throws RemoteException;

    void next() throws RemoteException;

    void previous() throws RemoteException;

    void pause() throws RemoteException;

    void close() throws RemoteException;

    void setVoiceParams(VoiceParamsBean voiceParamsBean) throws RemoteException;

    void setNotificationBean(VoiceNotificationBean notificationBean) throws RemoteException;

    VoiceProgressBean getProgress(String seekToUrl) throws RemoteException;

    VoicePageContentData getPageContent() throws RemoteException;

    VoiceParamsBean getVoiceParamsBean() throws RemoteException;

    /** The engine's speakers, the one it speaks with checked. */
    List<VoiceSpeechItem> getSpeechList() throws RemoteException;

    boolean isVoicePlaying() throws RemoteException;

    boolean isVoicePauseing() throws RemoteException;

    boolean isCurrentPage(String pageName) throws RemoteException;

    void startCountDownRunnable(int time) throws RemoteException;

    void stopTimeRunnable(boolean immediately) throws RemoteException;

    boolean isTimeRunning() throws RemoteException;

    boolean isLoading() throws RemoteException;

    boolean isAutoPlayNextChapter() throws RemoteException;

    boolean isBuffering() throws RemoteException;

    boolean isPrepared() throws RemoteException;

    /** The binder the service returns from onBind. */
    abstract class VoiceBinderStub extends Binder implements VoiceListener {

        /** The service behind a binder of this process, or null for any other binder. */
        public static VoiceListener asInterface(IBinder binder) {
            return binder instanceof VoiceListener ? (VoiceListener) binder : null;
        }
    }
}
