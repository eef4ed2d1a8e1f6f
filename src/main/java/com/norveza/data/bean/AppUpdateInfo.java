package com.norveza.data.bean;

import java.io.Serializable;

/** The newest version of the app that the server offers. */
public class AppUpdateInfo implements Serializable {
    private final String url;
    private final String versionCode;

    public AppUpdateInfo(String url, String versionCode) {
        this.url = url;
        this.versionCode = versionCode;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionCode() {
        return versionCode;
    }
}
