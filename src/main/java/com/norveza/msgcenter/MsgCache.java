package com.norveza.msgcenter;

import android.text.TextUtils;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.NetResponse;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.msgcenter.msgnotice.NoticeApi;
import com.norveza.msgcenter.msgnotice.NoticeItem;
import com.norveza.msgcenter.msgreply.MsgReplyApi;
import com.norveza.msgcenter.msgreply.MsgReplyData;

/**
 * Per-user JSON cache in the preference file "file_msg_data". For user id "123", the keys are
 * "notice_123" and "reply_123".
 */
public class MsgCache {
    private static final String PREF_FILE_NAME = "file_msg_data";
    private static final String NOTICE_PREFIX = "notice_";
    private static final String REPLY_PREFIX = "reply_";

    public static void saveNoticeData(String json) {
        // Empty JSON is never written, so the last saved copy survives an empty response.
        if (!TextUtils.isEmpty(json)) {
            putString(noticeKey(AccountUtils.getUserId()), json);
        }
    }

    public static NetResponse<MsgPage<NoticeItem>> loadNoticeData() {
        String json = getString(noticeKey(AccountUtils.getUserId()));
        // Returns null when nothing is stored for this user, because a missing key reads as "".
        return TextUtils.isEmpty(json) ? null : NoticeApi.parseResponse(json);
    }

    public static void saveReplyData(String json) {
        if (!TextUtils.isEmpty(json)) {
            putString(replyKey(AccountUtils.getUserId()), json);
        }
    }

    public static NetResponse<MsgPage<MsgReplyData>> loadReplyData() {
        String json = getString(replyKey(AccountUtils.getUserId()));
        return TextUtils.isEmpty(json) ? null : MsgReplyApi.parseResponse(json);
    }

    private static String noticeKey(String userId) {
        return NOTICE_PREFIX + userId;
    }

    private static String replyKey(String userId) {
        return REPLY_PREFIX + userId;
    }

    private static void putString(String key, String data) {
        PreferenceHelper.putString(PREF_FILE_NAME, key, data);
    }

    private static String getString(String key) {
        return PreferenceHelper.getString(PREF_FILE_NAME, key, "");
    }

}
