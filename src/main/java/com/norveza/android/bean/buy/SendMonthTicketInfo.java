package com.norveza.android.bean.buy;

import java.io.Serializable;

/**
 * The monthly tickets that a purchase gave: the message to show and the number.
 */
public class SendMonthTicketInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String message;
    public String num;
}
