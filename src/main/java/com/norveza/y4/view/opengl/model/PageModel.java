package com.norveza.y4.view.opengl.model;

import java.nio.FloatBuffer;

/**
 * A page that the touch handlers move along x: the edge position (view pixels), the texture
 * offset of the page image, and the page's vertex buffer.
 */
abstract class PageModel implements GLModel {
    protected float middleX;
    protected float offsetX;
    protected float offsetY;
    protected boolean landscape;
    private FloatBuffer buffer;
    private int bufferLength;

    @Override
    public void moveTo(float x) {
        middleX = x;
    }

    @Override
    public float getMiddleX() {
        return middleX;
    }

    /** The offsets are shares of the page image that lie outside the view. */
    public void setTextureOffset(float yoffset, float xoffset, boolean landscape) {
        if (yoffset != offsetY || xoffset != offsetX || landscape != this.landscape) {
            offsetY = yoffset;
            offsetX = xoffset;
            this.landscape = landscape;
            buffer = null;
        }
    }

    public void onEnterMode() {
        buffer = null;
    }

    public void onExitMode() {
        buffer = null;
        bufferLength = 0;
    }

    /**
     * The whole view showing the page image less its offsets; a landscape view shows the image
     * on each half. The buffer is kept until the offsets change or resized asks for a new one.
     */
    public FloatBuffer createBuffer(boolean resized) {
        if (buffer == null || resized) {
            Quads quads = new Quads(2);
            float u1 = 1 - offsetX;
            if (landscape) {
                quads.add(-1, 1, 0, -1, 0, offsetY, u1, 1);
                quads.add(0, 1, 1, -1, 0, offsetY, u1, 1);
            } else {
                quads.add(-1, 1, 1, -1, 0, offsetY, u1, 1);
            }
            bufferLength = quads.vertexCount();
            buffer = quads.toBuffer();
        }
        return buffer;
    }

    public int getBufferLength() {
        return bufferLength;
    }
}
