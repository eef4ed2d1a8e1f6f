package com.norveza.y4.common.contants;

/**
 * Page-turning modes of the reader. The ordinal is the value stored in the settings.
 * Each mode owns one hex digit of the OpenGL flag (0x1111 = every mode on OpenGL).
 */
public enum PageTurningMode {
    MODE_NO_EFFECT(0x1),
    MODE_SMOOTH(0x10),
    MODE_SIMULATION(0x100),
    MODE_SCROLL(0x1000),
    MODE_FADE_IN_OUT(0x1);

    private final int glFlag;

    PageTurningMode(int glFlag) {
        this.glFlag = glFlag;
    }

    /** The mode stored under this value; an unknown value gives the smooth mode. */
    public static PageTurningMode getPageTurningMode(int value) {
        PageTurningMode[] modes = values();
        return value >= 0 && value < modes.length ? modes[value] : MODE_SMOOTH;
    }

    /** Whether the mode is drawn with OpenGL under the given flag. */
    public static boolean getFlgAllOpenGLMode(PageTurningMode mode, int flag) {
        return mode != null && (flag & mode.glFlag) != 0;
    }

    /**
     * Whether going from the old to the new mode (stored values) changes how the model lays out
     * pages: scrolling pages in a strip and turning single pages need different models.
     */
    public static boolean adjustPageModeChangedOnModel(int oldValue, int newValue) {
        return (getPageTurningMode(oldValue) == MODE_SCROLL) != (getPageTurningMode(newValue) == MODE_SCROLL);
    }
}
