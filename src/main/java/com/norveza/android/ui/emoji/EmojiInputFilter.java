package com.norveza.android.ui.emoji;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits a field's length and refuses emoji and other pictographs, telling the listener when it
 * refused some.
 */
public class EmojiInputFilter extends InputFilter.LengthFilter {

    public interface OnSpecialCharListener {
        void onSpecialChar();
    }

    private final OnSpecialCharListener mListener;

    public EmojiInputFilter(int max, OnSpecialCharListener listener) {
        super(max);
        mListener = listener;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; ) {
            int cp = Character.codePointAt(source, i);
            if (isSpecialChar(cp)) {
                if (mListener != null) {
                    mListener.onSpecialChar();
                }
                return "";
            }
            i += Character.charCount(cp);
        }
        return super.filter(source, start, end, dest, dstart, dend);
    }

    /** Characters beyond the basic plane, symbols such as emoji, and their joiners. */
    private static boolean isSpecialChar(int cp) {
        return Character.isSupplementaryCodePoint(cp)
                || Character.getType(cp) == Character.OTHER_SYMBOL
                || cp == 0x200D || (cp >= 0xFE00 && cp <= 0xFE0F);
    }
}
