/*
 * Plays audio urls through AudioService, which it starts and binds on first use. Until
 * onServiceConnected supplies the VoiceListener proxy, requested urls are kept on the connection,
 * and the newest one plays once connected; after that, playAudio plays directly. startPlayback
 * unbinds, clears the listener and stops the service, so the next playAudio binds again. pause and
 * stop do nothing while no listener is set.
 */
package com.norveza.controller.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.norveza.android.app.AppContext;
import com.norveza.controller.api.player.PlaybackController;
import com.norveza.y4.audio.player.service.AudioService;
import com.norveza.y4.voice.bean.VoicePageContentData;
import com.norveza.y4.voice.callback.VoiceListener;

public class AudioControllerImpl implements PlaybackController {

    private VoiceListener mVoiceListener;
    private boolean isBindService = false;

    private AudioServiceConnection serviceConnection;

    @Override
    public void playAudio(Context context, String url) {
        // isBindService turns true as soon as binding is requested, before the connection exists,
        // so a second call only replaces the pending url.
        if (isBindService) {
            playPage(url);
        } else {
            bindAndPlay(context, url);
        }
    }

    @Override
    public void startPlayback(Context context) {
        if (isBindService) {
            // Unbinds only if a bind was requested; the service is stopped through the application
            // context either way.
            context.unbindService(serviceConnection);
            mVoiceListener = null;
            isBindService = false;
        }
        final Intent intent = new Intent(AppContext.getAppContext(), AudioService.class);
        AppContext.getAppContext().stopService(intent);
    }

    @Override
    public void pause() {
        if (mVoiceListener != null) {
            try {
                mVoiceListener.pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stop() {
        if (mVoiceListener != null) {
            try {
                mVoiceListener.close();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void bindAndPlay(Context context, String url) {
        final Intent intent = new Intent(context, AudioService.class);
        serviceConnection = new AudioServiceConnection(url);
        // Starting the service before binding keeps it alive after unbinding until stopService is
        // called.
        context.startService(intent);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        isBindService = true;
    }

    private void playPage(String url) {
        // Before onServiceConnected the url is stored on the connection, which plays the latest
        // url once connected.
        if (mVoiceListener == null) {
            serviceConnection.mUrl = url;
        } else {
            VoicePageContentData contentData = new VoicePageContentData(url);
            try {
                // A RemoteException from the service is printed, and that url is not played.
                mVoiceListener.play(contentData, -1, 0, false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private class AudioServiceConnection implements ServiceConnection {
        private String mUrl;

        AudioServiceConnection(String url) {
            mUrl = url;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Converts the raw binder to the VoiceListener proxy, then plays the latest url
            // requested before the connection.
            mVoiceListener = VoiceListener.VoiceBinderStub.asInterface(iBinder);
            // Plays whatever url was stored last, so earlier requests made before the connection
            // are skipped.
            playPage(mUrl);
        }
    }
}
