package com.norveza.model.bean.gson;

import com.norveza.android.INoProguard;

import java.io.Serializable;
import java.util.List;

/**
 * The app the server asks to promote and the markets that may install it, as Gson reads them.
 */
public class CheckPushAppInfo implements INoProguard, Serializable {

    public int state;
    public String message;
    public List<PushAppInfo> data;

    public boolean isSuccess() {
        return state == 200;
    }

    public static class PushAppInfo implements INoProguard, Serializable {
        public NotifyAppInfo notifyApp;
        public List<MarketInfo> markets;
    }

    /** The promoted app: its package, how often to check again and how many notices it may get. */
    public static class NotifyAppInfo implements INoProguard, Serializable {
        public String appPackage;
        public long intervalMillis;
        public int notifyTimes;
    }

    /** A market app, with the notice's title and message for it. */
    public static class MarketInfo implements INoProguard, Serializable {
        public String marketPackage;
        public String title;
        public String message;
    }
}
