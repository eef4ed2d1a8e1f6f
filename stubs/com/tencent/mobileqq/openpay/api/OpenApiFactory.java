// Stand-in for the QQ wallet SDK (a payment service, not rebuilt): it asks the package manager
// whether mobile QQ is installed, hands no order to it, and answers every result unpaid.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {

    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    static final int NOT_PAID = -2;

    public static IOpenApi getInstance(final Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isMobileQQSupportApi(String api) {
                return isMobileQQInstalled();
            }

            @Override
            public boolean execApi(PayApi api) {
                return false;
            }

            @Override
            public void handleIntent(Intent intent, IOpenApiListener listener) {
                PayResponse response = new PayResponse();
                response.retCode = NOT_PAID;
                response.retMsg = "not paid";
                listener.onOpenResponse(response);
            }
        };
    }
}
