package com.norveza.security;

/**
 * The kinds of request signature. Each kind carries the secret that SecuritySigner appends to the
 * signed content; the back end keeps the same secret for the same kind.
 */
public enum GeneralSignType {
    ACCOUNT_EVA_NEW_TYPE("account_eva"),
    ACCOUNT_KRY_NEW_TYPE("account_kry"),
    APPEND_ACCOUNT_KEY_TYPE("append_account"),
    APPEND_BOOK_KEY_TYPE("append_book"),
    APPEND_CHARGE_AND_COLECTION_KEY_TYPE("append_charge"),
    APPEND_CLOSE_MSG_KEY_TYPE("append_close_msg"),
    APPEND_COLLECTION_BOOK_KEY_TYPE("append_collection"),
    APPEND_MODIFY_CHAPTER_KEY_TYPE("append_modify_chapter"),
    APPEND_MONTHLY_PAY_KEY_TYPE("append_monthly_pay"),
    APPEND_WRITER_KEY_TYPE("append_writer"),
    BEFORE_ACCOUNT_KEY_TYPE("before_account");

    private final String key;

    GeneralSignType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
