/*
 * Takes a phone number from one of two sources and stores it through NoticeStorage. With no
 * ExternalAction it reads the intent's phoneNumber extra. With an ExternalAction it parses the
 * action's data as a JSON string and reads params.phoneNumber. The result is true only when that
 * JSON path yields a non-empty number; the intent path saves but still returns false.
 */
package com.norveza.notice;

import android.content.Intent;
import android.text.TextUtils;

import com.norveza.android.utils.CommonUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.service.external.ExternalAction;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberVerifier {

    public static String TAG = CommonUtils.buildTag("CheckPhoneNumberManager");

    private static final String KEY_PHONE_NUMBER = "phoneNumber";
    private static final String KEY_PARAMS = "params";

    public static boolean checkPhoneNumber(Intent intent, ExternalAction externalAction) {
        boolean validation = false;
        LogUtils.debug(TAG, "校验手机号");
        if (externalAction == null) {
            if (intent != null) {
                String phoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    NoticeStorage.savePhoneNum(phoneNumber);
                }
            }
        } else {
            // Data that is null or not a String is ignored, and the method returns false without
            // saving.
            Object object = externalAction.getData();
            if (object != null) {
                if (object instanceof String) {
                    try {
                        JSONObject jsonObject = new JSONObject(object.toString());
                        JSONObject paramJsonObject = jsonObject.optJSONObject(KEY_PARAMS);
                        // A missing params object or missing key yields "", so {"params":{}}
                        // returns false and saves nothing.
                        String phoneNumber = paramJsonObject == null ? "" : paramJsonObject.optString(KEY_PHONE_NUMBER);
                        if (TextUtils.isEmpty(phoneNumber)) {
                            return validation;
                        } else {
                            NoticeStorage.savePhoneNum(phoneNumber);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return validation;
                    }
                    validation = true;
                }
            }
        }
        return validation;
    }

    public static String getPhoneNumber() {
        return NoticeStorage.getPhoneNum();
    }

}
