package com.norveza.model.bean.gson;

/**
 * The purchase side of a member privilege: its transaction and status (200 bought).
 */
public class PrivilegeInfoTransactionInfo {
    private int transactionStatus;
    private String transaction_Id;

    public int getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(int transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public String getTransaction_Id() {
        return transaction_Id;
    }
}
