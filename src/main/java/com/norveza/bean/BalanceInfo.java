package com.norveza.bean;

/**
 * The user's balance in dou, as the account server gives it.
 */
public class BalanceInfo {
    public float balance;
}
