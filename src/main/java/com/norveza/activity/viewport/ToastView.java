/*
 * Builds a short toast whose view is a TextView with an icon left of the message. makeText is the
 * only way to create one, and show displays it.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast of a message with an icon before it.
 */
public class ToastView {

    private final Toast toast;

    private ToastView(Toast toast) {
        this.toast = toast;
    }

    public static ToastView makeText(Context context, String text, int iconResId) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER_VERTICAL);
        // The icon is drawn at its intrinsic size; 0 for the other sides means no drawable there.
        view.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        return new ToastView(toast);
    }

    public void show() {
        toast.show();
    }
}
