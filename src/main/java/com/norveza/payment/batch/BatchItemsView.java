/*
 * Turns the chapter batches in a PaymentInfo into a row or column of tappable text items, one per
 * batch, and highlights the item at selectedIndex first. A tap repaints every child so only the
 * tapped item looks selected, then passes that item's batch to the listener. The listener is
 * looked up on each tap, so setOnBatchItemClickListener may be called after construction.
 */
package com.norveza.payment.batch;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.payment.R;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.listener.CallExternalListenerImpl;

import java.util.List;

/**
 * The chapter batches on offer ("N 章" with the price, the discount when there is one), side by
 * side or, in a vertical layout, one above the other. A tap picks the batch and tells the listener.
 */
public class BatchItemsView extends LinearLayout {

    /** Told which batch was picked. */
    public interface BatchItemClickListener {
        void onBatchItemClick(WrapChapterBatchBarginInfo.ChapterBatch chapterBatch);
    }

    private BatchItemClickListener listener;

    public BatchItemsView(Context context, PaymentInfo paymentInfo, CallExternalListenerImpl callExternalListener,
            int selectedIndex, boolean vertical) {
        super(context);
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        WrapChapterBatchBarginInfo.ChapterBatchBarginInfo info = paymentInfo.getChapterBatchBarginInfo();
        // A null bargain info, null batch info or null list stops here and leaves the view with no
        // children; an empty list ends the same way, because the loop adds nothing.
        List<WrapChapterBatchBarginInfo.ChapterBatch> batches = info != null && info.getBatchInfo() != null
                ? info.getBatchInfo().getInfo() : null;
        if (batches == null) {
            return;
        }
        // A Migu book's batches are priced in Migu points, the unit of its order.
        String unit = paymentInfo.getPaymentBookType() == PaymentBookType.PAYMENT_MIGU_BOOK_TYPE
                ? context.getString(R.string.payment_migu_unit) : "豆";
        for (int i = 0; i < batches.size(); i++) {
            final WrapChapterBatchBarginInfo.ChapterBatch batch = batches.get(i);
            final TextView item = new TextView(context);
            String text = batch.getChapterCount() + "章\n" + batch.getCurPrice() + unit;
            // The discount is shown in tenths: 85 gives 85 / 10f = 8.5, shown as "8.5折"; 0,
            // negatives and 100 or more add no discount line.
            if (batch.getDiscount() > 0 && batch.getDiscount() < 100) {
                text += "\n" + batch.getDiscount() / 10f + "折";
            }
            item.setText(text);
            item.setGravity(Gravity.CENTER);
            item.setPadding(12, 12, 12, 12);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(item);
                    // With no listener set, a tap still moves the highlight.
                    if (listener != null) {
                        listener.onBatchItemClick(batch);
                    }
                }
            });
            // In a row, width 0 with weight 1 splits the width evenly among the batches; in a
            // column, each item takes the full width.
            addView(item, new LayoutParams(vertical ? LayoutParams.MATCH_PARENT : 0, LayoutParams.WRAP_CONTENT, 1));
            // A selectedIndex outside the list's range leaves every item unselected.
            paint(item, i == selectedIndex);
        }
    }

    public void setOnBatchItemClickListener(BatchItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Casts every child, so it works only while the constructor's TextViews are the only children;
     * the tapped item is matched by identity.
     */
    private void select(TextView item) {
        for (int i = 0; i < getChildCount(); i++) {
            paint((TextView) getChildAt(i), getChildAt(i) == item);
        }
    }

    private static void paint(TextView view, boolean selected) {
        view.setBackgroundColor(selected ? 0xFFFF8A00 : 0xFFF2F2F2);
        view.setTextColor(selected ? 0xFFFFFFFF : 0xFF333333);
    }
}
