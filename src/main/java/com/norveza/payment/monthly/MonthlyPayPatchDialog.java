/*
 * Builds and shows one AlertDialog2 from the payment answer, choosing the super or normal success
 * title by the plan type and adding the prompt and a goto button only when present and allowed. It
 * brackets the dialog's life for the PaymentListener: isDialogShowing(true) just before show, and
 * false from the dismiss listener.
 */
package com.norveza.payment.monthly;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.payment.R;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.PaymentListener;

/**
 * The dialog shown once a monthly payment went through: the plan opened and the server's prompt,
 * with a button to the monthly books when the pay scene offers one.
 */
public class MonthlyPayPatchDialog {

    private final Activity mActivity;
    /**
     * Must not be null: show reads its fields without a check.
     */
    private final MonthlyPayPayBean.MonthlyPayPayInfo mPayInfo;
    private final PaymentListener mPaymentListener;
    private final CallExternalListenerImpl mExternalListener;
    /**
     * Passed to the external listener, which decides whether the goto button appears.
     */
    private final int mPayScene;

    public MonthlyPayPatchDialog(Activity activity, MonthlyPayPayBean.MonthlyPayPayInfo payInfo,
            PaymentListener paymentListener, CallExternalListenerImpl externalListener, int payScene) {
        mActivity = activity;
        mPayInfo = payInfo;
        mPaymentListener = paymentListener;
        mExternalListener = externalListener;
        mPayScene = payScene;
    }

    public void show() {
        // An activity that is gone or finishing cannot host the dialog, so nothing is shown and
        // the listener is never told it is showing.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Type 2 marks a super plan; a null monthlyInfo falls back to the normal title.
        boolean isSuper = mPayInfo.monthlyInfo != null && mPayInfo.monthlyInfo.getType() == 2;
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(mActivity)
                .setTitle(isSuper ? R.string.payment_dialog_super_monthly_success
                        : R.string.payment_dialog_monthly_success)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mPaymentListener != null) {
                            mPaymentListener.isDialogShowing(false);
                        }
                    }
                });
        // Without a prompt the dialog carries no message at all.
        if (!TextUtils.isEmpty(mPayInfo.promptMsg)) {
            builder.setMessage(mPayInfo.promptMsg);
        }
        builder.setNegativeButton(R.string.ensure, null);
        if (mExternalListener != null && mExternalListener.isMonthlyPaySuccessDialogShowGotoBtn(mPayScene)) {
            builder.setPositiveButton(R.string.monthly_pay_success_goto, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mExternalListener.gotoMonthlyPayChannel(mActivity, null);
                }
            });
        }
        // Set before show so the flag is true for the whole time the dialog is up; the dismiss
        // listener clears it again.
        if (mPaymentListener != null) {
            mPaymentListener.isDialogShowing(true);
        }
        builder.show();
    }
}
