/*
 * Turns a list of ActionDialogItem rows into a vertical column of centered text views. It sets
 * that column as the content of the inherited AlertDialog2 builder and hides the builder's buttons
 * before building. A row of any type other than 0 gets a click handler that dismisses the sheet
 * and then reports the row's position and item to the listener. A row whose item asks for it is
 * followed by a one-pixel divider.
 */
package com.norveza.android.ui.dialog.action;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.android.ui.dialog.AlertDialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * An action sheet: a list of rows in an {@link AlertDialog2}. Tapping an action or cancel row
 * closes the sheet and tells the listener; a title row (type 0) only shows its text.
 */
public class ActionDialogBuilder extends AlertDialog2.AlertDialogBuilder {

    /**
     * Starts empty, so create without setItems gives a sheet with no rows. setItems stores the
     * given list itself.
     */
    private List<ActionDialogItem> mItems = new ArrayList<ActionDialogItem>();

    private ActionDialogListener mListener;

    public ActionDialogBuilder(Context context) {
        super(context);
    }

    public ActionDialogBuilder setItems(List<ActionDialogItem> items) {
        mItems = items;
        return this;
    }

    public ActionDialogBuilder setOnItemClickListener(ActionDialogListener listener) {
        mListener = listener;
        return this;
    }

    public ActionDialogBuilder setListener(ActionDialogListener listener) {
        return setOnItemClickListener(listener);
    }

    @Override
    public AlertDialog2 create() {
        Context context = getContext();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < mItems.size(); i++) {
            // Copied into finals so that each row's click handler keeps its own index and item.
            final int position = i;
            final ActionDialogItem item = mItems.get(i);
            TextView row = new TextView(context);
            row.setText(item.getText());
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding, padding, padding, padding);
            // Title rows are gray and get no click handler. Any nonzero type, not only 1 or 2, is
            // dark gray and tappable.
            row.setTextColor(item.getType() == 0 ? Color.GRAY : Color.DKGRAY);
            if (item.getType() != 0) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog2 dialog = getDialog();
                        if (dialog != null) {
                            // The dialog is dismissed before the listener runs, so the listener
                            // sees the sheet already closing.
                            dialog.dismiss();
                        }
                        if (mListener != null) {
                            mListener.onItemClick(position, item);
                        }
                    }
                });
            }
            list.addView(row);
            if (item.isShowLine()) {
                View line = new View(context);
                line.setBackgroundColor(Color.LTGRAY);
                // A height of 1 pixel across the full width makes a thin divider under the row.
                list.addView(line, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
        }
        setContentView(list);
        setShowButtons(false);
        return super.create();
    }
}
