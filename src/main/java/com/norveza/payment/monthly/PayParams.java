/*
 * Holds the monthly order fields that startMonthlyPay fills and passes to
 * PayBodyParams.buildMonthlyPayBody.
 */
package com.norveza.payment.monthly;

public class PayParams {
    public String bookId;
    public String month;
    public float price;
    // 赠送类型
    public int givenType;
    // 赠送的书豆金额
    public float givenAmount;
    public String beanIds;
    // 包月自动续费开关,0：关闭，1：打开
    public int monthlyAutoRenewSwitch;

    // 包月类型
    public int monthType;

    public String monthId;
}
