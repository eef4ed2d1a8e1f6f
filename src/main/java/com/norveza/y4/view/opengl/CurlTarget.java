package com.norveza.y4.view.opengl;

import android.graphics.Bitmap;

/**
 * The image that a curling page shows, and whether its next update keeps the last frame instead
 * of a new image. Part of the plain GL renderer stand-in (see AppContext).
 */
public class CurlTarget {
    private Bitmap bitmap;
    private boolean keepLastFrame;
    private boolean changed;

    /** The stand-in clears to the renderer's page colour, so bgColor is not kept here. */
    public void setBitmap(Bitmap bitmap, int bgColor) {
        this.bitmap = bitmap;
        changed = true;
    }

    public void setKeepLastFrame(boolean keepLastFrame) {
        this.keepLastFrame = keepLastFrame;
    }

    /** An update that keeps the last frame uploads nothing; the flag holds for one update. */
    void update() {
        if (keepLastFrame) {
            keepLastFrame = false;
        } else {
            changed = true;
        }
    }

    void markChanged() {
        changed = true;
    }

    /** The image to upload if it changed since the renderer last took it, else null. */
    Bitmap takeChanged() {
        if (!changed) {
            return null;
        }
        changed = false;
        return bitmap;
    }
}
