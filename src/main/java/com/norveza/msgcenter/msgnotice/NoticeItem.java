package com.norveza.msgcenter.msgnotice;

import com.norveza.msgcenter.MsgItem;

/**
 * A notice to the user: its text (the id and time are MsgItem's).
 */
public class NoticeItem extends MsgItem {
    private String text;

    public String getText() {
        return text;
    }
}
