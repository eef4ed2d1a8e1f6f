package com.norveza.y4.view;

/** Auto-reading modes; the ordinal is the value stored in the reader's config. */
public enum AutoPageTurningMode {
    AUTO_MODE_SMOOTH,
    AUTO_MODE_SIMULATION;

    /** The mode stored under this value; an unknown value gives the smooth mode. */
    public static AutoPageTurningMode getPageTurningMode(int value) {
        AutoPageTurningMode[] modes = values();
        return value >= 0 && value < modes.length ? modes[value] : AUTO_MODE_SMOOTH;
    }
}
