package com.norveza.android.ui.emoji;

/** Finds emoji and other pictographs in text. */
public class EmojiUtils {

    /** True when the text holds a character beyond the basic plane, a symbol such as an emoji, or a joiner. */
    public static boolean containsEmoji(CharSequence text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = Character.codePointAt(text, i);
            if (Character.isSupplementaryCodePoint(cp)
                    || Character.getType(cp) == Character.OTHER_SYMBOL
                    || cp == 0x200D || (cp >= 0xFE00 && cp <= 0xFE0F)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}
