package com.norveza.bean;

import java.io.Serializable;

/**
 * The monthly plan bought: type (2 = super), price in dou and the gifts given with it.
 */
public class MonthlyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;
    private float sdou;
    private GivenInfo[] givenInfo;

    public int getType() {
        return type;
    }

    public float getSdou() {
        return sdou;
    }

    public GivenInfo[] getGivenInfos() {
        return givenInfo;
    }
}
