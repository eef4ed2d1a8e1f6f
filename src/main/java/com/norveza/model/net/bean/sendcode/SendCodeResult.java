package com.norveza.model.net.bean.sendcode;

/** The answer to sending an SMS code: the server's status ("200" sent) and message. */
public class SendCodeResult {
    public String code;
    public String message;
}
