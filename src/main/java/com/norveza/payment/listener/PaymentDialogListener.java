/*
 * Callbacks for a payment dialog's display: which view type to show, enabled state, title,
 * messages, dismissal, batch chapter changes and untyped events.
 */
package com.norveza.payment.listener;

import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.payment.bean.PaymentDialogViewType;

import java.util.List;

public interface PaymentDialogListener {
    void showDialogView(PaymentDialogViewType type);
    void onDismiss();
    void setDialogEnabled(boolean isEnable);
    /**
     * Passes the previous and the current batch lists together.
     */
    void onBatchChaptersChanged(List<ChapterBatchBeanInfo> oldBatchInfos, List<ChapterBatchBeanInfo> batchInfos);
    void onEvent(Object data);

    void showMessage(boolean showLoading, String errorMessage);

    void setTitle(String title);
}
