package com.norveza.monthlyticket.vote.rank;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the vote rank payload; every annotated field reads the JSON key named in its
 * annotation.
 */
public class VoteRankData {

    @SerializedName("bookCoverUrl")
    private String bookCoverUrl;
    /**
     * Rank and ticket count are kept as text, so callers that compare or add them must parse them
     * first.
     */
    @SerializedName("rank")
    private String rank;
    @SerializedName("rankTitle")
    private String rankTitle;
    @SerializedName("ticketNum")
    private String ticketNum;
    @SerializedName("ticketNumTitle")
    private String ticketNumTitle;
    @SerializedName("rankInfo")
    private String rankInfo;
    @SerializedName("rankInfoPlaceHolder")
    private String rankInfoPlaceHolder;
    /**
     * A missing key leaves this at 0.
     */
    @SerializedName("ticketBalance")
    private int ticketBalance;
    @SerializedName("voteList")
    private List<VoteItem> voteList;
    @SerializedName("rewardInfo")
    private List<RewardInfo> rewardInfo;

    /**
     * The JSON key is spelled "insterest" while the field is interest; changing the annotation
     * value changes which key is read.
     */
    @SerializedName("insterest")
    private String interest;

    private String extraInfo;

    @SerializedName("rankType")
    private String rankType;

    @SerializedName("rankName")
    private String rankName;

    /**
     * Defaults to true; a Gson parse leaves it true unless the JSON carries a "visible" key.
     */
    private boolean visible = true;

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getRankTitle() {
        return rankTitle;
    }

    public void setRankTitle(String rankTitle) {
        this.rankTitle = rankTitle;
    }

    public String getTicketNum() {
        return ticketNum;
    }

    public void setTicketNum(String ticketNum) {
        this.ticketNum = ticketNum;
    }

    public String getTicketNumTitle() {
        return ticketNumTitle;
    }

    public void setTicketNumTitle(String ticketNumTitle) {
        this.ticketNumTitle = ticketNumTitle;
    }

    public String getRankInfo() {
        return rankInfo;
    }

    public void setRankInfo(String rankInfo) {
        this.rankInfo = rankInfo;
    }

    public String getRankInfoPlaceHolder() {
        return rankInfoPlaceHolder;
    }

    public void setRankInfoPlaceHolder(String rankInfoPlaceHolder) {
        this.rankInfoPlaceHolder = rankInfoPlaceHolder;
    }


    public int getTicketBalance() {
        return ticketBalance;
    }

    public void setTicketBalance(int ticketBalance) {
        this.ticketBalance = ticketBalance;
    }

    public List<VoteItem> getVoteList() {
        return voteList;
    }

    public void setVoteList(List<VoteItem> voteList) {
        this.voteList = voteList;
    }

    public List<RewardInfo> getRewardInfo() {
        return rewardInfo;
    }

    public void setRewardInfo(List<RewardInfo> rewardInfo) {
        this.rewardInfo = rewardInfo;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getRankType() {
        return rankType;
    }

    public void setRankType(String rankType) {
        this.rankType = rankType;
    }

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }


}
