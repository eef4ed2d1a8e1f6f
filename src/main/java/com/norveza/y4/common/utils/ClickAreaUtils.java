package com.norveza.y4.common.utils;

import com.norveza.y4.listener.OnReadViewEventListener.ClickAction;

/**
 * Maps a tap on the reading page to a page action: the middle of the page opens the menu, the
 * areas before and after it turn back and forward.
 */
public class ClickAreaUtils {

    /** Page modes: left third back, right third forward; in the middle column, top third back, bottom third forward. */
    public static ClickAction getPageModeAction(int x, int y, int width, int height) {
        if (x < width / 3) {
            return ClickAction.PREV_PAGE;
        }
        if (x > width * 2 / 3) {
            return ClickAction.NEXT_PAGE;
        }
        if (y < height / 3) {
            return ClickAction.PREV_PAGE;
        }
        if (y > height * 2 / 3) {
            return ClickAction.NEXT_PAGE;
        }
        return ClickAction.MENU;
    }

    /** Scroll mode: top third back, bottom third forward, the middle opens the menu. */
    public static ClickAction getScrollModeAction(int x, int y, int height, int width) {
        if (y < height / 3) {
            return ClickAction.PREV_PAGE;
        }
        if (y > height * 2 / 3) {
            return ClickAction.NEXT_PAGE;
        }
        return ClickAction.MENU;
    }

    public static ClickAction getClickAction(int x, int y, int width, int height) {
        return getPageModeAction(x, y, width, height);
    }
}
