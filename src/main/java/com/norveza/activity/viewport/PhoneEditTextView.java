package com.norveza.activity.viewport;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An input for a phone number or a code; the number is shown in groups split by spaces.
 */
public class PhoneEditTextView extends EditText {

    public PhoneEditTextView(Context context) {
        super(context);
    }

    public PhoneEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The text without the group separators (spaces or dashes). */
    public String getString() {
        return getText().toString().replaceAll("[ -]", "").trim();
    }

    public String getPhoneNumber() {
        return getString();
    }
}
