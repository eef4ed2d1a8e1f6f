package com.norveza.y4.voice.manager;

import android.os.Handler;

/**
 * The read-aloud sleep timer. A time in seconds runs a countdown; -2 stops at the end of the
 * chapter; any other time stops now.
 */
public class CountDownManager {

    /** Told when the timer stops reading. */
    public interface CountDownListener {

        void onCountDownEnd();

        /** @param immediately false: stop at the end of the chapter */
        void onStop(boolean immediately);
    }

    private Handler mHandler;
    private Runnable mEnd;

    public void start(int time, Handler handler, final CountDownListener listener) {
        cancel();
        if (time > 0) {
            mHandler = handler;
            mEnd = new Runnable() {
                @Override
                public void run() {
                    mEnd = null;
                    listener.onCountDownEnd();
                    listener.onStop(true);
                }
            };
            handler.postDelayed(mEnd, time * 1000L);
        } else {
            listener.onStop(time != -2);
        }
    }

    public void stop(boolean immediately, CountDownListener listener) {
        cancel();
        listener.onStop(immediately);
    }

    public boolean isTimeRunning() {
        return mEnd != null;
    }

    private void cancel() {
        if (mEnd != null && mHandler != null) {
            mHandler.removeCallbacks(mEnd);
        }
        mEnd = null;
    }
}
