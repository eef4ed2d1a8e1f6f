// Stand-in for the WeChat SDK (sharing and sign-in through the WeChat app, not rebuilt): the calls
// the app makes to learn whether WeChat is there.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();
}
