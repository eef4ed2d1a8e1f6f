package com.norveza.msgcenter.msgnum;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.utils.preference.PreferenceHelper;

/**
 * The current user's unread counts (notices, comment replies) and the summary line the server
 * sends with them, kept per user in the preference file "file_msg_num".
 */
public class MsgNumStore {

    private static final String PREF_FILE_NAME = "file_msg_num";

    /** Stores what the unread-count check brought for the current user. */
    public static void save(int noticeNum, int commentNum, String detail) {
        String uid = AccountUtils.getUserId();
        PreferenceHelper.putInt(PREF_FILE_NAME, "notice_" + uid, noticeNum);
        PreferenceHelper.putInt(PREF_FILE_NAME, "comment_" + uid, commentNum);
        PreferenceHelper.putString(PREF_FILE_NAME, "detail_" + uid, detail);
    }

    public static int getNoticeNum() {
        return PreferenceHelper.getInt(PREF_FILE_NAME, "notice_" + AccountUtils.getUserId(), 0);
    }

    public static int getCommentNum() {
        return PreferenceHelper.getInt(PREF_FILE_NAME, "comment_" + AccountUtils.getUserId(), 0);
    }

    public static int getTotalNum() {
        return getNoticeNum() + getCommentNum();
    }

    public static String getDetail() {
        return PreferenceHelper.getString(PREF_FILE_NAME, "detail_" + AccountUtils.getUserId(), "");
    }
}
