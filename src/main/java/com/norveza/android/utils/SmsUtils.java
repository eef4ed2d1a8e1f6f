package com.norveza.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the system SMS composer.
 */
public class SmsUtils {

    /** Opens the composer for the number with the body filled in; false when no app takes it. */
    public static boolean openSendSms(Context context, String phone, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
