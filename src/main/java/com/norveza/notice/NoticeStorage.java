/*
 * Persists notices per user, plus one phone number, through PreferenceHelper. Each user's notice
 * lives in its own store named by prefix plus user id, with button text, content, jump URL and
 * type under separate keys. loadNotice rebuilds a NoticeInfo from those keys or returns null. The
 * phone number sits in a single store that is not keyed by user.
 */
package com.norveza.notice;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norveza.android.utils.preference.PreferenceHelper;

public class NoticeStorage {

    private static String NOTICE_KEY_PREFIX = "taobao_notice_";

    private static String PHONE_STORE_NAME = "taobao_phone";

    private static String KEY_BUTTON_TEXT = "key_button_text";

    private static String KEY_CONTENT = "key_content";

    private static String KEY_JUMP_URL = "key_jump_url";

    private static String KEY_PHONE_NUM = "key_phone_num";

    private static String KEY_TYPE = "key_type";

    public static void saveNotice(String userId, NoticeInfo noticeInfo) {
        // The store name is plain concatenation, so a null userId becomes the store
        // "taobao_notice_null"; a null noticeInfo throws NullPointerException.
        PreferenceHelper.putString(NOTICE_KEY_PREFIX + userId, KEY_BUTTON_TEXT, noticeInfo.getButtonText());
        PreferenceHelper.putString(NOTICE_KEY_PREFIX + userId, KEY_CONTENT, noticeInfo.getContent());
        PreferenceHelper.putString(NOTICE_KEY_PREFIX + userId, KEY_JUMP_URL, noticeInfo.getJumpUrl());
        PreferenceHelper.putInt(NOTICE_KEY_PREFIX + userId, KEY_TYPE, noticeInfo.getType());
    }

    @Nullable
    public static NoticeInfo loadNotice(String userId) {
        String buttonText = PreferenceHelper.getString(NOTICE_KEY_PREFIX + userId, KEY_BUTTON_TEXT, "");
        String content = PreferenceHelper.getString(NOTICE_KEY_PREFIX + userId, KEY_CONTENT, "");
        String jumpUrl = PreferenceHelper.getString(NOTICE_KEY_PREFIX + userId, KEY_JUMP_URL, "");
        // Default 0 is returned when no type was saved; it equals none of the NoticeInfo.TYPE_
        // values.
        int type = PreferenceHelper.getInt(NOTICE_KEY_PREFIX + userId, KEY_TYPE, 0);
        NoticeInfo noticeInfo = null;
        // A notice counts as present when at least one of the three texts is non-empty; the type
        // alone does not count. Content alone gives a notice with empty button text and URL. All
        // three empty gives null, even if a type was saved.
        if (!(TextUtils.isEmpty(buttonText) && TextUtils.isEmpty(content) && TextUtils.isEmpty(jumpUrl))) {
            noticeInfo = new NoticeInfo();
            noticeInfo.setJumpUrl(jumpUrl);
            noticeInfo.setButtonText(buttonText);
            noticeInfo.setContent(content);
            noticeInfo.setType(type);
        }
        return noticeInfo;
    }

    public static void clearNotice(String userId) {
        // Removes every key in this user's store, not only the four written by saveNotice.
        PreferenceHelper.clear(NOTICE_KEY_PREFIX + userId);
    }

    public static void savePhoneNum(String phoneNum) {
        PreferenceHelper.putString(PHONE_STORE_NAME, KEY_PHONE_NUM, phoneNum);
    }

    public static String getPhoneNum() {
        // Returns an empty string when no number has been saved or after clearPhoneNum.
        return PreferenceHelper.getString(PHONE_STORE_NAME, KEY_PHONE_NUM, "");
    }

    public static void clearPhoneNum() {
        PreferenceHelper.clear(PHONE_STORE_NAME);
    }
}
