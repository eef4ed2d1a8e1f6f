package com.norveza.y4.paint;

/**
 * The box of one character: its width and height in pixels.
 */
public class TextMetrics {

    private final int width;
    private final int height;

    public TextMetrics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
