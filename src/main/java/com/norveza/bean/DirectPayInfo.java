package com.norveza.bean;

import java.io.Serializable;

/**
 * A direct (RDO) order: the transaction id that the pay channel charges.
 */
public class DirectPayInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Data data;

    public Data getData() {
        return data;
    }

    /** The order created. */
    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        private String transactionId;

        public String getTransactionId() {
            return transactionId;
        }
    }
}
