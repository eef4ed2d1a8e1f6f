package com.norveza.migu.download;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers, per Migu book and user (key bookId + userId), the shelf state read from Migu's book
 * details: -1 not known yet, 1 and 2 as DownloadMiguBookManager sets them (2 = off the shelf).
 */
public class BookShelfHelper {

    private static final Map<String, Integer> sStates = new HashMap<String, Integer>();

    public static synchronized int getShelfState(String key) {
        Integer state = sStates.get(key);
        return state == null ? -1 : state;
    }

    public static synchronized void setShelfState(String key, int state) {
        sStates.put(key, state);
    }
}
