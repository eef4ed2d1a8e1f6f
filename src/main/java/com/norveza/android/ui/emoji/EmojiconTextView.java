package com.norveza.android.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view for comments with emoji, which the system font draws at the text size (as in
 * EmojiconEditText).
 */
public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Emoji are font glyphs here and follow the text size. */
    public void setEmojiconSize(int size) {
    }
}
