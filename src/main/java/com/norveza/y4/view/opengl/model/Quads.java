package com.norveza.y4.view.opengl.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Vertex data of the GL models: each rectangle becomes two triangles, four floats a vertex: x, y
 * in GL's -1..1 coordinates (y up) and u, v in the page texture (v down).
 */
final class Quads {
    static final int FLOATS_PER_VERTEX = 4;

    private final float[] data;
    private int size;

    Quads(int maxQuads) {
        data = new float[maxQuads * 6 * FLOATS_PER_VERTEX];
    }

    /** A rectangle in GL coordinates, left..right and top..bottom, showing u0..u1, v0..v1. */
    Quads add(float left, float top, float right, float bottom, float u0, float v0, float u1, float v1) {
        float[] v = {left, top, u0, v0, left, bottom, u0, v1, right, top, u1, v0,
                right, top, u1, v0, left, bottom, u0, v1, right, bottom, u1, v1};
        System.arraycopy(v, 0, data, size, v.length);
        size += v.length;
        return this;
    }

    /** A rectangle given in pixels of a width x height view, moved down by dy. */
    Quads addPixels(float left, float top, float right, float bottom, float width, float height, float dy) {
        float u0 = left / width;
        float u1 = right / width;
        float v0 = (top + dy) / height;
        float v1 = (bottom + dy) / height;
        return add(u0 * 2 - 1, 1 - v0 * 2, u1 * 2 - 1, 1 - v1 * 2, u0, v0, u1, v1);
    }

    int vertexCount() {
        return size / FLOATS_PER_VERTEX;
    }

    FloatBuffer toBuffer() {
        FloatBuffer buffer = ByteBuffer.allocateDirect(Math.max(size, 1) * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data, 0, size);
        buffer.position(0);
        return buffer;
    }
}
