package com.norveza.activity;

import android.text.Editable;
import android.text.TextWatcher;

/** Clears the card form's inline error once the field holds text. */
class PayFormCardNoWatcher implements TextWatcher {
    private final PayFormActivity activity;

    PayFormCardNoWatcher(PayFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.cardNoError != null && s.toString().trim().length() > 0) {
            activity.cardNoError.setText("");
        }
    }
}
