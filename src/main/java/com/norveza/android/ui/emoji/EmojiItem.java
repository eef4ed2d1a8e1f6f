package com.norveza.android.ui.emoji;

/** One key of the emoji panel: an emoji, or the delete key. */
public class EmojiItem {

    private final String emojiText;
    private final boolean delete;

    public EmojiItem(String emojiText, boolean delete) {
        this.emojiText = emojiText;
        this.delete = delete;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public boolean isDelete() {
        return delete;
    }

    public boolean isDeleteKey() {
        return delete;
    }
}
