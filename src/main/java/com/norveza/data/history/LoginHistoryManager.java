/*
 * Keeps up to five account names in one SharedPreferences string, newest first, one name per line.
 * read() splits that string into a list and write() joins a list back, ending each name with a
 * newline. saveAccount and remove each do a full read, change and write, and getHistory wraps each
 * name read in a LoginHistoryItem.
 */
package com.norveza.data.history;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveza.app.NorvezaApplication;
import com.norveza.data.model.LoginHistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts that have logged in on this device, newest first.
 */
public class LoginHistoryManager {
    private static final String PREFS = "login_history";
    private static final String KEY = "accounts";
    private static final int MAX = 5;
    private static LoginHistoryManager sInstance;

    public static synchronized LoginHistoryManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginHistoryManager();
        }
        return sInstance;
    }

    public List<LoginHistoryItem> getHistory() {
        List<LoginHistoryItem> items = new ArrayList<LoginHistoryItem>();
        for (String account : read()) {
            items.add(new LoginHistoryItem(account));
        }
        return items;
    }

    /**
     * Moves the account to the front, dropping its earlier place, then trims from the end: with
     * [a, b, c, d, e] stored, saving f gives [f, a, b, c, d] and saving c gives [c, a, b, d, e].
     */
    public void saveAccount(String account) {
        List<String> accounts = read();
        accounts.remove(account);
        accounts.add(0, account);
        while (accounts.size() > MAX) {
            accounts.remove(accounts.size() - 1);
        }
        write(accounts);
    }

    public void remove(String account) {
        List<String> accounts = read();
        accounts.remove(account);
        write(accounts);
    }

    private SharedPreferences prefs() {
        return NorvezaApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private List<String> read() {
        List<String> accounts = new ArrayList<String>();
        // An absent key reads as an empty string, whose split gives one empty piece, so the length
        // check below yields an empty history.
        String saved = prefs().getString(KEY, "");
        for (String account : saved.split("\n")) {
            if (account.length() > 0) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    private void write(List<String> accounts) {
        StringBuilder builder = new StringBuilder();
        for (String account : accounts) {
            builder.append(account).append('\n');
        }
        // apply() updates the in-memory preferences at once, so a read() right after this sees the
        // new list while the disk write finishes later.
        prefs().edit().putString(KEY, builder.toString()).apply();
    }
}
