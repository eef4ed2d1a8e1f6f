/*
 * Stores the chapter lists of local books as JSON strings in a private SharedPreferences file, one
 * entry per book key, written and parsed with Gson. getInstance hands out one lazily created
 * instance, and every call fetches the preferences from the application context again.
 */
package com.norveza.database.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveza.android.app.BaseApplication;
import com.norveza.data.model.CataLogItem;

import java.util.List;

public class BookDao {
    private static final String PREFS = "local_book_chapters";
    private static BookDao sInstance;

    public static synchronized BookDao getInstance() {
        if (sInstance == null) {
            sInstance = new BookDao();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The chapter list stored for a local book, or null. */
    public List<CataLogItem> getChapterList(String bookKey) {
        String json = prefs().getString(bookKey, null);
        if (json == null) {
            return null;
        }
        // The TypeToken keeps the generic element type, so Gson builds CataLogItem objects rather
        // than plain maps.
        return new Gson().fromJson(json, new TypeToken<List<CataLogItem>>() { }.getType());
    }

    public void saveChapterList(String bookKey, List<CataLogItem> chapters) {
        // Replaces any earlier list for the key. apply writes asynchronously, and later reads
        // through these preferences already see the new value.
        prefs().edit().putString(bookKey, new Gson().toJson(chapters)).apply();
    }

    /** Drops every stored local-book chapter list. */
    public void clearAll() {
        prefs().edit().clear().apply();
    }
}
