package com.norveza.reader.logic;

/**
 * The classic reader's state of an online book: whether its catalogue has loaded, told to the
 * registered screen.
 */
public class ChapterState {
    /** Told when the catalogue of the open online book has loaded. */
    public interface Listener {
    }

    /** Whether the open online book's catalogue has loaded; the menu's jump bar waits for it. */
    public static volatile boolean catalogLoaded;

    private static Listener sListener;

    public static void register(Listener listener) {
        sListener = listener;
    }
}
