package com.norveza.y4.view.opengl.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Scroll mode: the previous, current and next pages stacked one under another, each drawn as
 * four vertices (x, y in GL coordinates, u, v in its page image) and two indexed triangles.
 */
public class ScrollModel extends PageModel {
    private static final byte[] INDICES = {0, 1, 2, 2, 1, 3, 4, 5, 6, 6, 5, 7, 8, 9, 10, 10, 9, 11};

    private final ByteBuffer indexBuffer;
    private int scrollLength;

    public ScrollModel() {
        indexBuffer = ByteBuffer.allocateDirect(INDICES.length).order(ByteOrder.nativeOrder());
        indexBuffer.put(INDICES).position(0);
    }

    public void updateTextureOffset(float yoffset, float xoffset) {
        setTextureOffset(yoffset, xoffset, landscape);
    }

    /**
     * previous, top and bottom are where the previous, current and next pages start, in pixels
     * from the top of a scrollWidth x viewHeight view; each page is pageHeight tall. The fixY
     * pixels at the top stay put as the pages slide under them.
     */
    public FloatBuffer createScrollBuffer(float previous, float top, float bottom, float scrollWidth,
                                          float viewHeight, int pageHeight, float fixY) {
        float[] starts = {previous, top, bottom};
        float[] data = new float[starts.length * 16];
        int i = 0;
        float u1 = 1 - offsetX;
        for (float start : starts) {
            float y0 = Math.max(start, fixY);
            float y1 = start + pageHeight;
            float v0 = (y0 - start) / pageHeight;
            float[] quad = {-1, toGl(y0, viewHeight), 0, v0, -1, toGl(y1, viewHeight), 0, 1,
                    1, toGl(y0, viewHeight), u1, v0,
                    1, toGl(y1, viewHeight), u1, 1};
            System.arraycopy(quad, 0, data, i, quad.length);
            i += quad.length;
        }
        scrollLength = INDICES.length;
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    private static float toGl(float y, float viewHeight) {
        return 1 - y / Math.max(viewHeight, 1) * 2;
    }

    /** The number of indices to draw. */
    @Override
    public int getBufferLength() {
        return scrollLength;
    }

    public ByteBuffer getIndexBuffer() {
        return indexBuffer;
    }
}
