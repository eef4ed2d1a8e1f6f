/*
 * Opens a platform DatePickerDialog on today, moved into an optional month range, and forwards the
 * chosen date to a listener. setDateRange must be called before show to bound the picker; without
 * it the picker has no limits.
 */
package com.norveza.android.ui.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picker limited to a range of months, from the first day of the first month to the
 * last day of the last; it opens on today, kept inside the range.
 */
public class CalendarDialog {

    private final Activity mActivity;
    private OnDateSetListener mListener;
    private Calendar mMin;
    private Calendar mMax;

    public CalendarDialog(Activity activity) {
        mActivity = activity;
    }

    public CalendarDialog setOnDateSetListener(OnDateSetListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Months follow Calendar numbering, with 0 for January. The minimum is 00:00:00 on day 1 of
     * minMonth. The maximum starts on day 1 of maxMonth and moves to that month's last day at
     * 23:59:59; for example, maxMonth 1 ends on day 28 or 29 depending on the year.
     */
    public CalendarDialog setDateRange(int minYear, int minMonth, int maxYear, int maxMonth) {
        mMin = Calendar.getInstance();
        mMin.set(minYear, minMonth, 1, 0, 0, 0);
        mMax = Calendar.getInstance();
        mMax.set(maxYear, maxMonth, 1, 23, 59, 59);
        // Day 1 is set first because getActualMaximum reads the month that is already set.
        mMax.set(Calendar.DAY_OF_MONTH, mMax.getActualMaximum(Calendar.DAY_OF_MONTH));
        return this;
    }

    public DatePickerDialog show() {
        Calendar start = Calendar.getInstance();
        // Today before the minimum opens on the minimum, and today after the maximum opens on the
        // maximum.
        if (mMin != null && start.before(mMin)) {
            start = mMin;
        } else if (mMax != null && start.after(mMax)) {
            start = mMax;
        }
        DatePickerDialog dialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (mListener != null) {
                    // The month arrives 0-based, as the picker reports it.
                    mListener.onDateSet(year, month, dayOfMonth);
                }
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        if (mMin != null) {
            dialog.getDatePicker().setMinDate(mMin.getTimeInMillis());
        }
        if (mMax != null) {
            dialog.getDatePicker().setMaxDate(mMax.getTimeInMillis());
        }
        dialog.show();
        return dialog;
    }
}
