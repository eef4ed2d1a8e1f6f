package com.norveza.reward.model;

/**
 * One line of the scrolling reward tips: who sent what.
 */
public class RewardTipItem {

    private String nickName;
    private String title;

    public String getNickName() {
        return nickName;
    }

    public String getTitle() {
        return title;
    }
}
