/*
 * Posts one ReportContentInfo to the report path under the "andapi" base URL and turns the
 * server's JSON reply into a NetResponse. The nine report fields go out as form parameters, with
 * the two integers written as decimal strings. The response starts with code -1 and is only
 * updated when the success callback runs and its body parses.
 */
package com.norveza.y4.report.net;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.y4.report.bean.ReportContentInfo;

/**
 * Sends a reader's error report to the book server; blocking, call it off the main thread.
 */
public class ReportRequest {

    static final String PATH = "/andapi/book/report";

    /** The server's state as the code (200 = received) and its message; code -1 when it fails. */
    public static NetResponse<Object> submit(ReportContentInfo info) {
        final NetResponse<Object> response = new NetResponse<Object>();
        // Starts as the failure code, so any reply that is never received or never parsed leaves
        // -1 in place.
        response.setCode(-1);
        RequestParams params = new RequestParams();
        params.put("bookId", info.getBookId());
        params.put("user_id", info.getUserId());
        params.put("bookName", info.getBookName());
        params.put("chapterId", info.getChapterId());
        params.put("chapterName", info.getChapterName());
        params.put("authorName", info.getAuthorName());
        params.put("type", String.valueOf(info.getType()));
        params.put("reportType", String.valueOf(info.getReportType()));
        params.put("content", info.getContent());
        HttpClient.getInstance().post(AccountStore.getInstance().getUrls("andapi", PATH), params,
                new HttpCallback() {
                    @Override
                    public void onSuccess(int statusCode, String body) {
                        try {
                            JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                            // A reply with no "state" makes get return null, and calling getAsInt
                            // on it throws. The catch below then leaves the code at -1.
                            response.setCode(json.get("state").getAsInt());
                            if (json.has("message")) {
                                response.setMsg(json.get("message").getAsString());
                            }
                        } catch (RuntimeException e) {
                            // Clears the message when parsing fails. A code read before the
                            // failure stays set, for example a valid "state" followed by a
                            // "message" that is not a string.
                            response.setMsg(null);
                        }
                    }
                });
        // The same object that the callback writes to is returned here.
        return response;
    }
}
