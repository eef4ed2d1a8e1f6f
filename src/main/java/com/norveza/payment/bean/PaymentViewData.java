/*
 * Serializable display options for the payment dialog: vertical layout, whether to refresh the
 * balance, and whether pay modes are limited. All three start false, and the setters use the names
 * setIsVertical and setIsNeedRefreshBalance.
 */
package com.norveza.payment.bean;

import java.io.Serializable;

/** How the payment dialog is shown. */
public class PaymentViewData implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean vertical;
    private boolean needRefreshBalance;
    private boolean payModeLimited;

    public boolean isVertical() { return vertical; }
    public void setIsVertical(boolean vertical) { this.vertical = vertical; }
    public boolean isNeedRefreshBalance() { return needRefreshBalance; }
    public void setIsNeedRefreshBalance(boolean needRefreshBalance) { this.needRefreshBalance = needRefreshBalance; }
    public boolean isPayModeLimited() { return payModeLimited; }
    public void setPayModeLimited(boolean payModeLimited) { this.payModeLimited = payModeLimited; }
}
