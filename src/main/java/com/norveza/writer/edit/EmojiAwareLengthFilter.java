/*
 * Rejects any inserted text that contains an emoji and otherwise applies the inherited maximum
 * length, notifying a separate listener for each case. An emoji insertion is replaced by an empty
 * string, and other input goes to the length check.
 */
package com.norveza.writer.edit;

import android.text.InputFilter;
import android.text.Spanned;

import com.norveza.android.ui.emoji.EmojiUtils;
import com.norveza.android.ui.emoji.EmojiInputFilter;
import com.norveza.android.utils.MaxLengthFilter;

public class EmojiAwareLengthFilter extends InputFilter.LengthFilter {

    private MaxLengthFilter.OnOverMaxListener inputCallback;
    private EmojiInputFilter.OnSpecialCharListener emojiCallback;

    public EmojiAwareLengthFilter(int max, MaxLengthFilter.OnOverMaxListener inputCallback,
                                  EmojiInputFilter.OnSpecialCharListener emojiCallback) {
        super(max);
        this.inputCallback = inputCallback;
        this.emojiCallback = emojiCallback;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence filterResult;
        if (EmojiUtils.containsEmoji(source)) {
            emojiCallback.onSpecialChar();
            filterResult = "";
        } else {
            filterResult = super.filter(source, start, end, dest, dstart, dend);
            // The parent returns null when the insertion fits, so any other result means text was
            // trimmed or dropped for length.
            if (filterResult != null) {
                inputCallback.onOverMax();
            }
        }
        return filterResult;
    }
}
