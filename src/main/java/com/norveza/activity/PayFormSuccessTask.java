package com.norveza.activity;

import android.content.Intent;

/** After a card recharge went through: back to the recharge entry screen, which ends with OK. */
class PayFormSuccessTask implements Runnable {
    private final PayFormActivity activity;

    PayFormSuccessTask(PayFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
