/*
 * Wraps one stored account name, with equality by that name.
 */
package com.norveza.data.model;

/** An account that has logged in on this device. */
public class LoginHistoryItem {
    private final String account;

    public LoginHistoryItem(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    @Override
    public boolean equals(Object o) {
        // Two items with the same name are equal; the account must be non-null, since both equals
        // and hashCode call methods on it.
        return o instanceof LoginHistoryItem && account.equals(((LoginHistoryItem) o).account);
    }

    @Override
    public int hashCode() {
        return account.hashCode();
    }
}
