package com.norveza.bean;

import java.io.Serializable;

/**
 * A bean (coupon) ticket usable on a chapter batch: id, price in dou, money value, expiry.
 */
public class ChapterBatchBeanInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int beanId;
    private int beanPrice;
    private float beanMoney;
    private String beanExpiredTime;

    public int getBeanId() {
        return beanId;
    }

    public void setBeanId(int beanId) {
        this.beanId = beanId;
    }

    public int getBeanPrice() {
        return beanPrice;
    }

    public void setBeanPrice(int beanPrice) {
        this.beanPrice = beanPrice;
    }

    public void setBeanMoney(float beanMoney) {
        this.beanMoney = beanMoney;
    }

    public void setBeanExpiredTime(String beanExpiredTime) {
        this.beanExpiredTime = beanExpiredTime;
    }

    /** The expiry as the server sent it, shown as the validity date. */
    public String getExpiredTimeString() {
        return beanExpiredTime;
    }
}
