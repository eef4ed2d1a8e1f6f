/*
 * Reads the app's own signing certificate from the package manager and returns the string that
 * SecurityUtils.encode makes from its bytes, or null when none can be read.
 */
package com.norveza.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class SignatureHelper {

    /**
     * Private constructor, because the class only offers a static method.
     */
    private SignatureHelper() {

    }

    /***
     * 获取apk签名信息
     *
     * @param context
     * @return
     */
    public static String getSignatureHash(Context context) {
        String packageName = context.getPackageName();
        String result = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES);
            if (null != info && null != info.signatures &&
                    info.signatures.length > 0) {
                // Only the first signature is used. An empty array or a NameNotFoundException
                // leaves result null, so callers must handle null.
                byte[] byteCertArray = info.signatures[0].toByteArray();
                result = SecurityUtils.encode(byteCertArray, true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
}
