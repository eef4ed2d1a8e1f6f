package com.norveza.monthlyticket.vote.rank;

/**
 * Holds one ticket count, which stays 0 when never set.
 */
public class TicketBalance {

    private int balance;

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }
}
