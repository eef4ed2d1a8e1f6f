package com.norveza.bean;

import java.io.Serializable;

/**
 * A gift that comes with a monthly plan: its type and amount.
 */
public class GivenInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int givenType;
    private float givenAmount;

    public int getGivenType() {
        return givenType;
    }

    public float getGivenAmount() {
        return givenAmount;
    }
}
