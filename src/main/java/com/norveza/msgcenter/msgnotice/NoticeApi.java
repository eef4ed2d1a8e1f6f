package com.norveza.msgcenter.msgnotice;

import com.google.gson.Gson;
import com.norveza.android.net.NetResponse;
import com.norveza.msgcenter.MsgApi;
import com.norveza.msgcenter.MsgPage;

/**
 * The user's notices, a page at a time, from the server's message list.
 */
public class NoticeApi {

    static final String PATH = "/andapi/msg/notice";

    public static String requestPage(String pageKey) {
        return MsgApi.requestPage(PATH, pageKey);
    }

    public static NetResponse<MsgPage<NoticeItem>> parseResponse(String json) {
        return MsgApi.parseResponse(json, new Gson(), NoticeItem.class);
    }
}
