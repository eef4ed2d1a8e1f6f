package com.norveza.android.ui.dialog;

/**
 * Told the date that the user picked in a {@link CalendarDialog} (month from 0).
 */
public interface OnDateSetListener {
    void onDateSet(int year, int monthOfYear, int dayOfMonth);
}
