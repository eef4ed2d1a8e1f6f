// Stand-in for the ali user SDK (a sign-in service, not rebuilt): device tokens that its security
// services would issue; none is issued here.
package com.ali.user.mobile.info;

public class AppInfo {

    private static final AppInfo INSTANCE = new AppInfo();

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public String getUmidToken() {
        return null;
    }

    public String getApdid() {
        return null;
    }
}
