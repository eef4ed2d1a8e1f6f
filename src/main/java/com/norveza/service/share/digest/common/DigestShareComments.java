package com.norveza.service.share.digest.common;

/**
 * The comment line of the quote card: shown on every card, at most MAX_LENGTH characters.
 */
public class DigestShareComments {

    private static final int MAX_LENGTH = 30;

    public static boolean isCommentEnabled() {
        return true;
    }

    public static String limitCommentLength(String content) {
        if (content == null) {
            return "";
        }
        return content.length() > MAX_LENGTH ? content.substring(0, MAX_LENGTH) : content;
    }

    public static String getCountText(int length) {
        return length + "/" + MAX_LENGTH;
    }
}
