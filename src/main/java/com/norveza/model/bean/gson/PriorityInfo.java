/*
 * Holds two int priorities with getters only; with no setter or constructor, each field stays 0
 * unless something fills it reflectively.
 */
package com.norveza.model.bean.gson;

import java.io.Serializable;

/**
 * The user's monthly and super-monthly priority.
 */
public class PriorityInfo implements Serializable {

    private int commonMonthlyPriority;
    private int supperMonthlyPriority;

    public int getCommonMonthlyPriority() {
        return commonMonthlyPriority;
    }

    public int getSupperMonthlyPriority() {
        return supperMonthlyPriority;
    }
}
