package com.norveza.activity;

import android.text.Editable;

/** Clears the card form's inline error once the field holds text. */
class PayFormCardPwWatcher extends AfterTextWatcher {
    private final PayFormActivity activity;

    PayFormCardPwWatcher(PayFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.cardPwError != null && s.toString().trim().length() > 0) {
            activity.cardPwError.setText("");
        }
    }
}
