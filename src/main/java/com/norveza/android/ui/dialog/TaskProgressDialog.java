/*
 * Builds a dialog whose content is a horizontal row: a spinner, then a text view that setContent
 * fills, both inside 16 dp of padding converted to pixels.
 */
package com.norveza.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a line of text, shown while a task runs.
 */
public class TaskProgressDialog extends Dialog {

    private final TextView contentView;

    public TaskProgressDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp times the screen density: at density 2 this gives 32 pixels, cast down to an int.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        contentView = new TextView(context);
        // Only left padding, which keeps the text apart from the spinner.
        contentView.setPadding(padding, 0, 0, 0);
        layout.addView(contentView);
        setContentView(layout);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }
}
