/*
 * Builds its layout in code: a white vertical panel with 16 dp of padding holding the message,
 * then the confirm button above the close button. Neither button does anything, not even close the
 * dialog, until its listener is set, so the caller decides what each one does and must dismiss the
 * dialog itself. setPositiveButtonText swaps the confirm label for callers that lead somewhere
 * other than similar books.
 */
package com.norveza.y4.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.controller.main.R;
import com.norveza.y4.model.domain.Y4BookInfo;

/**
 * Tells the reader that the book has been taken off: a close button, and a button that leads on
 * (to similar books, or back to listening for an audio book).
 */
public class BookClosedDialog extends Dialog {

    private final Button mCloseButton;
    private final Button mConfirmButton;

    public BookClosedDialog(Context context, Y4BookInfo bookInfo) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels with the screen density, truncated: a density of 2.75 gives 44
        // px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);
        TextView message = new TextView(context);
        // A null book fills the message's placeholder with an empty name instead of failing.
        message.setText(context.getString(R.string.book_closed_dialog_message, bookInfo != null ? bookInfo.getBookName() : ""));
        message.setTextColor(0xFF333333);
        root.addView(message);
        mConfirmButton = new Button(context);
        mConfirmButton.setText(R.string.book_closed_dialog_similar);
        root.addView(mConfirmButton);
        mCloseButton = new Button(context);
        mCloseButton.setText(R.string.book_closed_dialog_close);
        root.addView(mCloseButton);
        setContentView(root);
    }

    public void setCloseListener(View.OnClickListener listener) {
        mCloseButton.setOnClickListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        mConfirmButton.setOnClickListener(listener);
    }

    /**
     * Only the confirm button's label can change; the close button keeps its fixed text.
     */
    public void setPositiveButtonText(int resId) {
        mConfirmButton.setText(resId);
    }
}
