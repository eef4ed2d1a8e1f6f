/*
 * A centred TextView whose text is picked by a tip type; DOC_EMPTY, the only type, sets the
 * empty-document string.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.norveza.controller.main.R;

/**
 * A centred tip that tells why a list is empty.
 */
public class SqTipView extends TextView {

    public enum TIP_TYPE {
        DOC_EMPTY
    }

    public SqTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setTipType(TIP_TYPE type) {
        // A null type leaves the current text unchanged.
        if (type == TIP_TYPE.DOC_EMPTY) {
            setText(R.string.tip_doc_empty);
        }
    }
}
