package com.norveza.model.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveza.android.app.AppContext;
import com.norveza.database.model.CollectionInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The update marks of a user's collected books: a book is marked when the update check finds new
 * chapters, and the mark goes when the book is opened or removed. Kept per user in preferences.
 */
public final class CollectionSync {

    private static final String PREFS = "collection_sync";

    private CollectionSync() {
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Set<String> marks(String userId) {
        return new HashSet<String>(prefs().getStringSet(userId, new HashSet<String>()));
    }

    public static void markUpdated(String userId, String bookId, boolean updated) {
        Set<String> marks = marks(userId);
        if (updated) {
            marks.add(bookId);
        } else {
            marks.remove(bookId);
        }
        prefs().edit().putStringSet(userId, marks).apply();
    }

    public static boolean hasUpdate(String userId, String bookId) {
        return marks(userId).contains(bookId);
    }

    public static void clearUpdate(String userId, String bookId) {
        markUpdated(userId, bookId, false);
    }

    public static void onCollectionRemoved(String userId, String bookId) {
        clearUpdate(userId, bookId);
    }

    public static boolean hasUnsyncedData(String userId) {
        return !marks(userId).isEmpty();
    }

    /** How many of the listed collections are marked for the user. */
    public static int getUpdateCount(String userId, List<CollectionInfo> list) {
        Set<String> marks = marks(userId);
        int count = 0;
        if (list != null) {
            for (CollectionInfo info : list) {
                if (marks.contains(info.getBookId())) {
                    count++;
                }
            }
        }
        return count;
    }
}
