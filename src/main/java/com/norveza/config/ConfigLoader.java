package com.norveza.config;

import android.content.Context;

import com.norveza.android.app.BaseApplication;
import com.norveza.base.common.MyTask;
import com.norveza.base.model.store.AccountStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the app's online configuration from the back end once per run, in the background, and
 * keeps the last answer in the preferences "online_config".
 */
public class ConfigLoader {

    private static final String PREFS = "online_config";
    private static volatile boolean sLoaded;

    public static void load() {
        if (sLoaded) {
            return;
        }
        sLoaded = true;
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                String config = fetch(AccountStore.getInstance().buildUrl("andapi", "/andapi/config"));
                if (config == null) {
                    sLoaded = false;
                    return;
                }
                BaseApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putString("config", config).putLong("time", System.currentTimeMillis()).apply();
            }
        });
    }

    /** Fetches the configuration again, e.g. after an upgrade. */
    public static void reload() {
        sLoaded = false;
        load();
    }

    private static String fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
