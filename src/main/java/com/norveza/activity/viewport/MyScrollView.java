/*
 * A ScrollView with no behaviour of its own; each constructor passes its arguments straight to
 * ScrollView.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The cover page's scrolling body.
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
