// Stand-in for the ali user SDK (a sign-in service, not rebuilt): the app's settings as the SDK
// holds them; the app gives it none, so they are unset.
package com.ali.user.mobile.app.dataprovider;

public class DataProviderFactory {

    private static final DataProvider PROVIDER = new DataProvider();

    public static DataProvider getDataProvider() {
        return PROVIDER;
    }

    public static class DataProvider {
        private String ttid;
        private String appkey;

        public String getTTID() {
            return ttid;
        }

        public String getAppkey() {
            return appkey;
        }
    }
}
