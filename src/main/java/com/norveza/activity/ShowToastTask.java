package com.norveza.activity;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast; the older screens run it on the UI thread.
 */
public class ShowToastTask implements Runnable {

    private final Context mContext;
    private final String mText;

    public ShowToastTask(Context context, String text) {
        mContext = context;
        mText = text;
    }

    @Override
    public void run() {
        Toast.makeText(mContext, mText, Toast.LENGTH_SHORT).show();
    }
}
