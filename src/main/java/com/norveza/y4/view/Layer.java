package com.norveza.y4.view;

/**
 * The panels of the reader's menu, one shown at a time: the menu itself, the settings, the fonts,
 * the brightness, auto page turning and read-aloud.
 */
public enum Layer {
    HOME, SETTINGS, MORE_TYPEFACE, BRIGHTNESS_SEEKBAR, AUTO_SCROLL_MENU, VOICE_COMMAND
}
