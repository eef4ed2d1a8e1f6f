package com.norveza.base.model.bean;

/**
 * A user's member privilege on a book (its type and text), and whether its expiry was already
 * pointed out to the user.
 */
public class PrivilegeInfo2 {

    private int type;
    private String description;
    private boolean expireNotified;

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpireNotified(boolean expireNotified) {
        this.expireNotified = expireNotified;
    }

    /** Whether the expiry still has to be pointed out. */
    public boolean shouldPromptExpire() {
        return !expireNotified;
    }
}
