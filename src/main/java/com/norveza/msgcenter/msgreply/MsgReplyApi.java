package com.norveza.msgcenter.msgreply;

import com.google.gson.Gson;
import com.norveza.android.net.NetResponse;
import com.norveza.msgcenter.MsgApi;
import com.norveza.msgcenter.MsgPage;

/**
 * The replies to the user's comments, a page at a time, from the server's message list.
 */
public class MsgReplyApi {

    static final String PATH = "/andapi/msg/reply";

    /** The page's answer as it came (to cache), or null when the request failed. */
    public static String requestPage(String pageKey) {
        return MsgApi.requestPage(PATH, pageKey);
    }

    /** The answer read: code from its state, the page of replies as result. */
    public static NetResponse<MsgPage<MsgReplyData>> parseResponse(String json) {
        return MsgApi.parseResponse(json, new Gson(), MsgReplyData.class);
    }
}
