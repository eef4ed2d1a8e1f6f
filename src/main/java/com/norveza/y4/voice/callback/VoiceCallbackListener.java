/*
 * Events the voice service reports to the client it was given through setCallback: speaking,
 * playback, buffering, progress, page content, key events and the plugin's removal. Two calls,
 * isPlaying and onKeyEvent, return a boolean to the service. Each method declares RemoteException,
 * so the service, as caller, has to catch it or pass it on.
 */
package com.norveza.y4.voice.callback;

import android.os.RemoteException;

import com.norveza.y4.voice.bean.VoicePageContentData;
import com.norveza.y4.voice.bean.VoiceProgressBean;

/**
 * The reader's side of read-aloud: what the voice service tells its bound client.
 */
public interface VoiceCallbackListener {

    boolean isPlaying() throws RemoteException;

    void onSpeakStart() throws RemoteException;

    void onSpeakEnd() throws RemoteException;

    void onPlayStart() throws RemoteException;

    void onPlayStop() throws RemoteException;

    void onPlayPause() throws RemoteException;

    void onPlayResume() throws RemoteException;

    void onPlayComplete() throws RemoteException;

    void onPlayFinish() throws RemoteException;

    void onPlayError() throws RemoteException;

    void onBufferStart() throws RemoteException;

    void onBufferEnd() throws RemoteException;

    void onProgressUpdate(VoiceProgressBean progress) throws RemoteException;

    void onPageContent(VoicePageContentData content) throws RemoteException;

    boolean onKeyEvent(int keyCode, int action) throws RemoteException;

    void onVoicePlugUninstall() throws RemoteException;
}
