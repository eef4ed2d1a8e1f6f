// Stand-in for the Taobao SSO SDK (a sign-in service, not rebuilt): what the app tells it of itself.
package com.taobao.android.sso.v2.model;

public interface ISsoRemoteParam {
    String getUmidToken();

    String getTtid();

    String getServerTime();

    String getImsi();

    String getImei();

    String getDeviceId();

    String getAppKey();

    String getApdid();
}
