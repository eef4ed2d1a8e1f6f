/*
 * Each check returns true when the field passes and updates the given tip view, which must not be
 * null: on failure it becomes visible with a message, and on success it becomes invisible. Empty
 * input is caught first, with its own message, before any format check.
 */
package com.norveza.common.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Checks a form's field; a failed check shows its tip in the given view, a passed one hides it.
 */
public class FormValidator {

    public static boolean checkMobile(String mobile, TextView tipView) {
        if (TextUtils.isEmpty(mobile)) {
            return fail(tipView, "请输入手机号");
        }
        if (!ValidateUtils.isValidMobile(mobile)) {
            return fail(tipView, "请输入正确的手机号");
        }
        return pass(tipView);
    }

    public static boolean checkVerifyCode(String code, TextView tipView) {
        // A code made only of spaces counts as empty.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(code.trim())) {
            return fail(tipView, "请输入验证码");
        }
        return pass(tipView);
    }

    public static boolean checkEmail(String email, TextView tipView) {
        if (TextUtils.isEmpty(email)) {
            return fail(tipView, "请输入邮箱");
        }
        // An email of only spaces passes the emptiness check and fails here, with the format
        // message.
        if (!ValidateUtils.isEmail(email.trim())) {
            return fail(tipView, "请输入正确的邮箱");
        }
        return pass(tipView);
    }

    public static boolean checkPassword(String password, TextView tipView) {
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password.trim())) {
            return fail(tipView, "请输入密码");
        }
        // The trimmed password goes to the length check; the message names the range 6 to 16.
        if (!AccountValidator.isValidPassword(password.trim())) {
            return fail(tipView, "请输入6-16位密码");
        }
        return pass(tipView);
    }

    private static boolean fail(TextView tipView, String tip) {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(tip);
        return false;
    }

    private static boolean pass(TextView tipView) {
        // INVISIBLE rather than GONE keeps the tip's space, so the form does not shift.
        tipView.setVisibility(View.INVISIBLE);
        return true;
    }
}
