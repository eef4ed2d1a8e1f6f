package com.norveza.y4.voice.control;

import android.os.Bundle;

/**
 * Receives the speech engine's events (20600 page read, 20603 stopped, 20604 started, 20605
 * buffered, 20606 progress with "b_voice_draw_index", ...).
 */
public interface VoiceControlListener {

    void onReceiverCallBack(int eventId, Bundle params);
}
