/*
 * Empty bodies for all seven PaymentDialogListener callbacks: view type, enabled state, dismissal,
 * title, messages, batch chapter changes and untyped events. A subclass overrides only the
 * callbacks it handles.
 */
package com.norveza.payment.listener;

import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.payment.bean.PaymentDialogViewType;

import java.util.List;

public class PaymentDialogAdapter implements PaymentDialogListener {
    @Override
    public void showMessage(boolean isNetError, String errorMessage) {

    }


    @Override
    public void setDialogEnabled(boolean isEnable) {

    }


    @Override
    public void showDialogView(PaymentDialogViewType viewType) {

    }



    @Override
    public void onDismiss() {

    }

    @Override
    public void setTitle(String title) {

    }


    @Override
    public void onBatchChaptersChanged(List<ChapterBatchBeanInfo> oldBatchInfos, List<ChapterBatchBeanInfo> batchInfos) {

    }

    @Override
    public void onEvent(Object data) {

    }
}
