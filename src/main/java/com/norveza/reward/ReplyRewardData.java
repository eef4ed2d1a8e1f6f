/*
 * Holder for one reward comment's ids, names, page value and reply text, all kept as strings. Only
 * the message has a setter. No method of this class assigns the other ten fields, so they are
 * reachable here through getters alone.
 */
package com.norveza.reward;

/**
 * A reward comment that the reward-list page asks to reply to, as the page sends it, with the
 * reply text set by the app.
 */
public class ReplyRewardData {

    private String rewardID;
    private String authorID;
    private String bookID;
    private String bookName;
    private String authorName;
    private String commentID;
    private String userID;
    private String rootSmUid;
    private String replyName;
    private String addCommentPage;
    private String message;

    public String getRewardID() {
        return rewardID;
    }

    public String getAuthorID() {
        return authorID;
    }

    public String getBookID() {
        return bookID;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getCommentID() {
        return commentID;
    }

    public String getUserID() {
        return userID;
    }

    public String getRootSmUid() {
        return rootSmUid;
    }

    public String getReplyName() {
        return replyName;
    }

    public String getAddCommentPage() {
        return addCommentPage;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Sets the reply text that getMessage returns. There is no check, so null or an empty string
     * is stored as given.
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
