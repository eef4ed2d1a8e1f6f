package com.norveza.model.bean.gson;

/**
 * A privilege activity's offer for a book ("501": the member price), with its time window.
 */
public class PrivilegeBookInfo {

    private String price;
    private String sdou;
    private String payType;
    private String endTime;
    private String nowTime;

    public String getPrice() {
        return price;
    }

    public String getSdou() {
        return sdou;
    }

    public String getPayType() {
        return payType;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getNowTime() {
        return nowTime;
    }
}
