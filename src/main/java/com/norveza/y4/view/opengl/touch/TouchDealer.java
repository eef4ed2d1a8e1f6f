package com.norveza.y4.view.opengl.touch;

import android.view.MotionEvent;

/**
 * Base of the GL view's touch dealers (voice reading, taps), which take touches outside page
 * turning.
 */
public abstract class TouchDealer {
    protected final GLReadView readView;
    protected boolean touchActive;
    protected boolean autoMoved;
    protected float downX;
    protected float downY;
    protected float currentX;
    protected float currentY;

    public TouchDealer(GLReadView readView) {
        this.readView = readView;
    }

    public abstract void handleVoiceTouch(MotionEvent me);
}
