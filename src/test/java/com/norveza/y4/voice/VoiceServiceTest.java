/*
 * Drives VoiceService in-process. setUp creates the service, binds it, wraps the binder as a
 * VoiceListener and installs a Client that logs each callback by name. Tests start reading a
 * two-sentence page, then steer the service through NotificationHelper.dispatch, bare broadcasts,
 * the audio-focus listener Robolectric recorded, the sleep timer and package-removed broadcasts.
 * Between steps, idle advances the main looper's fake clock. Assertions read the service's state
 * flags, the client's event log, the posted notification and the latest toast.
 */
package com.norveza.y4.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import com.norveza.android.app.AppContext;
import com.norveza.android.utils.StorageUtils;
import com.norveza.controller.main.R;
import com.norveza.y4.voice.bean.VoiceNotificationBean;
import com.norveza.y4.voice.bean.VoicePageContentData;
import com.norveza.y4.voice.bean.VoiceProgressBean;
import com.norveza.y4.voice.callback.VoiceCallbackListener;
import com.norveza.y4.voice.callback.VoiceListener;
import com.norveza.y4.voice.manager.NotificationHelper;
import com.norveza.y4.voice.service.VoiceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-aloud: the reader binds VoiceService and hands it page text; the notification's
 * actions, audio focus and the sleep timer steer it. Also the plug-in package watcher.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceServiceTest {

    /** The reader's side, recording what the service tells it. */
    static class Client implements VoiceCallbackListener {
        /**
         * Events are appended in call order, so entry 0 is the first callback the service made.
         */
        final List<String> events = new ArrayList<String>();
        /**
         * Returned from isPlaying. A test sets it to true so the client reports that it is still
         * playing.
         */
        boolean playing;

        public boolean isPlaying() { return playing; }
        public void onSpeakStart() { events.add("speakStart"); }
        public void onSpeakEnd() { events.add("speakEnd"); }
        public void onPlayStart() { events.add("playStart"); }
        public void onPlayStop() { events.add("playStop"); }
        public void onPlayPause() { events.add("playPause"); }
        public void onPlayResume() { events.add("playResume"); }
        public void onPlayComplete() { events.add("complete"); }
        public void onPlayFinish() { events.add("finish"); }
        public void onPlayError() { events.add("error"); }
        public void onBufferStart() { events.add("bufferStart"); }
        public void onBufferEnd() { events.add("bufferEnd"); }
        /**
         * Records the draw index, so progress0 and progress1 mark the first and second sentences.
         */
        public void onProgressUpdate(VoiceProgressBean progress) { events.add("progress" + progress.getDrawIndex()); }
        public void onPageContent(VoicePageContentData content) { events.add("pageRead"); }
        /**
         * Answers true, reporting every key as handled.
         */
        public boolean onKeyEvent(int keyCode, int action) { events.add("key"); return true; }
        public void onVoicePlugUninstall() { events.add("uninstalled"); }
    }

    private ServiceController<VoiceService> controller;
    private VoiceListener voice;
    /**
     * A fresh Client exists for each test, because JUnit builds a new test instance per test
     * method.
     */
    private final Client client = new Client();

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildService(VoiceService.class).create();
        // onBind is called directly with an empty intent. asInterface turns the returned binder
        // into the listener the reader side would use.
        voice = VoiceListener.VoiceBinderStub.asInterface(controller.get().onBind(new Intent()));
        // Set before any play, so the very first callbacks are logged. The notification bean
        // supplies the title checked later.
        voice.setCallback(client);
        voice.setNotificationBean(new VoiceNotificationBean("山河故人", "第一章"));
    }

    private static void idle(int seconds) {
        // idle(0) runs only tasks already due; larger values move the fake clock forward first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void startReading() throws Exception {
        // After this call, idle(0) runs the work the service posted to the main looper.
        voice.play(new VoicePageContentData("第一句。第二句。"), 1, 0, true);
        idle(0);
    }

    @Test
    public void pageIsReadSentenceBySentenceWithANotification() throws Exception {
        startReading();

        assertTrue(voice.isVoicePlaying());
        // speakStart must come before playStart and the first progress.
        assertEquals("speakStart", client.events.get(0));
        assertTrue(client.events.contains("playStart"));
        assertTrue(client.events.contains("progress0"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("山河故人", shadowOf(nm).getNotification(NotificationHelper.ID).extras.getString("android.title"));

        // One second of fake time reaches the second sentence; one more ends the page, reported as
        // pageRead.
        idle(1);
        assertTrue(client.events.contains("progress1"));
        idle(1);
        assertTrue(client.events.contains("pageRead"));
    }

    @Test
    public void notificationActionsNeedTheMarker() throws Exception {
        startReading();
        voice.pause();
        assertTrue(voice.isVoicePauseing());

        // A broadcast carrying only the action string leaves playback paused. The same play sent
        // through NotificationHelper.dispatch resumes it.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.norveza.controller.intent.action.VOICE_PLAY"));
        idle(0);
        assertFalse(voice.isVoicePlaying());

        NotificationHelper.getInstance().dispatch(null, "play");
        idle(0);
        assertTrue(voice.isVoicePlaying());

        // close ends reading: the client gets complete, playing stops and the service stops
        // itself.
        NotificationHelper.getInstance().dispatch(null, "close");
        idle(0);
        assertTrue(client.events.contains("complete"));
        assertFalse(voice.isVoicePlaying());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void playTappedWhileTheClientStillPlaysShowsAnError() throws Exception {
        // There was no prior play, and the client claims it still plays, so play from the
        // notification must not start reading.
        client.playing = true;
        NotificationHelper.getInstance().dispatch(null, "play");
        idle(0);

        assertFalse(voice.isVoicePlaying());
        // The expected text depends on StorageUtils.isAvailable(): the reopen-chapter message when
        // it returns true, the network error otherwise.
        int expected = StorageUtils.isAvailable() ? R.string.chapter_error_reopen : R.string.net_error;
        assertEquals(RuntimeEnvironment.getApplication().getString(expected),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioFocusLossSuspendsAndItsReturnResumes() throws Exception {
        startReading();
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        // Taken from the last focus request, which the play in startReading made.
        ShadowAudioManager.AudioFocusRequest focus = shadowOf(am).getLastAudioFocusRequest();

        // A transient loss pauses and the gain after it resumes with playResume. A full loss
        // pauses as well.
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(voice.isVoicePauseing());
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(voice.isVoicePlaying());
        assertTrue(client.events.contains("playResume"));

        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(voice.isVoicePauseing());
    }

    @Test
    public void sleepTimerEndsWithAToastAndChapterEndStopsAutoPlay() throws Exception {
        startReading();
        // 15 * 60 = 900 seconds. Idling exactly 900 s lets the timer run out, clear isTimeRunning
        // and show the end toast.
        voice.startCountDownRunnable(15 * 60);
        assertTrue(voice.isTimeRunning());
        idle(15 * 60);
        assertFalse(voice.isTimeRunning());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.audio_timer_end),
                ShadowToast.getTextOfLatestToast());

        // Passing -2 is checked only for its effect on the next-chapter flag, which must then be
        // false.
        voice.startCountDownRunnable(-2);
        assertFalse(voice.isAutoPlayNextChapter());
    }

    @Test
    public void uninstallingThePlugInIsReported() {
        Context app = RuntimeEnvironment.getApplication();
        // Removal of an unrelated package is ignored; only the plug-in's own package name makes
        // the service report an uninstall.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
        idle(0);
        assertFalse(client.events.contains("uninstalled"));

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.iflytek.vflynote")));
        idle(0);
        assertTrue(client.events.contains("uninstalled"));
    }

    @Test
    public void updatingThePlugInIsNoUninstall() {
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.iflytek.vflynote"));
        // Android sets EXTRA_REPLACING to true on the removal half of a package update, so this
        // must not count as an uninstall.
        removed.putExtra(Intent.EXTRA_REPLACING, true);
        RuntimeEnvironment.getApplication().sendBroadcast(removed);
        idle(0);
        assertFalse(client.events.contains("uninstalled"));
    }
}
