package com.norveza.offline;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A receiver of the offline-command channel: it adds its request fields under its key and
 * parses the commands returned for that key.
 */
public interface OfflineListener {

    String getKey();

    void buildParams(Context ctx, JSONObject json) throws JSONException;

    void parseCommand(String key, JSONObject commandJson);
}
