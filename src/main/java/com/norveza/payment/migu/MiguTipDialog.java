/*
 * Tip dialog that inflates its own layout when created, ignores touches outside its window and
 * closes only through its ok_tv view or any default dismissal AlertDialog2 provides. The
 * one-argument constructor applies the transparent dialog style.
 */
package com.norveza.payment.migu;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.payment.R;

public class MiguTipDialog extends AlertDialog2 {

    public MiguTipDialog(Context context) {
        super(context, R.style.DialogTransparent);
    }

    public MiguTipDialog(Context context, int theme) {
        super(context, theme);
    }

    protected MiguTipDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_migu_tip_dialog);
        // Keeps an accidental outside touch from closing the tip before the user presses the
        // button.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
