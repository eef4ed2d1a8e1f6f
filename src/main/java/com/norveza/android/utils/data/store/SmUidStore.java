/*
 * Keeps three values in the preferences file sm_uid_store through PreferenceHelper: the sm_uid
 * string and a draft comment's text and score.
 */
package com.norveza.android.utils.data.store;

import com.norveza.android.utils.preference.PreferenceHelper;

/**
 * Keeps the comment server's user id (sm_uid) and the unsent book-review draft (text and score).
 */
public class SmUidStore {

    private static final String FILE = "sm_uid_store";
    private static final String KEY_SM_UID = "sm_uid";
    private static final String KEY_COMMENT_CONTENT = "comment_content";
    private static final String KEY_COMMENT_SCORE = "comment_score";

    /**
     * Returns "" when no id has been saved.
     */
    public static String getSmUid() {
        return PreferenceHelper.getString(FILE, KEY_SM_UID, "");
    }

    public static void saveSmUid(String smUid) {
        PreferenceHelper.putString(FILE, KEY_SM_UID, smUid);
    }

    public static String getCommentContent() {
        return PreferenceHelper.getString(FILE, KEY_COMMENT_CONTENT, "");
    }

    public static void setCommentContent(String content) {
        PreferenceHelper.putString(FILE, KEY_COMMENT_CONTENT, content);
    }

    /**
     * The score is stored as the int bits of the float; the default 0 decodes to 0.0f, so an
     * unsaved score reads as zero.
     */
    public static float getCommentScore() {
        return Float.intBitsToFloat(PreferenceHelper.getInt(FILE, KEY_COMMENT_SCORE, 0));
    }

    public static void setCommentScore(float score) {
        // For example, 4.5f is written as 0x40900000 and decoded exactly by getCommentScore.
        PreferenceHelper.putInt(FILE, KEY_COMMENT_SCORE, Float.floatToIntBits(score));
    }
}
