package com.norveza.migu;

/**
 * Told the Migu book-ticket balance, on the UI thread, once a balance request ends.
 */
public interface MiguBalanceCallback {

    void onBalance(String balance);
}
