package com.norveza.reward;

/**
 * One reward row on the author's reward list: the amount in dou and its text.
 */
public class WriterRewardListItem {

    private int sdou;
    private String content;

    public int getSdou() {
        return sdou;
    }

    public String getContent() {
        return content;
    }
}
