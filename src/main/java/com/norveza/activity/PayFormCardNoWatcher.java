package com.norveza.activity;

import android.text.Editable;

/** Clears the card form's inline error once the field holds text. */
class PayFormCardNoWatcher extends AfterTextWatcher {
    private final PayFormActivity activity;

    PayFormCardNoWatcher(PayFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.cardNoError != null && s.toString().trim().length() > 0) {
            activity.cardNoError.setText("");
        }
    }
}
