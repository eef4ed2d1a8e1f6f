/*
 * Carries the balance as the text BookTicketBalanceRequest reads from the answer's balance field,
 * which optString leaves as "" when the field is missing.
 */
package com.norveza.migu.request;

/**
 * The user's Migu book-ticket balance.
 */
public class BookTicketBalanceInfo {

    private String balance;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
