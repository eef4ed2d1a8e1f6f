/*
 * load sets the sLoaded flag before doing anything else, so later calls return at once while a
 * fetch runs or after one has succeeded. It then fetches on a MyTask background thread. A failed
 * fetch or parse clears the flag so the next load tries again, and reload clears it to force a new
 * fetch. On success, every field of the answer's data object is stored as text through
 * saveConfigParams with the prefix.
 */
package com.norveza.config;

import com.norveza.base.common.MyTask;
import com.norveza.base.model.store.AccountStore;
import com.norveza.model.download.SoftConfigSpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Fetches the app's online configuration from the back end once per run, in the background, and
 * keeps its switches where {@link SoftConfigSpUtils} reads them ("configParams_" + name).
 */
public class ConfigLoader {

    private static final String PARAMS_PREFIX = "configParams_";
    private static volatile boolean sLoaded;

    public static void load() {
        if (sLoaded) {
            return;
        }
        // Set before the task runs, so a second call made during the fetch returns without
        // starting another.
        sLoaded = true;
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                String config = fetch(AccountStore.getInstance().buildUrl("andapi", "/andapi/config"));
                if (config == null) {
                    sLoaded = false;
                    return;
                }
                try {
                    // Throws JSONException when the body is not JSON or has no data object; the
                    // catch then clears the flag and nothing is saved.
                    JSONObject data = new JSONObject(config).getJSONObject("data");
                    HashMap<String, String> params = new HashMap<String, String>();
                    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Each value is kept in its text form, so numbers and booleans are saved
                        // as strings.
                        params.put(key, data.getString(key));
                    }
                    SoftConfigSpUtils.saveConfigParams(PARAMS_PREFIX, params);
                } catch (JSONException e) {
                    sLoaded = false;
                }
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
            // Any status other than 200 counts as failure, as does any exception below; disconnect
            // runs in finally in every case.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads 4 KB at a time until read reports the end, then decodes the whole body as
            // UTF-8.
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
