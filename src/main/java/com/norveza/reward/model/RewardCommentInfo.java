package com.norveza.reward.model;

/**
 * A comment on a sent reward: the reward, the book, the text and whether it is anonymous.
 */
public class RewardCommentInfo {

    private String rewardId;
    private String bookId;
    private String comment;
    private boolean anonymous;

    public String getRewardId() {
        return rewardId;
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }
}
