/*
 * Gathers the values every back-end request sends into a new map on each call of getCommonParams.
 * These are a device id kept in preferences, the app version, the place id, the device model, the
 * network name, the user id and, when signed in, the session. The values are cached in static
 * fields: init and setUser overwrite them, and initParams loads the device id and version early.
 * An optional Callback supplies the user id ahead of the one setUser stored. The map getters at
 * the end all return that same freshly built map.
 */
package com.norveza.base.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.norveza.android.app.BaseApplication;
import com.norveza.common.AppConstants;

import java.util.HashMap;
import java.util.UUID;

/**
 * The parameters that every request to the back end carries: device, app version, channel and
 * user.
 */
public class CommonParams {

    /** Hands CommonParams the signed-in user. */
    public interface Callback {
        String getUserId();
    }

    private static final String PREFS = "common_params";
    private static final String KEY_DEVICE_ID = "device_id";

    private static Callback sCallback;
    private static String sDeviceId;
    /**
     * Starts at the app's source id and changes only through init with a non-null placeId.
     */
    private static String sPlaceId = AppConstants.SOURCE_ID;
    private static String sVersion;
    private static String sUserId;
    private static String sSession;
    private static boolean sLoggedIn;

    public static void setCallback(Callback callback) {
        sCallback = callback;
    }

    /** Reads the device id and the version once, so later requests don't touch the disk. */
    public static void initParams() {
        getImei();
        getAppVersion();
    }

    public static boolean isEnabled() {
        return true;
    }

    public static void init(Context context, String placeId, String version, String platform, String type, long time) {
        // Null arguments keep the current value.
        if (placeId != null) {
            sPlaceId = placeId;
        }
        if (version != null) {
            sVersion = version;
        }
        // Loads or creates the device id now, with the given context.
        getSn(context);
    }

    public static void setUser(String userId, String session, boolean loggedIn) {
        sUserId = userId;
        sSession = session;
        sLoggedIn = loggedIn;
    }

    /** A random id made on first use and kept in the app's preferences. */
    public static synchronized String getSn(Context context) {
        if (sDeviceId == null) {
            if (context == null) {
                // Nothing is cached without a context, so a later call with one still loads or
                // creates the id.
                return "";
            }
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            sDeviceId = sp.getString(KEY_DEVICE_ID, null);
            if (sDeviceId == null) {
                // 32 hex digits: the UUID without its dashes.
                sDeviceId = UUID.randomUUID().toString().replace("-", "");
                // apply writes in the background; later calls return the in-memory copy.
                sp.edit().putString(KEY_DEVICE_ID, sDeviceId).apply();
            }
        }
        return sDeviceId;
    }

    public static String getSN() {
        return getSn(BaseApplication.getAppContext());
    }

    /**
     * The device id is reported under three names, so imei, sn and utdid all carry the same value.
     */
    public static String getImei() {
        return getSN();
    }

    public static String getUtdid() {
        return getSN();
    }

    public static String getAppVersion() {
        if (sVersion == null) {
            Context context = BaseApplication.getAppContext();
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                sVersion = info.versionName;
            } catch (Exception e) {
                // Not cached on failure, so the next call tries again.
                return "";
            }
        }
        return sVersion == null ? "" : sVersion;
    }

    public static String getPlaceId() {
        return sPlaceId;
    }

    public static String getCurrentFr() {
        return sPlaceId;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getNetType() {
        return AppPaths.getNetType(BaseApplication.getAppContext());
    }

    public static String getUserId() {
        if (sCallback != null) {
            // A null from the callback falls back to the id setUser stored, then to "".
            String userId = sCallback.getUserId();
            if (userId != null) {
                return userId;
            }
        }
        return sUserId == null ? "" : sUserId;
    }

    public static HashMap<String, String> getCommonParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("imei", getImei());
        params.put("sn", getSN());
        params.put("utdid", getUtdid());
        params.put("ver", getAppVersion());
        params.put("placeid", getPlaceId());
        params.put("model", getDeviceModel());
        params.put("net", getNetType());
        params.put("user_id", getUserId());
        // The session is sent only while signed in, and a null session is left out too.
        if (sLoggedIn && sSession != null) {
            params.put("session", sSession);
        }
        return params;
    }

    public static HashMap<String, String> getParams() {
        return getCommonParams();
    }

    public static HashMap<String, String> getPublicParams() {
        return getCommonParams();
    }

    public static HashMap<String, String> getHeaderParams() {
        return getCommonParams();
    }

    public static HashMap<String, String> getCommonHeaders() {
        return getCommonParams();
    }
}
