/*
 * Gathers the separately typed parts of a user's extra info into one read-only object. Each getter
 * returns its field as stored, so any part the source leaves out comes back null. Two parts stay
 * untyped maps from string keys to arbitrary values.
 */
package com.norveza.model.bean.gson;

import java.util.Map;

import java.io.Serializable;

/**
 * A user's extra info from the server: balances, tickets, monthly and VIP data, tips.
 */
public class UserExtraData implements Serializable {

    private BeanInfo beanInfo;
    private MonthlyTicketInfo ticketInfo;
    private UserAccountInfo userInfo;
    private AccountMonthlyInfo monthlyInfo;
    private AccountSupperInfo supperInfo;
    private PriorityInfo priorityInfo;
    /**
     * These maps declare no value type, so callers must check and cast each entry themselves.
     */
    private Map<String, Object> highInfo;
    private Map<String, Object> userCouponInfo;
    private UserTipsInfo userTipsInfo;
    private NodeStayInfo nodeStayInfo;

    public BeanInfo getBeanInfo() {
        return beanInfo;
    }

    public MonthlyTicketInfo getTicketInfo() {
        return ticketInfo;
    }

    public UserAccountInfo getUserInfo() {
        return userInfo;
    }

    public AccountMonthlyInfo getMonthlyInfo() {
        return monthlyInfo;
    }

    public AccountSupperInfo getSupperInfo() {
        return supperInfo;
    }

    public PriorityInfo getPriorityInfo() {
        return priorityInfo;
    }

    public Map<String, Object> getHighInfo() {
        return highInfo;
    }

    public Map<String, Object> getUserCouponInfo() {
        return userCouponInfo;
    }

    public UserTipsInfo getUserTipsInfo() {
        return userTipsInfo;
    }

    public NodeStayInfo getNodeStayInfo() {
        return nodeStayInfo;
    }
}
