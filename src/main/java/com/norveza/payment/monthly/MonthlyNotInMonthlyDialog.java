/*
 * Shows a non-dismissible notice that a book is not in the monthly plan, or that the plan is
 * closed, with buttons to continue paying, open the monthly channel or cancel. Views are bound
 * when the base dialog asks for its content, and the type given to the constructor picks the text
 * and the label of the second button. Each button dismisses the dialog first and then reports
 * through PaymentListener or the external listener, so callers learn the outcome only through
 * those callbacks.
 */
package com.norveza.payment.monthly;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.android.ui.dialog.BaseDialog;
import com.norveza.payment.R;
import com.norveza.payment.bean.BookInfo2;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.PaymentListener;

public class MonthlyNotInMonthlyDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Any type other than TYPE_NOT_IN_MONTHLY takes the closed-plan branch in both bindViews and
     * onClick.
     */
    public static final int TYPE_NOT_IN_MONTHLY = 1;
    public static final int TYPE_CLOSED_MONTHLY = 2;

    private TextView noticeText, goOnButton, viewAreaButton, cancelButton;
    private View divider;
    private int mType;

    private String tipText = "";
    private PaymentListener payListener;
    private CallExternalListenerImpl externalListener;
    private BookInfo2 bookInfo;

    public MonthlyNotInMonthlyDialog(Context context, BookInfo2 bookInfo,
                                     String shuquTip, PaymentListener listener, CallExternalListenerImpl externalListener, int type){
        super(context);
        setDismissible(false);

        payListener = listener;
        this.externalListener = externalListener;

        this.bookInfo = bookInfo;
        this.tipText = shuquTip;
        this.mType = type;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.view_monthlypay_dialog_not_in_monthlypay, null);
        bindViews(v);
        return v;
    }

    private void bindViews(View container) {
        noticeText = (TextView) container.findViewById(R.id.monthlypay_book_notice);
        goOnButton = (TextView) container.findViewById(R.id.monthlypay_book_go_on);
        viewAreaButton = (TextView) container.findViewById(R.id.monthlypay_book_view_boayue_area);
        cancelButton = (TextView) container.findViewById(R.id.monthlypay_book_view_boayue_cancle);
        divider = container.findViewById(R.id.divider1);

        // An empty book name becomes an empty string rather than a formatted fragment, so the
        // notice reads without a blank name.
        String bookNameString = TextUtils.isEmpty(bookInfo.getBookName()) ? "" :
            getContext().getResources().getString(R.string.monthlypay_book_not_in_monthlypay_bookname, bookInfo.getBookName());
        if (mType == TYPE_NOT_IN_MONTHLY) {
            viewAreaButton.setText(R.string.monthlypay_book_not_in_monthlypay_view_monthlypay_area);
            String content = getContext().getResources().getString(R.string.monthlypay_book_not_in_monthlypay, bookNameString,
                    tipText == null ? "" : tipText);
            noticeText.setText(content);
        } else {
            viewAreaButton.setText(R.string.search_similar_book);
            String content = getContext().getResources().getString(R.string.monthlypay_book_close_monthlypay);
            noticeText.setText(content);
        }

        goOnButton.setOnClickListener(this);
        viewAreaButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void setButtonsVisible(boolean visible) {
        if (!visible) {
            divider.setVisibility(View.GONE);
            goOnButton.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
            goOnButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the dialog before toggling the continue button, because that button and the divider
     * are looked up only in bindViews.
     */
    public void show(boolean visible) {
        showDialog();
        setButtonsVisible(visible);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.monthlypay_book_go_on) {
            dismiss();
            // Continue hands control back to the payment flow; payListener is used without a null
            // check, so it must be supplied.
            payListener.onStart();
        } else if (id == R.id.monthlypay_book_view_boayue_area) {
            dismiss();
            if (externalListener != null) {
                if (mType == TYPE_NOT_IN_MONTHLY) {
                    // The not-in-plan case opens the channel with no book, while the closed-plan
                    // case passes this book along.
                    externalListener.gotoMonthlyPayChannel(getContext(), null);
                } else {
                    externalListener.gotoMonthlyPayChannel(getContext(), bookInfo);
                }
            }
        } else if (id == R.id.monthlypay_book_view_boayue_cancle) {
            dismiss();
            // Cancel reports failure with a null argument.
            payListener.onFail(null);
        }
    }

}
