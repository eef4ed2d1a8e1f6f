// Stand-in for the QQ wallet SDK (a payment service, not rebuilt): the calls the app makes to pay.
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {
    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String api);

    boolean execApi(PayApi api);

    void handleIntent(Intent intent, IOpenApiListener listener);
}
