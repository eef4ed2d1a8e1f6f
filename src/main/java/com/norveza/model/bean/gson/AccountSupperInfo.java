package com.norveza.model.bean.gson;

/**
 * The account's super-monthly state from a monthly pay answer.
 */
public class AccountSupperInfo {
    public int superType;
    public boolean isRemind;
    public String expiredTime;
    public String superMsg;
}
