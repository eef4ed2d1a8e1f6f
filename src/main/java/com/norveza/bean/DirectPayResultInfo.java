package com.norveza.bean;

/**
 * The result of a direct purchase: state (200 done), message, and whether a transaction was made.
 */
public class DirectPayResultInfo implements java.io.Serializable {
    private int state;
    private String message;
    private Data data;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /** Whether the purchase made a transaction (1), and its details. */
    public static class Data {
        private int istransaction;
        private TransactionInfo transactioninfo;

        public int getIstransaction() {
            return istransaction;
        }

        public TransactionInfo getTransactioninfo() {
            return transactioninfo;
        }
    }

    public static class TransactionInfo {
        private String transaction_status;
        private String transaction_id;

        public String getTransaction_status() {
            return transaction_status;
        }

        public String getTransaction_id() {
            return transaction_id;
        }
    }
}
