package com.norveza.msgcenter.msgreply;

import com.norveza.msgcenter.MsgItem;

/**
 * A reply to one of the user's comments, as the message centre lists it: who wrote it, where
 * (book and comment thread), and the flags the user set on it (praised, topped, essence,
 * highlighted).
 */
public class MsgReplyData extends MsgItem {

    private String mid;
    private String rootMid;
    private String rootUid;
    private String userId;
    private String userName;
    private String userIcon;
    private String desc;
    private String title;
    private String type;
    private String jumpUrl;
    private String authorId;
    private String authorName;
    private String bookId;
    private String bookName;
    private String method;
    private String source;
    private boolean praised;
    private boolean topped;
    private boolean essence;
    private boolean highlighted;
    private boolean isAuthor;

    public String getMid() {
        return mid;
    }

    public String getRootMid() {
        return rootMid;
    }

    public String getRootUid() {
        return rootUid;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getMethod() {
        return method;
    }

    public String getSource() {
        return source;
    }

    public boolean isPraised() {
        return praised;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }

    public boolean isTopped() {
        return topped;
    }

    public void setTopped(boolean topped) {
        this.topped = topped;
    }

    public boolean isEssence() {
        return essence;
    }

    public void setEssence(boolean essence) {
        this.essence = essence;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /** The reply's writer is the book's author. */
    public boolean isAuthor() {
        return isAuthor;
    }
}
