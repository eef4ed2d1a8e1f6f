package com.norveza.android.ui.emoji;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field for comments with emoji, which the system font draws at the text size.
 */
public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Emoji are font glyphs here and follow the text size. */
    public void setEmojiconSize(int size) {
    }

    /** Puts the emoji in place of the selection, or at the cursor. */
    public void insertEmoji(String emoji) {
        Editable text = getText();
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), emoji);
    }

    /** Deletes the character before the cursor, or the selection; an emoji goes whole. */
    public void backspace() {
        Editable text = getText();
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start < 0) {
            return;
        }
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            text.delete(Character.offsetByCodePoints(text, start, -1), start);
        }
    }

    public void deleteEmoji() {
        backspace();
    }

    public void deleteLastChar() {
        backspace();
    }
}
