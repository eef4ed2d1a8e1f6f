/*
 * AutoCompleteTextView with only the constructor used for layout inflation; it adds no behaviour
 * of its own.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * An input for an e-mail address.
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
