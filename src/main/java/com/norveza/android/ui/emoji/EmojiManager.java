/*
 * A single shared instance lazily builds, under its own lock, an unmodifiable list holding one
 * string for each code point from FIRST_EMOJI to LAST_EMOJI inclusive. getEmojis, loadEmojis and
 * prepare all go through load, so the list is built once.
 */
package com.norveza.android.ui.emoji;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the emoji the comment keyboards offer, built once on first load.
 */
public class EmojiManager {

    private static final int FIRST_EMOJI = 0x1F600;

    private static final int LAST_EMOJI = 0x1F64F;

    private static final EmojiManager sInstance = new EmojiManager();

    private List<String> mEmojis;

    public static EmojiManager getInstance() {
        return sInstance;
    }

    public synchronized void load() {
        if (mEmojis == null) {
            List<String> emojis = new ArrayList<String>();
            // With inclusive bounds this gives 0x1F64F − 0x1F600 + 1 = 80 entries. Each code point
            // is above 0xFFFF, so toChars yields a surrogate pair.
            for (int cp = FIRST_EMOJI; cp <= LAST_EMOJI; cp++) {
                emojis.add(new String(Character.toChars(cp)));
            }
            mEmojis = Collections.unmodifiableList(emojis);
        }
    }

    /** The emoji, loaded when not yet. */
    public synchronized List<String> getEmojis() {
        load();
        return mEmojis;
    }

    public void loadEmojis() {
        load();
    }

    public void prepare() {
        load();
    }
}
