/*
 * Keeps recent search words in one preferences string. add reads the stored JSON array through
 * getAll, moves the word to the front and writes back at most MAX_SIZE entries.
 */
package com.norveza.database.dao.impl;

import android.text.TextUtils;

import com.norveza.android.utils.preference.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The old search pages' history: the last MAX_SIZE searched words, newest first, each once, kept
 * as a JSON array in the preferences.
 */
public class SearchHistoryManager {

    static final int MAX_SIZE = 10;
    private static final String FILE = "search_history";
    private static final String KEY = "words";

    private static final SearchHistoryManager sInstance = new SearchHistoryManager();

    public static SearchHistoryManager getInstance() {
        return sInstance;
    }

    /**
     * Synchronized with getAll, so two adds cannot both read the old list and lose a word.
     */
    public synchronized void add(String keyword) {
        if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        String word = keyword.trim();
        List<String> words = getAll();
        // The list never holds a word twice, so this removes its only copy, and a repeated word
        // moves to the front without dropping the oldest. A new word added to ten stored ones
        // gives eleven, and the loop writes only the first ten.
        words.remove(word);
        words.add(0, word);
        JSONArray array = new JSONArray();
        for (int i = 0; i < words.size() && i < MAX_SIZE; i++) {
            array.put(words.get(i));
        }
        PreferenceHelper.putString(FILE, KEY, array.toString());
    }

    public synchronized List<String> getAll() {
        List<String> words = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(PreferenceHelper.getString(FILE, KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                words.add(array.getString(i));
            }
        } catch (JSONException e) {
            // An unreadable list counts as empty.
        }
        return words;
    }
}
