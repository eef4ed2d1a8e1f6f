package com.norveza.activity.viewport;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.norveza.reader.model.BuyInfo;

/**
 * Stand-in for the reader's purchase sheet, which hands the order to the payment services (not
 * rebuilt here): it shows the book to buy and answers unpaid, so nothing is bought and the reader's
 * buy button comes back when the sheet closes.
 */
public class PurchaseView {
    /** Told when the sheet closes without a purchase. */
    public interface PurchaseListener {
        void enableBuyButton();
    }

    private final Dialog dialog;
    private final TextView text;
    private final BuyInfo info;
    private PurchaseListener listener;

    public PurchaseView(Activity activity, BuyInfo info, boolean landscape, boolean night) {
        this.info = info;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        text = new TextView(activity);
        text.setPadding(32, 32, 32, 32);
        dialog.setContentView(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.enableBuyButton();
                }
            }
        });
        refresh(false);
    }

    public void setPurchaseListener(PurchaseListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** Shows the book again; the order stays unpaid. */
    public void refresh(boolean reload) {
        text.setText(info.getBookName() + "\n" + (info.getAuthor() == null ? "" : info.getAuthor()) + "\n未支付");
    }
}
