package com.norveza.writer;

/** 电子合约请求参数拼装类 */
public class WriterRequestKeys {

    /**
     * 被评审的书籍id
     */
    protected static final String KEY_BOOK_ID = "bookId";

    /**
     * 用户id
     */
    protected static final String KEY_USER_ID = "user_id";
    /**
     * 电子合约申请时间戳
     */
    protected static final String KEY_TIMESTAMP = "timestamp";
    /**
     * 数据签名串
     */
    protected static final String KEY_SIGN = "sign";
    /**
     * These values are the parameter names sent in requests, so renaming one changes the request.
     * Being protected, they are used only within com.norveza.writer or by subclasses.
     */
    protected static final String KEY_DAY_UP = "dayUp";
    protected static final String KEY_CONTENT_TIME = "contentTime";
    protected static final String KEY_DATA_TYPE = "dataType";
    /**
     * 请求参数
     */
    protected static final String KEY_PARAMS = "params";
    /**
     * 章节id
     */
    protected static final String KEY_CHAPTER_ID = "chapterId";
    /**
     * 作者qq
     */
    protected static final String KEY_QQ = "qq";
}
