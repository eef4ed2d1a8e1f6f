/*
 * Holds a user profile that is filled in through setters. Of the stored values, only userId and
 * the new-user flag can be read back here.
 */
package com.norveza.model.bean;

/**
 * The user's profile as the user-info server returns it.
 */
public class UserBean {

    private String userId;
    private String nickName;
    private String gender;
    private String balance;
    private String session;
    private boolean newUser;
    /**
     * Set through setNewEq; it is 0 until then.
     */
    private int newEq;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public void setNewEq(int newEq) {
        this.newEq = newEq;
    }

    /** 1 for a new user, 0 (NewUserManager.NEW_USER_NONE) otherwise. */
    public int getNewUserFlag() {
        // For example, after setNewUser(true) this returns 1, and with the default false it
        // returns 0.
        return newUser ? 1 : 0;
    }
}
