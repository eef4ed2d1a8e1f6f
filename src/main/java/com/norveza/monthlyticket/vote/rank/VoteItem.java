package com.norveza.monthlyticket.vote.rank;

import com.google.gson.annotations.SerializedName;

/**
 * The title field is mapped from "title", so its m prefix never shows in the JSON. A missing num
 * reads as 0.
 */
public class VoteItem {

    @SerializedName("title")
    private String mTitle;
    @SerializedName("num")
    private int num;
    @SerializedName("tips")
    private String tips;
    @SerializedName("voteId")
    private String voteId;

    public String getVoteId() {
        return voteId;
    }

    public void setVoteId(String voteId) {
        this.voteId = voteId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
