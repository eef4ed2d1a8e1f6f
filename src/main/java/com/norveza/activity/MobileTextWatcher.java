package com.norveza.activity;

import android.text.Editable;

/**
 * Shows a full mobile number as 3-4-4 digits, and the plain digits while it is being changed.
 */
class MobileTextWatcher extends AfterTextWatcher {
    private final AccountMobileBindActivity mActivity;

    MobileTextWatcher(AccountMobileBindActivity activity) {
        mActivity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!mActivity.formatting) {
            return;
        }
        String text = s.toString();
        String digits = text.replace("-", "");
        if (digits.length() == 11 && !text.contains("-")) {
            mActivity.setMobileText(digits, true);
        } else if (digits.length() != 11 && text.contains("-")) {
            mActivity.setMobileText(digits, false);
        }
    }
}
